// Stand-in (stubs/) for Bukkit's Inventory: an array of slots with its holder.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** The stack in the slot itself: changes to it change the slot. */
    public ItemStack getItem(int index) { return items[index]; }

    /** Stores a copy, as Bukkit does. */
    public void setItem(int index, ItemStack item) { items[index] = item == null ? null : item.clone(); }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack it = add[n];
            int rest = it.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length && rest > 0; i++) {
                    if (pass == 0 ? !it.isSimilar(items[i]) : items[i] != null) continue;
                    if (items[i] == null) {
                        items[i] = it.clone();
                        items[i].setAmount(0);
                    }
                    int put = Math.min(rest, Math.max(0, it.getMaxStackSize() - items[i].getAmount()));
                    items[i].setAmount(items[i].getAmount() + put);
                    rest -= put;
                }
            }
            if (rest > 0) {
                ItemStack l = it.clone();
                l.setAmount(rest);
                left.put(n, l);
            }
        }
        return left;
    }
}
