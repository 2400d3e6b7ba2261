// Stand-in (stubs/) for Bukkit's InventoryClickEvent: a click on a raw slot of the view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarKey) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarKey = hotbarKey;
    }

    public int getRawSlot() { return rawSlot; }

    public ClickType getClick() { return click; }

    public boolean isShiftClick() { return click.isShiftClick(); }

    /** The hotbar slot (0-8) of a NUMBER_KEY click, else -1. */
    public int getHotbarButton() { return hotbarKey; }

    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }

    public void setCurrentItem(ItemStack item) { getView().setItem(rawSlot, item); }

    public ItemStack getCursor() { return getWhoClicked().getItemOnCursor(); }

    public void setCursor(ItemStack item) { getWhoClicked().setItemOnCursor(item); }
}
