// Stand-in (stubs/) for Bukkit's CraftItemEvent: a click on a crafting result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {

    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, ClickType click) {
        super(view, 0, click, -1);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
