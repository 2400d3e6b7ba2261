// Stand-in (stubs/) for Bukkit's Material: the items the plug-in and a player trying it use.
package org.bukkit;

public enum Material {
    AIR(0), CLOCK, BUNDLE(1), HOPPER, CHEST, CRAFTING_TABLE, EXPERIENCE_BOTTLE, ARROW, PAPER,
    GRAY_STAINED_GLASS_PANE, LEATHER, IRON_INGOT, STONE, DIRT, ENDER_PEARL(16),
    SHULKER_BOX(1), WHITE_SHULKER_BOX(1), ORANGE_SHULKER_BOX(1), MAGENTA_SHULKER_BOX(1),
    LIGHT_BLUE_SHULKER_BOX(1), YELLOW_SHULKER_BOX(1), LIME_SHULKER_BOX(1), PINK_SHULKER_BOX(1),
    GRAY_SHULKER_BOX(1), LIGHT_GRAY_SHULKER_BOX(1), CYAN_SHULKER_BOX(1), PURPLE_SHULKER_BOX(1),
    BLUE_SHULKER_BOX(1), BROWN_SHULKER_BOX(1), GREEN_SHULKER_BOX(1), RED_SHULKER_BOX(1),
    BLACK_SHULKER_BOX(1);

    private final int maxStack;

    Material() { this(64); }

    Material(int maxStack) { this.maxStack = maxStack; }

    /**
     * Bukkit also counts CAVE_AIR and VOID_AIR as air; this stub has only AIR.
     */
    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() { return maxStack; }
}
