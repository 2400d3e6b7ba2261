/*
 * Checks the magnet pick-up and the XP bank in the player's own inventory: what fits goes into the
 * backpack, and the rest takes the vanilla path.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class MagnetXpTest extends ServerTestBase {

    @Test
    void magnetBackpackTakesPickupsAndLeavesWhatDoesNotFit() {
        PlayerInventory inv = player.getInventory();
        inv.setItem(3, BackpackManager.applyMagnetUpgrade(backpack(0)));
        assertTrue(server.pickup(player, new ItemStack(Material.STONE, 20)).isDead());
        // A shulker box is blocked, so it is picked up normally into the free index 0.
        server.pickup(player, new ItemStack(Material.SHULKER_BOX));
        assertEquals(Material.SHULKER_BOX, inv.getItem(0).getType());
        assertEquals(20, stored(inv.getItem(3))[0].getAmount());
        assertNull(stored(inv.getItem(3))[1]);

        ItemStack[] content = new ItemStack[9];
        // Eight stacks of 64 dirt and one of 60 leave room for 4; of 10 picked up, 4 go in and 6
        // stay on the ground.
        for (int i = 0; i < 9; i++) content[i] = new ItemStack(Material.DIRT, i == 8 ? 60 : 64);
        BackpackSerializer.save(inv.getItem(3), content);
        Item item = server.pickup(player, new ItemStack(Material.DIRT, 10));
        assertFalse(item.isDead());
        assertEquals(6, item.getItemStack().getAmount());
        assertEquals(64, stored(inv.getItem(3))[8].getAmount());

        // With the backpack now full nothing fits, so the 6 dirt take the vanilla path into index
        // 1.
        assertTrue(server.pickup(player, new ItemStack(Material.DIRT, 6)).isDead());
        assertEquals(6, inv.getItem(1).getAmount());
    }

    @Test
    void xpBackpackBanksUpToMaxStoredAndThePlayerGetsTheRest() throws Exception {
        restart("xp:\n  max-stored: 25\n");
        player.getInventory().setItemInOffHand(BackpackManager.applyXpUpgrade(backpack(0)));
        // With max-stored at 25, the first 20 XP are all banked; of the next 20 only 5 fit, so the
        // player keeps 15.
        server.xp(player, 20);
        assertEquals(0, player.getTotalExperience());
        assertEquals("[sound] ENTITY_EXPERIENCE_ORB_PICKUP", player.heard().get(0));

        server.xp(player, 20);
        assertEquals(25, BackpackManager.getStoredXp(player.getInventory().getItemInOffHand()));
        assertEquals(15, player.getTotalExperience());
        assertTrue(text(player.getInventory().getItemInOffHand()).contains("XP: 25 XP"));
    }
}
