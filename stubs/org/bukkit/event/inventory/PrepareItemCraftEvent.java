// Stand-in (stubs/) for Bukkit's PrepareItemCraftEvent: a crafting grid changed.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {

    public PrepareItemCraftEvent(InventoryView view) { super(view); }

    @Override
    public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }

    /**
     * This stub matches registered shaped recipes only.
     */
    public Recipe getRecipe() { return getInventory().getRecipe(); }
}
