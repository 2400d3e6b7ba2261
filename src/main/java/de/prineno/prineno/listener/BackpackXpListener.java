package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;

/**
 * Banks gained experience in the first backpack with the XP module; the player keeps the rest.
 */
public class BackpackXpListener implements Listener {

    @EventHandler
    public void onExpChange(PlayerExpChangeEvent e) {
        if (e.getAmount() <= 0) return;

        Player p = e.getPlayer();
        BackpackManager.LocatedBackpack located = BackpackManager.findFirstXpBackpack(p);
        if (located == null) return;

        // depositXp respects xp.max-stored and returns what it took.
        long stored = BackpackManager.depositXp(located.backpack(), e.getAmount());
        if (stored <= 0) return;

        e.setAmount(e.getAmount() - (int) stored);
        BackpackManager.writeBackpackToPlayer(p, located);
        p.playSound(p.getLocation(), BackpackManager.getSoundDeposit(), 0.6f, 1.0f);
    }
}
