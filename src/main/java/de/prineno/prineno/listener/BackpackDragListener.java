/*
 * Cancels a drag across the paged backpack view if it touches any control-row slot or any locked
 * data slot. Raw slots outside the top inventory are ignored, so drags within the player inventory
 * go through. A single forbidden slot cancels the whole drag.
 */
package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackPagedInventoryHolder;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public class BackpackDragListener implements Listener {

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        Inventory top = e.getView().getTopInventory();

        if (top.getHolder() instanceof BackpackPagedInventoryHolder paged) {
            int topSize = top.getSize();
            // Block drags touching the control row or locked data slots
            for (int raw : e.getRawSlots()) {
                // Raw slots at or beyond the top size belong to the player inventory and are not
                // checked.
                if (raw < 0 || raw >= topSize) continue;
                if (raw >= BackpackPagedInventoryHolder.DATA_SLOTS_PER_PAGE || paged.isLockedDataSlot(raw)) {
                    e.setCancelled(true);
                    return;
                }
            }
            return;
        }
    }
}
