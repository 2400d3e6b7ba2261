// Stand-in (stubs/) for Bukkit's Item: a stack lying on the ground.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {

    private ItemStack stack;
    private boolean dead;

    public Item(ItemStack stack) { this.stack = stack; }

    public ItemStack getItemStack() { return stack; }

    public void setItemStack(ItemStack stack) { this.stack = stack; }

    public void remove() { dead = true; }

    public boolean isDead() { return dead; }
}
