package de.prineno.prineno;

import de.prineno.prineno.backpack.BackpackKeys;
import de.prineno.prineno.hook.ProgressionApiBridge;
import de.prineno.prineno.listener.BackpackClickListener;
import de.prineno.prineno.listener.BackpackCloseListener;
import de.prineno.prineno.listener.BackpackCraftListener;
import de.prineno.prineno.listener.BackpackDragListener;
import de.prineno.prineno.listener.BackpackMagnetListener;
import de.prineno.prineno.listener.BackpackUseListener;
import de.prineno.prineno.listener.BackpackXpListener;
import de.prineno.prineno.recipe.BackpackRecipes;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse des PrineNo-Plugins.
 *
 * <p>Initialisiert die Keys, Rezepte und alle Listener.</p>
 */
public final class Main extends JavaPlugin {

    /**
     * Wird beim Aktivieren des Plugins aufgerufen.
     * Initialisiert Keys, Rezepte und registriert alle Event-Listener.
     */
    @Override
    public void onEnable() {

        // Standard-Konfigurationsdatei sicherstellen
        saveDefaultConfig();

        // API-Bridge initialisieren
        ProgressionApiBridge.init(this);

        // Persistent Keys initialisieren
        BackpackKeys.init(this);

        // Backpack-Rezepte registrieren
        BackpackRecipes.register(this);

        // Listener registrieren
        Bukkit.getPluginManager().registerEvents(new BackpackUseListener(), this);
        // The listeners are registered only after BackpackKeys.init and the recipes. Any handler
        // that reads the static keys therefore finds them already set.
        Bukkit.getPluginManager().registerEvents(new BackpackCloseListener(), this);
        Bukkit.getPluginManager().registerEvents(new BackpackClickListener(), this);
        Bukkit.getPluginManager().registerEvents(new BackpackDragListener(), this);
        Bukkit.getPluginManager().registerEvents(new BackpackCraftListener(), this);

        // Magnet-Listener
        Bukkit.getPluginManager().registerEvents(new BackpackMagnetListener(), this);

        // XP-Listener
        Bukkit.getPluginManager().registerEvents(new BackpackXpListener(), this);

        // Logging
        getLogger().info("PrineNo enabled.");
    }

    /**
     * Wird beim Deaktivieren des Plugins aufgerufen.
     */
    @Override
    public void onDisable() {
        // This only logs. Backpack content is written into each item's persistent data by
        // BackpackSerializer.save, not by this method.
        getLogger().info("PrineNo disabled.");
    }
}
