package de.prineno.prineno.backpack;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Zentrale Sammlung aller PersistentDataContainer-Keys für PrineNo.
 *
 * <p>Diese Klasse wird über {@link #init(JavaPlugin)}
 * initialisiert. Damit stehen alle NamespacedKeys global zur Verfügung.</p>
 *
 * <h2>Aufgaben dieser Klasse:</h2>
 * <ul>
 *     <li>Zentrale Verwaltung aller Persistent Keys</li>
 *     <li>Einheitliche Namensvergabe im gesamten Plugin</li>
 *     <li>Initialisierung nur beim ersten Aufruf</li>
 * </ul>
 *
 * <p>Alle Keys basieren auf dem gleichen Namespace und sind innerhalb des Plugins global.</p>
 */
public final class BackpackKeys {

    /**
     * There are no instances. All state is in the static fields below, and every one of them is
     * null until init has run.
     */
    private BackpackKeys() {}

    // --- Grundlegende Rucksack-Keys ---

    /** NamespacedKey für das Level-Feld. */
    public static NamespacedKey LEVEL;

    /** NamespacedKey für den gespeicherten Rucksack-Inhalt (Base64). */
    public static NamespacedKey CONTENT;

    /** NamespacedKey für generische Upgrade-Werte. */
    public static NamespacedKey UPGRADE;

    // --- Crafting-Upgrade ---

    /** Key, der angibt, dass ein Rucksack ein Crafting-Upgrade besitzt. */
    public static NamespacedKey UPGRADE_CRAFTING;

    /** Key, der angibt, ob der Crafting-Bereich aktuell aktiv ist. */
    public static NamespacedKey CRAFTING_ENABLED;

    // --- Magnet-Upgrade ---

    /** Key, der angibt, dass ein Rucksack ein Magnet-Upgrade besitzt. */
    public static NamespacedKey UPGRADE_MAGNET;

    /** Speichert, ob die Magnet-Funktion aktiviert ist. */
    public static NamespacedKey MAGNET_ENABLED;

    /** Key für den aktiven Magnet-Zustand. */
    public static NamespacedKey MAGNET_ACTIVE;

    // --- Stack-Upgrade ---

    /** Key, der angibt, dass ein Rucksack ein Stack-Upgrade besitzt. */
    public static NamespacedKey UPGRADE_STACK;

    /** Speichert, ob das Stack-Upgrade aktiviert ist. */
    public static NamespacedKey STACK_ENABLED;

    // --- XP-Upgrade ---

    /** Key, der angibt, dass ein Rucksack ein XP-Upgrade besitzt. */
    public static NamespacedKey UPGRADE_XP;

    /** Speichert, ob das XP-Upgrade aktiviert ist. */
    public static NamespacedKey XP_ENABLED;

    /** Speichert den gelagerten XP-Wert im Rucksack. */
    public static NamespacedKey XP_STORED;

    /**
     * Initialisiert alle NamespacedKeys.
     *
     * <p>Weitere Aufrufe nach der ersten Initialisierung haben keine Wirkung.</p>
     *
     * @param plugin Plugin-Instanz, die als Namespace verwendet wird.
     */
    public static void init(JavaPlugin plugin) {

        // LEVEL acts as the marker for the whole set. All keys are assigned together below, so a
        // non-null LEVEL means all are present. The plugin from the first call fixes the
        // namespace, and later calls are ignored, which lets BackpackSerializer.ensureKeys call
        // this again and again.
        if (LEVEL != null) return;

        // These key strings are written onto items. Renaming one leaves data already stored under
        // the old name unreachable through these fields.
        LEVEL = new NamespacedKey(plugin, "level");
        CONTENT = new NamespacedKey(plugin, "content");
        UPGRADE = new NamespacedKey(plugin, "upgrade");

        UPGRADE_CRAFTING = new NamespacedKey(plugin, "upgrade_crafting");
        CRAFTING_ENABLED = new NamespacedKey(plugin, "crafting_enabled");

        // MAGNET_ENABLED and MAGNET_ACTIVE are distinct keys with distinct strings, so they are
        // stored as separate entries.
        UPGRADE_MAGNET = new NamespacedKey(plugin, "upgrade_magnet");
        MAGNET_ENABLED = new NamespacedKey(plugin, "magnet_enabled");
        MAGNET_ACTIVE = new NamespacedKey(plugin, "magnet_active");

        UPGRADE_STACK = new NamespacedKey(plugin, "upgrade_stack");
        STACK_ENABLED = new NamespacedKey(plugin, "stack_enabled");

        UPGRADE_XP = new NamespacedKey(plugin, "upgrade_xp");
        XP_ENABLED = new NamespacedKey(plugin, "xp_enabled");
        XP_STORED = new NamespacedKey(plugin, "xp_stored");
    }
}
