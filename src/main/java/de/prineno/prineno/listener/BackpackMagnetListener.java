package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Puts items a player picks up into the first backpack with an active magnet.
 */
public class BackpackMagnetListener implements Listener {

    @EventHandler
    public void onPickup(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;

        ItemStack stack = e.getItem().getItemStack();
        // Blocked items (backpacks, upgrades, shulker boxes) never go into a backpack.
        if (BackpackManager.isItemBlocked(stack)) return;

        BackpackManager.LocatedBackpack located = BackpackManager.findFirstMagnetBackpack(p);
        if (located == null) return;

        int original = stack.getAmount();
        int remaining = BackpackManager.tryInsertIntoBackpack(located.backpack(), stack);
        // Nothing fit, so the vanilla pick-up goes on.
        if (remaining >= original) return;

        e.setCancelled(true);
        BackpackManager.writeBackpackToPlayer(p, located);

        if (remaining <= 0) {
            e.getItem().remove();
        } else {
            // The rest stays on the ground.
            ItemStack rest = stack.clone();
            rest.setAmount(remaining);
            e.getItem().setItemStack(rest);
        }
    }
}
