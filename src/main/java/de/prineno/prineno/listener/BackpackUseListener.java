package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Opens a backpack on a right-click with it in the hand that fired the event.
 */
public class BackpackUseListener implements Listener {

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        // Nur Rechtsklick (Luft oder Block)
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = e.getItem();
        if (!BackpackManager.isBackpack(item)) return;

        // Cancelled so the clock is not used as an item as well.
        e.setCancelled(true);

        Player p = e.getPlayer();
        p.openInventory(BackpackManager.open(p, e.getHand(), item));
    }
}
