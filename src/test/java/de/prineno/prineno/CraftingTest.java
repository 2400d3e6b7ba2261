/*
 * Crafts on a workbench grid filled by clicks and checks the results: the backpack and
 * slot-upgrade shapes, module items made from the slot upgrade plus one ingredient, row upgrades
 * up to level 5, and modules that install only once per kind. Grid raw slots are 1 to 9, with the
 * result at raw 0. A take() uses up one of every ingredient, so a grid of single items is empty
 * afterwards. Grids with no result keep their items, and a later place() swaps new ones in through
 * the cursor.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.Predicate;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTestBase {

    private CraftingInventory grid() { return (CraftingInventory) player.getOpenInventory().getTopInventory(); }

    /** Takes the result onto the empty cursor and returns it. */
    private ItemStack take() {
        player.setItemOnCursor(null);
        click(0, ClickType.LEFT);
        return player.getItemOnCursor();
    }

    /**
     * The craft event, built with no recipe, goes straight to the listeners, so it shows only
     * whether the current grid is vetoed, even when it has no result.
     */
    private boolean craftCancelled() {
        CraftItemEvent e = new CraftItemEvent(null, player.getOpenInventory(), ClickType.LEFT);
        server.callEvent(e);
        return e.isCancelled();
    }

    private static ItemStack of(Material m) { return new ItemStack(m); }

    @Test
    void recipeShapesCraftABackpackAndTheSlotUpgrade() {
        player.openWorkbench(player.getLocation(), true);
        ItemStack l = of(Material.LEATHER), i = of(Material.IRON_INGOT);
        // A leather ring around a chest is the base-backpack shape; the result is level 0 with 9
        // slots.
        place(l, l.clone(), l.clone(), l.clone(), of(Material.CHEST), l.clone(), l.clone(), l.clone(), l.clone());
        assertTrue(BackpackManager.isBackpack(grid().getResult()));
        ItemStack backpack = take();
        assertEquals(0, BackpackManager.getLevel(backpack));
        assertEquals(9, BackpackManager.getSlots(backpack));
        assertNull(grid().getMatrix()[4]);

        // Raws 2, 4, 5, 6 and 8 make the plus shape of iron around leather.
        place(null, i, null, i.clone(), l.clone(), i.clone(), null, i.clone());
        assertTrue(BackpackManager.isUpgrade(take()));
    }

    @Test
    void slotUpgradeWithAnIngredientMakesEachModuleItem() {
        Map<Material, Predicate<ItemStack>> modules = Map.of(
                Material.CRAFTING_TABLE, BackpackManager::isCraftingUpgrade,
                Material.HOPPER, BackpackManager::isMagnetUpgrade,
                Material.CHEST, BackpackManager::isStackUpgrade,
                Material.EXPERIENCE_BOTTLE, BackpackManager::isXpUpgrade);
        // Map.of iterates in no fixed order, which does no harm because each take() empties both
        // grid slots.
        modules.forEach((ingredient, kind) -> {
            place(BackpackManager.createUpgradeItem(), of(ingredient));
            assertTrue(kind.test(grid().getResult()), ingredient.name());
            assertTrue(kind.test(take()), ingredient.name());
        });

        place(BackpackManager.createUpgradeItem(), of(Material.STONE));
        assertNull(grid().getResult());
        // A second ingredient (the hopper takes the stone's place) makes no module item.
        place(null, of(Material.HOPPER), of(Material.CRAFTING_TABLE));
        assertNull(grid().getResult());
    }

    @Test
    void slotUpgradeAddsARowUpToMaxLevel() {
        // One slot upgrade adds one row: level 1, 18 slots.
        place(backpack(0), BackpackManager.createUpgradeItem());
        ItemStack upgraded = take();
        assertEquals(1, BackpackManager.getLevel(upgraded));
        assertEquals(18, BackpackManager.getSlots(upgraded));
        assertTrue(text(upgraded).contains("Reihen: 2"));

        // Level 5 is the top level: another upgrade gives no result, and the craft is vetoed.
        place(backpack(5), BackpackManager.createUpgradeItem());
        assertNull(grid().getResult());
        assertTrue(craftCancelled());
        // An extra ingredient in the grid: no upgrade.
        place(backpack(0), null, of(Material.HOPPER));
        assertNull(grid().getResult());
    }

    @Test
    void moduleShowsInTheLoreAndOnlyOnceAKind() {
        place(backpack(0), BackpackManager.createCraftingUpgradeItem());
        ItemStack withCrafting = take();
        assertTrue(BackpackManager.hasCrafting(withCrafting));
        assertTrue(text(withCrafting).contains("Crafting: Installiert"));

        // The crafting module can't be installed twice: there is no result, and the craft is
        // vetoed.
        place(withCrafting, BackpackManager.createCraftingUpgradeItem());
        assertNull(grid().getResult());
        assertTrue(craftCancelled());
        // Two module kinds, or a module and an ingredient, in one grid: no result.
        place(backpack(0), null, BackpackManager.createMagnetUpgradeItem());
        assertNull(grid().getResult());
        place(null, null, of(Material.HOPPER));
        assertNull(grid().getResult());
    }
}
