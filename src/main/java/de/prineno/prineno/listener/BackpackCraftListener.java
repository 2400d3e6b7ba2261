/*
 * Replaces crafting results for backpack recipes, both in the preview and when the craft is taken.
 * onPrepare and onCraft run the same decision. A shaped recipe in the prineno namespace keyed
 * base-backpack or upgrade-backpack yields a fresh item. Any other grid is parsed into counts and
 * single slots and matched against three shapes: a slot upgrade plus one module ingredient makes a
 * module upgrade item, a backpack plus one module upgrade applies that upgrade, and a backpack
 * plus a slot upgrade upgrades the backpack. Grids matching none of these are left to vanilla.
 */
package de.prineno.prineno.listener;

import java.util.Arrays;

import de.prineno.prineno.backpack.BackpackManager;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class BackpackCraftListener implements Listener {

    /**
     * Resolved once from this class's providing plugin and used only to schedule the deferred
     * result.
     */
    private final JavaPlugin plugin = JavaPlugin.getProvidingPlugin(BackpackCraftListener.class);

    /**
     * MONITOR handlers run last, so the result set here replaces whatever earlier listeners chose.
     * setResultLate also applies it again on the next tick.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPrepare(PrepareItemCraftEvent e) {
        CraftingInventory inv = e.getInventory();

        Recipe recipe = e.getRecipe();
        if (recipe instanceof ShapedRecipe shaped) {
            NamespacedKey key = shaped.getKey();
            if (key != null && "prineno".equalsIgnoreCase(key.getNamespace())) {
                if ("base-backpack".equalsIgnoreCase(key.getKey())) {
                    setResultLate(inv, BackpackManager.createBaseBackpack());
                    return;
                }
                if ("upgrade-backpack".equalsIgnoreCase(key.getKey())) {
                    setResultLate(inv, BackpackManager.createUpgradeItem());
                    return;
                }
            }
        }


        // This is reached for other shaped recipes, shapeless ones and grids with no recipe, and
        // the parsed counts alone decide the result.
        Parsed p = Parsed.parse(inv.getMatrix());

        // Module upgrade item recipes (slot upgrade + ingredient)
        if (p.backpack == null && p.slotUpgrade != null && p.otherBackpacksOrUpgrades == 0 && p.moduleItems() == 0 && p.ingredients() == 1) {
            // crafting upgrade
            if (p.craftingTables == 1 && p.other == 0) {
                setResultLate(inv, BackpackManager.createCraftingUpgradeItem());
                return;
            }
            // magnet upgrade
            if (p.hoppers == 1 && p.other == 0) {
                setResultLate(inv, BackpackManager.createMagnetUpgradeItem());
                return;
            }
            // stack upgrade
            if (p.chests == 1 && p.other == 0) {
                setResultLate(inv, BackpackManager.createStackUpgradeItem());
                return;
            }
            // xp upgrade
            if (p.expBottles == 1 && p.other == 0) {
                setResultLate(inv, BackpackManager.createXpUpgradeItem());
                return;
            }
        }

        // Module apply recipes (backpack + upgrade)
        if (p.backpack != null && p.other == 0 && p.slotUpgrade == null && p.ingredients() == 0 && p.moduleItems() == 1) {
            if (p.craftingUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                setResultLate(inv, BackpackManager.applyCraftingUpgrade(p.backpack));
                return;
            }
            if (p.magnetUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                setResultLate(inv, BackpackManager.applyMagnetUpgrade(p.backpack));
                return;
            }
            if (p.stackUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                setResultLate(inv, BackpackManager.applyStackUpgrade(p.backpack));
                return;
            }
            if (p.xpUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                setResultLate(inv, BackpackManager.applyXpUpgrade(p.backpack));
                return;
            }
        }

        // Slot upgrade recipe (backpack + slot upgrade)
        if (p.backpack != null && p.slotUpgrade != null && p.other == 0 && p.otherBackpacksOrUpgrades == 0 && p.ingredients() == 0 && p.moduleItems() == 0) {
            // If upgrade returns null, the preview result is cleared.
            setResultLate(inv, BackpackManager.upgrade(p.backpack));
        }
    }

    /**
     * HIGHEST still lets this handler cancel the event. It repeats onPrepare's matching, so the
     * item taken is computed again from the grid at craft time.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraft(CraftItemEvent e) {
        if (!(e.getInventory() instanceof CraftingInventory inv)) return;

        Recipe recipe = e.getRecipe();
        if (recipe instanceof ShapedRecipe shaped) {
            NamespacedKey key = shaped.getKey();
            if (key != null && "prineno".equalsIgnoreCase(key.getNamespace())) {
                if ("base-backpack".equalsIgnoreCase(key.getKey())) {
                    e.setCurrentItem(BackpackManager.createBaseBackpack());
                    return;
                }
                if ("upgrade-backpack".equalsIgnoreCase(key.getKey())) {
                    e.setCurrentItem(BackpackManager.createUpgradeItem());
                    return;
                }
            }
        }


        Parsed p = Parsed.parse(inv.getMatrix());

        // Module upgrade item recipes
        if (p.backpack == null && p.slotUpgrade != null && p.otherBackpacksOrUpgrades == 0 && p.moduleItems() == 0 && p.ingredients() == 1) {
            if (p.craftingTables == 1 && p.other == 0) {
                e.setCurrentItem(BackpackManager.createCraftingUpgradeItem());
                return;
            }
            if (p.hoppers == 1 && p.other == 0) {
                e.setCurrentItem(BackpackManager.createMagnetUpgradeItem());
                return;
            }
            if (p.chests == 1 && p.other == 0) {
                e.setCurrentItem(BackpackManager.createStackUpgradeItem());
                return;
            }
            if (p.expBottles == 1 && p.other == 0) {
                e.setCurrentItem(BackpackManager.createXpUpgradeItem());
                return;
            }
        }

        // Module apply recipes (backpack + upgrade)
        if (p.backpack != null && p.other == 0 && p.slotUpgrade == null && p.ingredients() == 0 && p.moduleItems() == 1) {
            if (p.craftingUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                ItemStack out = BackpackManager.applyCraftingUpgrade(p.backpack);
                // A null result cancels the craft, so no item is produced and the grid is left
                // unchanged.
                if (out == null) e.setCancelled(true);
                else e.setCurrentItem(out);
                return;
            }
            if (p.magnetUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                ItemStack out = BackpackManager.applyMagnetUpgrade(p.backpack);
                if (out == null) e.setCancelled(true);
                else e.setCurrentItem(out);
                return;
            }
            if (p.stackUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                ItemStack out = BackpackManager.applyStackUpgrade(p.backpack);
                if (out == null) e.setCancelled(true);
                else e.setCurrentItem(out);
                return;
            }
            if (p.xpUpgrade != null && p.otherBackpacksOrUpgrades == 0) {
                ItemStack out = BackpackManager.applyXpUpgrade(p.backpack);
                if (out == null) e.setCancelled(true);
                else e.setCurrentItem(out);
                return;
            }
        }

        // Slot upgrade recipe
        if (p.backpack != null && p.slotUpgrade != null && p.other == 0 && p.otherBackpacksOrUpgrades == 0 && p.ingredients() == 0 && p.moduleItems() == 0) {
            ItemStack out = BackpackManager.upgrade(p.backpack);
            if (out == null) e.setCancelled(true);
            else e.setCurrentItem(out);
        }

        // everything else: leave normal
    }

    /**
     * Set the crafting result immediately using a clone, then set it again on the next tick.
     */
    private void setResultLate(CraftingInventory inv, ItemStack result) {
        // A null result clears the output slot at once and schedules nothing.
        if (result == null) {
            inv.setResult(null);
            return;
        }

        // Immediate preview
        inv.setResult(result.clone());

        // Late preview (next tick), only while the grid is still the one the result was made for
        ItemStack later = result.clone();
        // The grid is cloned stack by stack so later changes to the live stacks cannot alter this
        // snapshot. On the next tick, Arrays.equals compares the stacks element by element, and a
        // result built for an older grid is not shown once the grid has changed.
        ItemStack[] grid = Arrays.stream(inv.getMatrix()).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new);
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (Arrays.equals(grid, inv.getMatrix())) inv.setResult(later);
        });
    }

    /** Parsed view of the 3x3 matrix for different recipe shapes. */
    private static final class Parsed {
        /**
         * These hold the first backpack and the first stack of each upgrade kind in scan order. A
         * further backpack, or another stack of a kind already filled, only raises
         * otherBackpacksOrUpgrades.
         */
        ItemStack backpack;
        ItemStack slotUpgrade;
        ItemStack craftingUpgrade;
        ItemStack magnetUpgrade;
        ItemStack stackUpgrade;
        ItemStack xpUpgrade;
        /**
         * Counts are per slot, not per item amount: a stack of 5 hoppers in one slot counts as 1.
         */
        int craftingTables;
        int hoppers;
        int chests;
        int expBottles;
        int other;                 // any other ingredients
        int otherBackpacksOrUpgrades;   // extra backpacks/upgrades in the grid

        /** Slots holding a module ingredient (crafting table, hopper, chest, bottle). */
        int ingredients() { return craftingTables + hoppers + chests + expBottles; }

        /** Module upgrade kinds in the grid. */
        int moduleItems() {
            return (craftingUpgrade != null ? 1 : 0) + (magnetUpgrade != null ? 1 : 0) + (stackUpgrade != null ? 1 : 0) + (xpUpgrade != null ? 1 : 0);
        }

        /**
         * Backpack and upgrade checks run before the material switch. An item recognised as a
         * backpack or upgrade is therefore never counted as an ingredient, even if its material is
         * one of the four.
         */
        static Parsed parse(ItemStack[] matrix) {
            Parsed p = new Parsed();
            // A null matrix returns empty counts, which match none of the three recipe shapes.
            if (matrix == null) return p;

            for (ItemStack it : matrix) {
                if (it == null || it.getType().isAir()) continue;

                if (BackpackManager.isBackpack(it)) {
                    if (p.backpack == null) p.backpack = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }

                if (BackpackManager.isUpgrade(it)) {
                    if (p.slotUpgrade == null) p.slotUpgrade = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }

                if (BackpackManager.isCraftingUpgrade(it)) {
                    if (p.craftingUpgrade == null) p.craftingUpgrade = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }
                if (BackpackManager.isMagnetUpgrade(it)) {
                    if (p.magnetUpgrade == null) p.magnetUpgrade = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }
                if (BackpackManager.isStackUpgrade(it)) {
                    if (p.stackUpgrade == null) p.stackUpgrade = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }
                if (BackpackManager.isXpUpgrade(it)) {
                    if (p.xpUpgrade == null) p.xpUpgrade = it;
                    else p.otherBackpacksOrUpgrades++;
                    continue;
                }

                switch (it.getType()) {
                    case CRAFTING_TABLE -> p.craftingTables++;
                    case HOPPER -> p.hoppers++;
                    case CHEST -> p.chests++;
                    case EXPERIENCE_BOTTLE -> p.expBottles++;
                    default -> p.other++;
                }
            }

            return p;
        }
    }
}
