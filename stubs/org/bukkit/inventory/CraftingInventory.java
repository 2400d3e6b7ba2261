// Stand-in (stubs/) for Bukkit's CraftingInventory: slot 0 is the result, then the 2x2 or 3x3 grid.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;

public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryHolder holder, int size) { super(holder, size, "Crafting"); }

    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, getSize()); }

    public ItemStack getResult() { return getItem(0); }

    public void setResult(ItemStack item) { setItem(0, item); }

    /** The registered shaped recipe that the grid matches, or null. */
    public Recipe getRecipe() {
        ItemStack[] grid = getMatrix();
        int w = (int) Math.sqrt(grid.length);
        // Only shaped recipes are found, unlike Bukkit, which also reports shapeless ones.
        for (Iterator<Recipe> it = Bukkit.recipeIterator(); it.hasNext(); ) {
            if (it.next() instanceof ShapedRecipe r && matches(r, grid, w)) return r;
        }
        return null;
    }

    /**
     * Tries each offset of the shape in the grid but, unlike Minecraft, not its mirror image.
     */
    private static boolean matches(ShapedRecipe r, ItemStack[] grid, int w) {
        String[] shape = r.getShape();
        Map<Character, ItemStack> ingredients = r.getIngredientMap();
        for (int oy = 0; oy + shape.length <= w; oy++) {
            for (int ox = 0; ox + shape[0].length() <= w; ox++) {
                boolean ok = true;
                for (int i = 0; i < grid.length && ok; i++) {
                    int y = i / w - oy, x = i % w - ox;
                    char c = y >= 0 && y < shape.length && x >= 0 && x < shape[y].length() ? shape[y].charAt(x) : ' ';
                    ItemStack need = ingredients.get(c);
                    ItemStack have = grid[i] == null || grid[i].getType().isAir() ? null : grid[i];
                    ok = need == null ? have == null : have != null && have.getType() == need.getType();
                }
                if (ok) return true;
            }
        }
        return false;
    }
}
