/*
 * Saves a backpack's contents when a player closes one of its views. For a paged view, the visible
 * page is flushed and then the content of all pages is saved. For a single-page view, the top
 * inventory's contents are saved. Both paths optionally compact the items, save them into the
 * backpack ItemStack, refresh its meta and write it back to the hand and slot recorded in the
 * holder, in that order.
 */
package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackInventoryHolder;
import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackPagedInventoryHolder;
import de.prineno.prineno.backpack.BackpackSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class BackpackCloseListener implements Listener {

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Only player closes are handled, because the write-back needs a Player.
        if (!(e.getPlayer() instanceof Player p)) return;

        Inventory top = e.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();

        if (holder instanceof BackpackPagedInventoryHolder pagedHolder) {
            // The flush runs before the null check and before getAllContent, so edits on the
            // visible page are included in the saved content.
            pagedHolder.flushPage(top);
            ItemStack backpack = pagedHolder.getBackpack();
            if (backpack == null) return;

            // Save full content of all pages
            ItemStack[] all = pagedHolder.getAllContent();

            // Optionally compacting on save
            all = BackpackManager.compactForSaveIfEnabled(backpack, all);
            // compactForSaveIfEnabled may return a different array, so the reassigned value is the
            // one saved, and saving comes before updateBackpackMeta.
            BackpackSerializer.save(backpack, all);
            BackpackManager.updateBackpackMeta(backpack);

            BackpackManager.writeBackpackToPlayer(p, new BackpackManager.LocatedBackpack(backpack, pagedHolder.getHand(), pagedHolder.getHeldSlot()));
            return;
        }

        if (holder instanceof BackpackInventoryHolder backpackHolder) {
            ItemStack backpack = backpackHolder.getBackpack();
            if (backpack == null) return;

            ItemStack[] content = top.getContents();

            // Optionally compacting on save
            content = BackpackManager.compactForSaveIfEnabled(backpack, content);
            BackpackSerializer.save(backpack, content);
            BackpackManager.updateBackpackMeta(backpack);

            // The hand and held slot come from the holder as recorded when the view was opened.
            BackpackManager.writeBackpackToPlayer(p, new BackpackManager.LocatedBackpack(backpack, backpackHolder.getHand(), backpackHolder.getHeldSlot()));
        }
    }
}
