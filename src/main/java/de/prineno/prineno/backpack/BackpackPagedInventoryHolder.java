package de.prineno.prineno.backpack;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Ersatz für {@link BackpackInventoryHolder} bei einem Rucksack mit mehreren
 * Seiten. Bietet PAGINIERUNG statt eines riesigen Scrollbereichs.
 *
 * <h2>Layout (54 Slots, 6 Zeilen)</h2>
 * <pre>
 * Zeilen 1–5  (Slots 0–44): Dateninhalt (45 Slots pro Seite)
 * Zeile  6   (Slots 45–53): Navigation
 *   45  ◀ Vorherige Seite (Platzhalter wenn nicht vorhanden)
 *   46  --
 *   47  Crafting-Icon     (Platzhalter wenn nicht vorhanden)
 *   48  --
 *   49  Seitenanzeige     (z.B. "Seite 2/4")
 *   50  XP-Icon           (Platzhalter wenn nicht vorhanden)
 *   51  Magnet-Icon       (Platzhalter wenn nicht vorhanden)
 *   52  Stack-Icon        (Platzhalter wenn nicht vorhanden)
 *   53  ▶ Nächste Seite   (Platzhalter wenn nicht vorhanden)
 * </pre>
 *
 * <h2>Flush- und Render-Konzept</h2>
 * <ul>
 *   <li>{@link #flushPage(Inventory)} schreibt die aktuelle GUI-Seite in
 *       {@link #getAllContent()}. Muss vor jedem Seitenwechsel und beim Schließen
 *       aufgerufen werden.</li>
 *   <li>{@link #render(Inventory)} schreibt den Teil von {@link #getAllContent()},
 *       der der aktuellen Seite entspricht, ins GUI und setzt alle Nav-Buttons.</li>
 * </ul>
 *
 * <h2>Gesperrte Slots</h2>
 * Rucksack mit {@code totalSlots} Slots hat {@code totalPages} Seiten.
 * Auf der letzten Seite können ggf. Slots gesperrt sein. Diese werden mit
 * einem grauen Glasblock gefüllt.
 */
public final class BackpackPagedInventoryHolder extends BackpackInventoryHolder {

    // ----------------------------------------------------------------
    // Konstanten für das GUI-Layout
    // ----------------------------------------------------------------

    /** Gesamtgröße des GUI (6 Zeilen). */
    public static final int GUI_SIZE = 54;

    /** Anzahl der Dateninhalt-Slots pro Seite (5 Reihen x 9). */
    public static final int DATA_SLOTS_PER_PAGE = 45;

    // Navigationsslots (Zeile 6, nutzbar)
    public static final int SLOT_BACK   = 45; // Vorherige Seite
    /**
     * Slots 46 and 48 have no constant, so render leaves them as filler panes.
     */
    public static final int SLOT_CRAFT  = 47; // Crafting-Bereich (falls vorhanden)
    public static final int SLOT_INFO   = 49; // Seitenanzeige
    public static final int SLOT_XP     = 50; // XP-Icon (falls vorhanden)
    public static final int SLOT_MAGNET = 51; // Magnet-Icon (falls vorhanden)
    public static final int SLOT_STACK  = 52; // Stack-Icon (falls vorhanden)
    public static final int SLOT_NEXT   = 53; // Nächste Seite

    // ----------------------------------------------------------------
    // Felder
    // ----------------------------------------------------------------

    /** Maximale Gesamtzahl der Inhaltsslots über alle Seiten. */
    private final int totalSlots;

    /** Gesamtanzahl der Seiten. */
    private final int totalPages;

    /**
     * Vollständiger Inhaltsspeicher: Größe = totalSlots.
     * Wird durch {@link #flushPage(Inventory)} aktualisiert.
     */
    private final ItemStack[] allContent;

    /** Aktuelle Seite (0-basiert). */
    private int page;

    // ----------------------------------------------------------------
    // Konstruktor
    // ----------------------------------------------------------------

    /**
     * Erstellt einen neuen paginierten Holder.
     *
     * @param playerId   UUID des besitzenden Spielers.
     * @param hand       Hand mit dem Rucksack-Item (kann null sein).
     * @param heldSlot   Slot im Inventar.
     * @param backpack   Das Rucksack-ItemStack.
     * @param totalSlots Gesamtzahl der Inhaltsslots.
     * @param allContent Kompletter Inhaltsspeicher (muss bereits mit korrekter Größe vorliegen).
     */
    public BackpackPagedInventoryHolder(UUID playerId,
                                        EquipmentSlot hand,
                                        int heldSlot,
                                        ItemStack backpack,
                                        int totalSlots,
                                        ItemStack[] allContent) {
        super(playerId, hand, heldSlot, backpack);
        this.totalSlots  = totalSlots;
        // The array is kept by reference, and flushPage writes into the caller's array. Its length
        // must be at least totalSlots, or flushPage and render index past its end.
        this.allContent  = allContent;
        // This rounds up so a partial last page still counts. For example, 100 slots give ceil(100
        // / 45.0) = 3 pages, and the last page has 10 usable slots.
        this.totalPages  = (int) Math.ceil(totalSlots / (double) DATA_SLOTS_PER_PAGE);
        // A new holder always opens on the first page.
        this.page        = 0;
    }

    // ----------------------------------------------------------------
    // Getter – Seitenstatus
    // ----------------------------------------------------------------

    public int getTotalSlots() { return totalSlots; }
    public int getTotalPages() { return totalPages; }
    public int getPage()       { return page; }

    /** Gibt den Inhaltsspeicher zurück (für Speicherung). */
    public ItemStack[] getAllContent() { return allContent; }

    /** Gibt an, ob eine vorherige Seite existiert. */
    public boolean hasPrev() { return page > 0; }

    /** Gibt an, ob eine nächste Seite existiert. */
    public boolean hasNext() { return page < totalPages - 1; }

    // ----------------------------------------------------------------
    // Seitenwechsel
    // ----------------------------------------------------------------

    /**
     * Wechselt auf Seite {@code newPage}. Der Seitenbereich wird auf gültige Werte begrenzt.
     *
     * @param newPage Zielseite (0-basiert).
     */
    public void setPage(int newPage) {
        // This clamps instead of throwing. -1 becomes 0, and with 3 pages a request for 5 becomes
        // 2. flushPage must run before this, because the inventory still shows the old page.
        if (newPage < 0) newPage = 0;
        if (newPage > totalPages - 1) newPage = totalPages - 1;
        this.page = newPage;
    }

    // ----------------------------------------------------------------
    // Slot-Sperre
    // ----------------------------------------------------------------

    /**
     * Gibt an, wie viele der 45 Inhalts-Slots auf der aktuellen Seite tatsächlich
     * benutzbar sind. Auf der letzten Seite können das weniger als 45 sein.
     */
    public int unlockedSlotsOnPage() {
        // With 100 slots, page 0 and page 1 each give min(100 - offset, 45) = 45, and page 2 gives
        // 100 - 90 = 10.
        int slotsBeforePage = page * DATA_SLOTS_PER_PAGE;
        int remaining       = totalSlots - slotsBeforePage;
        // A page beyond the content would make remaining zero or negative, and this reports no
        // usable slots for it.
        if (remaining <= 0) return 0;
        return Math.min(remaining, DATA_SLOTS_PER_PAGE);
    }

    /**
     * Gibt an, ob Slot {@code guiSlot} (0–44) auf der aktuellen Seite gesperrt ist.
     *
     * @param guiSlot GUI-Slotindex (0–44).
     * @return true, wenn der Slot gesperrt ist.
     */
    public boolean isLockedDataSlot(int guiSlot) {
        // Navigation slots 45–53 are never reported as locked here, even though render fills them
        // with panes. Callers have to treat the bottom row on their own.
        if (guiSlot < 0 || guiSlot >= DATA_SLOTS_PER_PAGE) return false;
        return guiSlot >= unlockedSlotsOnPage();
    }

    // ----------------------------------------------------------------
    // Flush: GUI → allContent
    // ----------------------------------------------------------------

    /**
     * Schreibt den aktuellen Zustand der GUI-Dateninhalt-Slots (0–44) zurück
     * nach {@link #allContent} an die korrekten globalen Positionen.
     *
     * <p>Muss vor jedem Seitenwechsel und beim Schließen des Inventars aufgerufen werden.</p>
     *
     * @param inv Das aktuelle Bukkit-Inventar.
     */
    public void flushPage(Inventory inv) {
        // Only unlocked slots are copied back. Locked slots hold filler panes, which must never
        // reach allContent.
        int base     = page * DATA_SLOTS_PER_PAGE;
        int unlocked = unlockedSlotsOnPage();

        for (int i = 0; i < unlocked; i++) {
            int globalIdx = base + i;
            // This extra bound keeps every write below totalSlots, even if unlocked were larger.
            if (globalIdx >= totalSlots) break;
            // An empty GUI slot overwrites the global entry with what getItem returns for it (null
            // in Bukkit). Taking an item out of the view therefore clears it from allContent as
            // well.
            allContent[globalIdx] = inv.getItem(i);
        }
    }

    // ----------------------------------------------------------------
    // Render: allContent → GUI
    // ----------------------------------------------------------------

    /**
     * Schreibt den Inhalt der aktuellen Seite in {@code inv} und setzt alle
     * Navigations- und Meta-Buttons. Gesperrte Slots erhalten einen grauen Block.
     *
     * @param inv Das Ziel-Bukkit-Inventar (54 Slots).
     */
    public void render(Inventory inv) {

        int base     = page * DATA_SLOTS_PER_PAGE;
        int unlocked = unlockedSlotsOnPage();

        // Dateninhalt
        for (int i = 0; i < DATA_SLOTS_PER_PAGE; i++) {
            if (i < unlocked) {
                int globalIdx = base + i;
                // For an unlocked slot, globalIdx is always below totalSlots, so the null branch
                // only guards the bound.
                inv.setItem(i, globalIdx < totalSlots ? allContent[globalIdx] : null);
            } else {
                // Each placeholder is a fresh clone, so no slot shares the static template object.
                inv.setItem(i, LOCKED_FILLER.clone());
            }
        }

        // Navigations-Zeile befüllen (erst mit Platzhaltern füllen, dann belegen)
        for (int i = DATA_SLOTS_PER_PAGE; i < GUI_SIZE; i++) {
            // The whole bottom row gets panes first. Any button not set below then shows as a
            // placeholder instead of an item left over from the previous page.
            inv.setItem(i, LOCKED_FILLER.clone());
        }

        // Vorherige Seite
        if (hasPrev()) {
            // Buttons are placed after the filler loop so they replace the pane in their slot.
            inv.setItem(SLOT_BACK, navItem(Material.ARROW, "&e◀ &7Zurueck"));
        }

        // Nächste Seite
        if (hasNext()) {
            inv.setItem(SLOT_NEXT, navItem(Material.ARROW, "&7Weiter &e▶"));
        }

        // Crafting-Button (nur wenn Upgrade vorhanden)
        if (BackpackManager.hasCrafting(getBackpack())) {
            inv.setItem(SLOT_CRAFT, navItem(Material.CRAFTING_TABLE, "&6Crafting"));
        }

        // Seitenanzeige
        inv.setItem(SLOT_INFO, navItem(Material.PAPER,
                "&7Seite &e" + (page + 1) + "&7/&e" + totalPages));

        // Meta-Upgrades (XP, Magnet, Stack)
        if (BackpackManager.hasXp(getBackpack())) {
            // The upgrade icons come from BackpackManager and are built from the current backpack
            // item on each render.
            inv.setItem(SLOT_XP, BackpackManager.createXpBankIcon(getBackpack()));
        }
        if (BackpackManager.hasMagnet(getBackpack())) {
            inv.setItem(SLOT_MAGNET, BackpackManager.createMagnetIcon(getBackpack()));
        }
        if (BackpackManager.hasStack(getBackpack())) {
            inv.setItem(SLOT_STACK, BackpackManager.createStackIcon(getBackpack()));
        }
    }

    // ----------------------------------------------------------------
    // Hilfsmethoden
    // ----------------------------------------------------------------

    /**
     * Graues Glas als Platzhalter für gesperrte Slots.
     * Wird statisch gehalten und beim Setzen geklont.
     */
    private static final ItemStack LOCKED_FILLER = navItem(Material.GRAY_STAINED_GLASS_PANE, " ");

    /**
     * Erstellt einen Navigations-Button mit farbigem Namen.
     *
     * @param mat  Material des Buttons.
     * @param name Name-String mit {@code &}-Farbcodes.
     * @return Fertiges ItemStack.
     */
    private static ItemStack navItem(Material mat, String name) {
        // This is called during static initialisation for LOCKED_FILLER, so it must not use
        // instance state.
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        // getItemMeta can be null, for example for AIR. In that case the item is returned without
        // a name.
        if (meta != null) {
            // This turns &-codes into colour codes, so "&e" becomes yellow and "&7" gray.
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            it.setItemMeta(meta);
        }
        return it;
    }
}
