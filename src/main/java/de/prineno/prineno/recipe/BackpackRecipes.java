package de.prineno.prineno.recipe;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registriert die Shaped-Rezepte für den Rucksack und die Slot-Erweiterung.
 *
 * <p>BackpackCraftListener erkennt beide an ihren Keys und setzt das Ergebnis neu. Die Formen
 * enthalten keine CLOCK und überschneiden sich mit keiner Gitter-Kombination des Listeners.</p>
 */
public final class BackpackRecipes {

    /**
     * There are no instances. All methods are static.
     */
    private BackpackRecipes() {}

    /**
     * Registriert beide Rezepte unter dem Namespace des Plugins.
     *
     * @param plugin Plugin-Instanz für die NamespacedKeys.
     */
    public static void register(JavaPlugin plugin) {

        // Rucksack: Leder rund um eine Truhe
        ShapedRecipe base = new ShapedRecipe(new NamespacedKey(plugin, "base-backpack"), BackpackManager.createBaseBackpack());
        base.shape("LLL", "LCL", "LLL");
        base.setIngredient('L', Material.LEATHER);
        base.setIngredient('C', Material.CHEST);
        Bukkit.addRecipe(base);

        // Slot-Erweiterung: Eisen rund um ein Leder
        ShapedRecipe upgrade = new ShapedRecipe(new NamespacedKey(plugin, "upgrade-backpack"), BackpackManager.createUpgradeItem());
        upgrade.shape(" I ", "ILI", " I ");
        upgrade.setIngredient('I', Material.IRON_INGOT);
        upgrade.setIngredient('L', Material.LEATHER);
        Bukkit.addRecipe(upgrade);
    }
}
