package de.prineno.prineno.backpack;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * InventoryHolder für den klassischen, einseitigen Backpack-Inhalt.
 *
 * <p>Er speichert Referenzen auf:</p>
 * <ul>
 *     <li>den Spieler (UUID)</li>
 *     <li>die Hand, aus der das Rucksack-Item stammt</li>
 *     <li>den Slot im Inventar, in dem sich das Rucksack-Item befindet</li>
 *     <li>das Rucksack-Item selbst (für Einstellungen, Upgrades, etc.)</li>
 * </ul>
 */
public class BackpackInventoryHolder implements InventoryHolder {

    /** UUID des Spielers, dem der Rucksack gehört. */
    private final UUID playerId;

    /** Hand, in der sich das Rucksack-Item befindet (oder null, wenn nicht in der Hand). */
    private final EquipmentSlot hand;

    /**
     * Slot im Inventar, in dem sich das Rucksack-Item befindet (-1, wenn unbekannt).
     */
    private final int heldSlot;

    /** Das aktuelle Backpack-Item (für Einstellungen, Inhalt, Level, etc.) */
    private final ItemStack backpack;

    /**
     * Erstellt einen neuen BackpackInventoryHolder.
     *
     * @param playerId  UUID des Spielers.
     * @param hand      Die Hand, aus der das Rucksack-Item stammt (kann null sein).
     * @param heldSlot  Der Slot im Inventar.
     * @param backpack  Das Rucksack-ItemStack.
     */
    public BackpackInventoryHolder(UUID playerId, EquipmentSlot hand, int heldSlot, ItemStack backpack) {
        // No argument is checked. playerId and hand may be null and heldSlot may be -1, as the
        // one-argument constructor passes them.
        this.playerId = playerId;
        this.hand = hand;
        this.heldSlot = heldSlot;
        this.backpack = backpack;
    }

    /**
     * Konstruktor-Variante, die nur den Backpack-Stack erwartet.
     * Spieler und Hand bleiben null, der Slot ist -1.
     *
     * @param backpack Das Rucksack-ItemStack.
     */
    public BackpackInventoryHolder(ItemStack backpack) {
        // This is for uses where only the item matters. Callers of getPlayerId, getHand or
        // getHeldSlot must handle null and -1 here.
        this(null, null, -1, backpack);
    }

    // --------------------------------------------------------
    // Getter
    // --------------------------------------------------------

    /**
     * @return UUID des Spielers.
     */
    public UUID getPlayerId() {
        return playerId;
    }

    /**
     * @return die Hand, in der sich das Rucksack-Item befindet.
     */
    public EquipmentSlot getHand() {
        return hand;
    }

    /**
     * @return der Slot im Inventar.
     */
    public int getHeldSlot() {
        return heldSlot;
    }

    /**
     * @return das Rucksack-ItemStack.
     */
    public ItemStack getBackpack() {
        // This returns the same ItemStack object given to the constructor, not a copy.
        return backpack;
    }

    // --------------------------------------------------------
    // InventoryHolder-Interface
    // --------------------------------------------------------

    /**
     * Diese Implementierung besitzt kein direktes Inventar und
     * liefert deshalb immer {@code null}.
     *
     * @return null – wird nicht genutzt.
     */
    @Override
    public Inventory getInventory() {
        // This is always null. The holder only carries the item and where it came from, so code
        // working on the open view must pass the Inventory itself, as flushPage and render in the
        // paged subclass do.
        return null;
    }
}
