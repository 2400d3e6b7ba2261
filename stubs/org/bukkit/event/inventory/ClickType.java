// Stand-in (stubs/) for Bukkit's ClickType.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Bukkit's ClickType also has MIDDLE, DROP and others.
     */
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, NUMBER_KEY, SWAP_OFFHAND;

    public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }

    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT; }
}
