/*
 * Drives the backpack view through simulated uses, clicks and drags, and checks opening from
 * either hand, paging, saving on close, blocked items, storing by right-click, and the crafting,
 * magnet and XP buttons. A raw slot past the top inventory addresses player inventory index raw
 * minus top size, so raw 10 over a 9-slot top is index 1. The player's heard() list keeps chat
 * lines and sounds in order, as "[chat] …" and "[sound] …" strings.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import de.prineno.prineno.backpack.BackpackInventoryHolder;
import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackPagedInventoryHolder;
import de.prineno.prineno.backpack.BackpackSerializer;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class BackpackViewTest extends ServerTestBase {

    /**
     * Keeps its § colour code because it is compared with heard() lines, which keep that code.
     */
    private static final String BLOCKED = "[chat] \u00A7cDieses Item kann nicht im Backpack gelagert werden.";

    private void cursor(Material m, int amount) { player.setItemOnCursor(new ItemStack(m, amount)); }

    /**
     * The event is fired straight through callEvent, so nothing moves and only a listener's veto
     * is read; Set.of throws if a raw slot is passed twice.
     */
    private boolean dragCancelled(Integer... raws) {
        InventoryDragEvent e = new InventoryDragEvent(player.getOpenInventory(), Set.of(raws));
        server.callEvent(e);
        return e.isCancelled();
    }

    @Test
    void rightClickOpensTheBackpackFromEitherHand() {
        ItemStack bp = backpack(0);
        BackpackSerializer.save(bp, new ItemStack[] {new ItemStack(Material.STONE, 7)});
        player.getInventory().setItem(0, bp);
        // Built by hand so that isCancelled can be read afterwards; a level-0 backpack has one
        // row, hence the 9-slot top.
        PlayerInteractEvent use = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItem(0), EquipmentSlot.HAND);
        server.callEvent(use);
        assertTrue(use.isCancelled());
        Inventory top = player.getOpenInventory().getTopInventory();
        assertEquals(9, top.getSize());
        assertEquals(7, top.getItem(0).getAmount());
        player.closeInventory();

        PlayerInventory inv = player.getInventory();
        // Clearing index 0 leaves only the off-hand copy, so the view can only come from there and
        // the holder must report OFF_HAND.
        inv.setItemInOffHand(inv.getItem(0));
        inv.setItem(0, null);
        server.use(player, EquipmentSlot.OFF_HAND);
        top = player.getOpenInventory().getTopInventory();
        assertEquals(9, top.getSize());
        assertEquals(EquipmentSlot.OFF_HAND, ((BackpackInventoryHolder) top.getHolder()).getHand());
        assertEquals(Material.STONE, top.getItem(0).getType());
    }

    @Test
    void pagedViewTurnsPagesKeepsEditsAndLocksSlots() {
        assertEquals(45, open(backpack(4)).getSize());
        player.closeInventory();
        assertEquals(54, open(BackpackManager.applyStackUpgrade(backpack(0))).getSize());
        player.closeInventory();

        // Level 5 holds 54 slots spread over two pages: raw 49 shows the page label, 53 turns
        // forward and 45 turns back.
        Inventory top = open(backpack(5));
        assertTrue(text(top.getItem(49)).contains("Seite 1/2"));
        cursor(Material.DIRT, 3);
        click(0, ClickType.LEFT);
        click(53, ClickType.LEFT);
        assertTrue(text(top.getItem(49)).contains("Seite 2/2"));
        assertNull(top.getItem(0));

        cursor(Material.STONE, 1);
        // Page 2 shows only the last 9 slots, raw 0 to 8, so raw 9 and control slot 46 both refuse
        // the stone, and it stays on the cursor.
        click(9, ClickType.LEFT);
        click(46, ClickType.LEFT);
        assertEquals(Material.STONE, player.getItemOnCursor().getType());
        // A drag that touches any locked slot is cancelled as a whole; a drag over raw 8 alone
        // goes through.
        assertTrue(dragCancelled(8, 9));
        assertTrue(dragCancelled(0, 45));
        server.drag(player, 8);
        assertEquals(Material.STONE, top.getItem(8).getType());

        // The dirt placed on page 1 before the turn is still there, so edits survive a page
        // change.
        click(45, ClickType.LEFT);
        assertEquals(Material.DIRT, top.getItem(0).getType());
    }

    @Test
    void closingSavesIntoTheItemWhereItCameFrom() {
        PlayerInventory inv = player.getInventory();
        // Opened from the off hand, the view must save the stone in slot 2 back into the off-hand
        // item.
        inv.setItemInOffHand(backpack(0));
        server.use(player, EquipmentSlot.OFF_HAND);
        cursor(Material.STONE, 5);
        click(2, ClickType.LEFT);
        player.closeInventory();
        assertEquals(5, stored(inv.getItemInOffHand())[2].getAmount());
        assertTrue(text(inv.getItemInOffHand()).contains("Belegt: 1"));

        inv.setHeldItemSlot(4);
        inv.setItem(4, BackpackManager.applyStackUpgrade(backpack(0)));
        server.use(player, EquipmentSlot.HAND);
        cursor(Material.DIRT, 10);
        click(1, ClickType.LEFT);
        cursor(Material.DIRT, 5);
        click(6, ClickType.LEFT);
        player.closeInventory();
        ItemStack[] content = stored(inv.getItem(4));
        // The dirt from raw 1 and raw 6 is saved as one stack of 15 at index 0, so saving merges
        // like items and packs them from the front.
        assertEquals(15, content[0].getAmount());
        assertNull(content[6]);
        assertTrue(text(inv.getItem(4)).contains("Belegt: 1"));
    }

    @Test
    void blockedItemsAndTheOpenBackpackStayOut() throws Exception {
        Inventory top = open(backpack(0));
        cursor(Material.PINK_SHULKER_BOX, 1);
        // Three BLOCKED lines follow: the box clicked onto raw 0, the same box shift-clicked up
        // from index 1 after raw 10 dropped it there, and a second backpack.
        click(0, ClickType.LEFT);
        click(10, ClickType.LEFT);
        click(10, ClickType.SHIFT_LEFT);
        player.setItemOnCursor(backpack(1));
        click(1, ClickType.LEFT);
        assertArrayEquals(new ItemStack[9], top.getContents());
        assertEquals(Material.PINK_SHULKER_BOX, player.getInventory().getItem(1).getType());
        assertEquals(List.of(BLOCKED, BLOCKED, BLOCKED), player.heard());

        player.setItemOnCursor(null);
        // Raw 9 is index 0, the open backpack itself, so it can't be picked up, and neither hotbar
        // key 0 nor an off-hand swap may put a backpack into raw 3.
        click(9, ClickType.LEFT);
        assertNull(player.getItemOnCursor());
        server.click(player, 3, ClickType.NUMBER_KEY, 0);
        assertNull(top.getItem(3));
        player.getInventory().setItemInOffHand(player.getInventory().getItem(0));
        click(3, ClickType.SWAP_OFFHAND);
        assertNull(top.getItem(3));
        player.closeInventory();

        player.getInventory().setItem(5, BackpackManager.createUpgradeItem());
        open(BackpackManager.applyMagnetUpgrade(backpack(0)));
        // In the 54-slot view raw 59 is index 5; the upgrade stays there and a fourth BLOCKED line
        // is sent.
        click(54 + 5, ClickType.SHIFT_LEFT);
        assertTrue(BackpackManager.isUpgrade(player.getInventory().getItem(5)));
        assertEquals(BLOCKED, player.heard().get(3));

        // Backpacks allowed: the open one still does not go into itself.
        restart("filters:\n  deny-backpack: false\n");
        top = open(BackpackManager.applyMagnetUpgrade(backpack(0)));
        click(54, ClickType.SHIFT_LEFT);
        assertNull(top.getItem(0));
        assertTrue(BackpackManager.isBackpack(player.getInventory().getItem(0)));
    }

    @Test
    void rightClickOnABackpackStoresTheCursorUnlessFull() {
        PlayerInventory inv = player.getInventory();
        inv.setItem(0, backpack(0));
        cursor(Material.STONE, 10);
        // With no view open, raw 5 is index 0, where the backpack lies; a right click puts the
        // whole cursor stack into its slot 0.
        click(5, ClickType.RIGHT);
        assertNull(player.getItemOnCursor());
        assertEquals(10, stored(inv.getItem(0))[0].getAmount());

        ItemStack[] full = new ItemStack[9];
        // Ender pearls stack to 16, so nine stacks of 16 leave no room, and the dirt stays on the
        // cursor.
        for (int i = 0; i < 9; i++) full[i] = new ItemStack(Material.ENDER_PEARL, 16);
        BackpackSerializer.save(inv.getItem(0), full);
        cursor(Material.DIRT, 4);
        click(5, ClickType.RIGHT);
        assertEquals(4, player.getItemOnCursor().getAmount());
        assertEquals("[chat] \u00A7cBackpack voll", player.heard().get(0));
    }

    @Test
    void craftingButtonSavesThePageAndOpensAWorkbenchNextTick() {
        Inventory top = open(BackpackManager.applyCraftingUpgrade(backpack(0)));
        cursor(Material.STONE, 2);
        click(0, ClickType.LEFT);
        // A left click on button 47 leaves the backpack view open, even after a tick.
        click(47, ClickType.LEFT);
        server.tick();
        assertSame(top, player.getOpenInventory().getTopInventory());

        // A right click changes to a 10-slot workbench only on the next tick, and the 2 stones are
        // already saved by then.
        click(47, ClickType.RIGHT);
        assertSame(top, player.getOpenInventory().getTopInventory());
        server.tick();
        assertEquals(10, ((CraftingInventory) player.getOpenInventory().getTopInventory()).getSize());
        assertEquals(2, stored(player.getInventory().getItem(0))[0].getAmount());
    }

    @Test
    void magnetButtonSwitchesOnlyWithShiftOrSneak() {
        Inventory top = open(BackpackManager.applyMagnetUpgrade(backpack(0)));
        // A newly applied magnet starts active; a plain right click only plays the bass sound,
        // while a shift click or sneaking switches it.
        click(51, ClickType.RIGHT);
        assertTrue(BackpackManager.isMagnetActive(player.getInventory().getItem(0)));
        assertEquals("[sound] BLOCK_NOTE_BLOCK_BASS", player.heard().get(0));

        click(51, ClickType.SHIFT_RIGHT);
        assertFalse(BackpackManager.isMagnetActive(player.getInventory().getItem(0)));
        assertTrue(text(top.getItem(51)).contains("Status: AUS"));
        player.setSneaking(true);
        click(51, ClickType.RIGHT);
        assertTrue(BackpackManager.isMagnetActive(player.getInventory().getItem(0)));
        assertEquals("[sound] BLOCK_NOTE_BLOCK_PLING", player.heard().get(2));

        // The magnet is switched off before closing, so the stone takes the vanilla path into
        // index 1 and the backpack stays empty.
        click(51, ClickType.RIGHT);
        player.closeInventory();
        assertTrue(server.pickup(player, new ItemStack(Material.STONE, 3)).isDead());
        assertEquals(Material.STONE, player.getInventory().getItem(1).getType());
        assertNull(stored(player.getInventory().getItem(0))[0]);
    }

    @Test
    void xpBankPaysOutTheConfiguredAmounts() throws Exception {
        restart("xp:\n  withdraw-left: 3\n  withdraw-right: 30\n");
        player.getInventory().setItem(0, BackpackManager.applyXpUpgrade(backpack(0)));
        server.xp(player, 150);
        assertEquals(0, player.getTotalExperience());
        assertInstanceOf(BackpackPagedInventoryHolder.class, open(player.getInventory().getItem(0)).getHolder());

        // Left and right clicks pay out the configured 3 and 30 XP; shift-right pays out the rest,
        // 150 - 33 = 117, and empties the bank.
        click(50, ClickType.LEFT);
        assertEquals(3, player.getTotalExperience());
        click(50, ClickType.RIGHT);
        assertEquals(33, player.getTotalExperience());
        click(50, ClickType.SHIFT_RIGHT);
        assertEquals(150, player.getTotalExperience());
        assertEquals(0, BackpackManager.getStoredXp(player.getInventory().getItem(0)));
        assertEquals("[sound] ENTITY_PLAYER_LEVELUP", player.heard().get(1));

        // An empty bank pays out nothing, and the deny sound is the last one played.
        click(50, ClickType.LEFT);
        assertEquals(150, player.getTotalExperience());
        assertEquals("[sound] BLOCK_NOTE_BLOCK_BASS", player.heard().get(player.heard().size() - 1));
    }
}
