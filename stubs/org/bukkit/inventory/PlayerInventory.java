// Stand-in (stubs/) for Bukkit's PlayerInventory: 36 storage slots (0-8 the hotbar) and the off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {

    private int heldSlot;
    private ItemStack offHand;

    /**
     * Bukkit's has 41 slots with armour and off hand; here only 36.
     */
    public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory"); }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slots are 0-8: " + slot);
        heldSlot = slot;
    }

    public ItemStack getItemInMainHand() { return getItem(heldSlot); }

    public ItemStack getItemInOffHand() { return offHand; }

    public void setItemInOffHand(ItemStack item) { offHand = item == null ? null : item.clone(); }

    public ItemStack[] getStorageContents() { return getContents(); }
}
