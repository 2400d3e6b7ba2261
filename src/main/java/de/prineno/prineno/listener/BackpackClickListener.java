/*
 * Guards clicks in backpack views and runs the control row of the paged view. A click passes
 * through up to three independent branches. The paged-view branch handles shift-storing, locked
 * slots, the crafting, paging, magnet and XP-bank buttons, and blocked-item and self-insertion
 * checks. The insert branch puts the cursor stack into a backpack item that is right-clicked
 * anywhere except a single-page backpack view. The single-page branch blocks blocked items and
 * stops the open backpack from moving by cursor, hotbar key or offhand swap. State lives in the
 * holder and the backpack ItemStack, and each change is followed by a meta update and a write back
 * to the player's hand or slot.
 */
package de.prineno.prineno.listener;

import de.prineno.prineno.backpack.BackpackInventoryHolder;
import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackPagedInventoryHolder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BackpackClickListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The cursor and clicked item are read once here. Later branches compare against these
        // references, and the insert branch changes cursor and current in place before writing
        // them back.
        ItemStack cursor = e.getCursor();
        ItemStack current = e.getCurrentItem();
        Inventory top = e.getView().getTopInventory();
        InventoryHolder topHolder = top.getHolder();

        // Block placing / swapping a blocked item INTO the open backpack inventory via cursor.
        if (topHolder instanceof BackpackPagedInventoryHolder paged) {
            int raw = e.getRawSlot();
            // Raw slots number the top inventory first, so 0 to size-1 are the backpack view and
            // larger values are the player's inventory. Negative values, such as a click outside
            // the window, count as not in the top inventory.
            boolean clickInTop = raw >= 0 && raw < top.getSize();

            // Allow shift-click from player inventory into the backpack (normal storing), but block blocked items.
            if (e.isShiftClick() && !clickInTop) {
                if (BackpackManager.isItemBlocked(current)) {
                    e.getWhoClicked().sendMessage(ChatColor.RED + "Dieses Item kann nicht im Backpack gelagert werden.");
                    e.setCancelled(true);
                    return;
                }
                // The open backpack itself must not move into its own view.
                if (current != null && paged.getBackpack() != null && paged.getBackpack().isSimilar(current)) {
                    e.setCancelled(true);
                    return;
                }
                // Any other shift-click from below returns without cancelling, which skips the
                // later branches and leaves the move to the server.
                return;
            }

            // If clicking INSIDE the top inventory
            if (clickInTop) {
                // Locked data slots: block moving items OUT/IN completely
                if (paged.isLockedDataSlot(raw)) {
                    e.setCancelled(true);
                    return;
                }

                // From here we only operate on the bottom control-row (45-53)
                if (raw >= BackpackPagedInventoryHolder.DATA_SLOTS_PER_PAGE) {
                    e.setCancelled(true);

                    Player p = (Player) e.getWhoClicked();

                    // Crafting (47)
                    if (raw == BackpackPagedInventoryHolder.SLOT_CRAFT && BackpackManager.hasCrafting(paged.getBackpack())) {
                        // Right-click opens crafting table. Left-click does nothing.
                        if (e.getClick().isRightClick()) {
                            // The visible page is flushed into the holder first. The close and
                            // workbench open run on the next tick, outside the click event.
                            // closeInventory fires the close listener, which flushes again and
                            // saves all pages before the workbench appears.
                            paged.flushPage(top);
                            Bukkit.getScheduler().runTask(JavaPlugin.getProvidingPlugin(BackpackClickListener.class), () -> {
                                p.closeInventory();
                                p.openWorkbench(p.getLocation(), true);
                            });
                        }
                        return;
                    }

                    // Next page (53)
                    if (raw == BackpackPagedInventoryHolder.SLOT_NEXT && paged.hasNext()) {
                        // Flushing before the page changes stores edits under the old page index,
                        // and render then redraws the same Inventory for the new page. If hasNext
                        // is false, the click falls through to the final return and does nothing.
                        paged.flushPage(top);
                        paged.setPage(paged.getPage() + 1);
                        paged.render(top);
                        return;
                    }

                    // Prev page (45)
                    if (raw == BackpackPagedInventoryHolder.SLOT_BACK && paged.hasPrev()) {
                        paged.flushPage(top);
                        paged.setPage(paged.getPage() - 1);
                        paged.render(top);
                        return;
                    }

                    // Magnet toggle (51): shift+right-click OR (sneak + right-click)
                    if (raw == BackpackPagedInventoryHolder.SLOT_MAGNET && BackpackManager.hasMagnet(paged.getBackpack())) {
                        // Plain right-click while sneaking counts the same as shift-right. Any
                        // other click on an installed magnet slot only plays the deny sound.
                        boolean trigger = (e.getClick() == ClickType.SHIFT_RIGHT)
                                || (p.isSneaking() && e.getClick().isRightClick());
                        if (trigger) {
                            // toggleMagnet returns the new state, which picks the on or off sound.
                            // The meta update and writeBackpackToPlayer push the changed item back
                            // to the hand and slot the holder recorded, and the icon is redrawn to
                            // match.
                            boolean nowOn = BackpackManager.toggleMagnet(paged.getBackpack());
                            BackpackManager.updateBackpackMeta(paged.getBackpack());
                            BackpackManager.writeBackpackToPlayer(p, new BackpackManager.LocatedBackpack(paged.getBackpack(), paged.getHand(), paged.getHeldSlot()));
                            Sound s = nowOn ? BackpackManager.getMagnetSoundOn() : BackpackManager.getMagnetSoundOff();
                            p.playSound(p.getLocation(), s, 0.8f, 1.1f);
                            top.setItem(BackpackPagedInventoryHolder.SLOT_MAGNET, BackpackManager.createMagnetIcon(paged.getBackpack()));
                        } else {
                            // Feedback for wrong interaction
                            p.playSound(p.getLocation(), BackpackManager.getMagnetSoundDeny(), 0.6f, 0.8f);
                        }
                        return;
                    }

                    // XP bank withdraw (50)
                    if (raw == BackpackPagedInventoryHolder.SLOT_XP && BackpackManager.hasXp(paged.getBackpack())) {
                        long stored = BackpackManager.getStoredXp(paged.getBackpack());
                        // An empty bank is refused before any withdraw amount is chosen.
                        if (stored <= 0) {
                            p.playSound(p.getLocation(), BackpackManager.getSoundDeny(), 0.6f, 0.8f);
                            return;
                        }

                        long want;
                        // shift/sneak means "all"
                        if (e.getClick() == ClickType.SHIFT_RIGHT || (p.isSneaking() && e.getClick().isRightClick())) {
                            want = stored;
                        } else if (e.getClick().isRightClick()) {
                            want = BackpackManager.getXpWithdrawRight();
                        } else {
                            want = BackpackManager.getXpWithdrawLeft();
                        }

                        long withdrawn = BackpackManager.withdrawXp(paged.getBackpack(), want);
                        if (withdrawn <= 0) {
                            p.playSound(p.getLocation(), BackpackManager.getSoundDeny(), 0.6f, 0.8f);
                            return;
                        }

                        // Give the withdrawn XP to the player.
                        // We convert long -> int in chunks to avoid overflow.
                        long remaining = withdrawn;
                        // Example: 3000000000 withdrawn is given as 2147483647 and then 852516353,
                        // so no single int cast wraps negative.
                        while (remaining > 0) {
                            int chunk = (int) Math.min(Integer.MAX_VALUE, remaining);
                            p.giveExp(chunk);
                            remaining -= chunk;
                        }

                        // The meta update and write-back run only after a successful withdraw, so
                        // the stored total in the held item matches the XP given. The icon is then
                        // redrawn with the new total.
                        BackpackManager.updateBackpackMeta(paged.getBackpack());
                        BackpackManager.writeBackpackToPlayer(p, new BackpackManager.LocatedBackpack(paged.getBackpack(), paged.getHand(), paged.getHeldSlot()));
                        p.playSound(p.getLocation(), BackpackManager.getSoundWithdraw(), 0.8f, 1.2f);
                        top.setItem(BackpackPagedInventoryHolder.SLOT_XP, BackpackManager.createXpBankIcon(paged.getBackpack()));
                        return;
                    }

                    // Any other control slot: do nothing
                    return;
                }

                // Top inventory slots 0-44 allowed (except locked slots, handled above)
                // Prevent placing / swapping in a blocked item
                if (cursor != null && !cursor.getType().isAir() && BackpackManager.isItemBlocked(cursor)) {
                    e.getWhoClicked().sendMessage(ChatColor.RED + "Dieses Item kann nicht im Backpack gelagert werden.");
                    e.setCancelled(true);
                    return;
                }

                // Prevent putting the opened backpack inside itself
                ItemStack openBackpack = paged.getBackpack();
                if (cursor != null && openBackpack != null && openBackpack.isSimilar(cursor)) {
                    e.setCancelled(true);
                    return;
                }

                // Picking up or swapping out a stack similar to the open backpack is also refused,
                // so the backpack being edited cannot move from within its own view.
                if (current != null && openBackpack != null && openBackpack.isSimilar(current)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }


        // Right-clicking a backpack item with a non-empty cursor stores the cursor into that
        // backpack without opening it. This is skipped under a single-page backpack view, but it
        // can run under the paged view for clicks the paged branch did not end.
        if (e.getClick() == ClickType.RIGHT && BackpackManager.isBackpack(current)
                && cursor != null && !cursor.getType().isAir()
                && !(top.getHolder() instanceof BackpackInventoryHolder)) {

            if (BackpackManager.isItemBlocked(cursor)) {
                e.getWhoClicked().sendMessage(ChatColor.RED + "Dieses Item kann nicht im Backpack gelagert werden.");
                e.setCancelled(true);
                return;
            }

            int original = cursor.getAmount();
            // The result is the number of cursor items that did not fit. current is written back
            // with setCurrentItem after the call, so the slot holds the backpack stack that was
            // passed in.
            int remaining = BackpackManager.tryInsertIntoBackpack(current, cursor);

            // remaining >= original means nothing fit, for example 16 left of 16, so the click is
            // cancelled with a full message.
            if (remaining >= original) {
                e.getWhoClicked().sendMessage(ChatColor.RED + "Backpack voll");
                e.setCancelled(true);
                return;
            }

            e.setCurrentItem(current);

            // Example: with 64 on the cursor and 40 inserted, remaining is 24 and the cursor is
            // reduced to 24. If everything fit, the cursor is cleared.
            if (remaining <= 0) {
                e.setCursor(null);
            } else {
                cursor.setAmount(remaining);
                e.setCursor(cursor);
            }

            // Cancelling stops the server from also swapping the cursor and the clicked backpack
            // after these manual changes.
            e.setCancelled(true);
            return;
        }

        if (top.getHolder() instanceof BackpackInventoryHolder backpackHolder) {

            // Prevent placing a BLOCKED item into the opened backpack inventory, from the cursor or
            // by shift-click from the player inventory
            boolean clickInTop = e.getRawSlot() >= 0 && e.getRawSlot() < top.getSize();
            // The incoming item is the cursor for clicks inside the view, the clicked item for
            // shift-clicks from below, and nothing otherwise.
            ItemStack incoming = clickInTop ? cursor : (e.isShiftClick() ? current : null);
            if (incoming != null && !incoming.getType().isAir() && BackpackManager.isItemBlocked(incoming)) {
                e.getWhoClicked().sendMessage(ChatColor.RED + "Dieses Item kann nicht im Backpack gelagert werden.");
                e.setCancelled(true);
                return;
            }

            ItemStack openBackpack = backpackHolder.getBackpack();

            if (openBackpack != null) {
                // Prevent swapping in/out items identical to the opened backpack via hotbar number key
                if (e.getClick() == ClickType.NUMBER_KEY) {
                    // getHotbarButton gives 0 to 8 for number keys, and the range check skips any
                    // other value such as -1.
                    int btn = e.getHotbarButton();
                    if (btn >= 0 && btn <= 8) {
                        ItemStack hotbar = e.getWhoClicked().getInventory().getItem(btn);
                        if (hotbar != null && openBackpack.isSimilar(hotbar)) {
                            e.setCancelled(true);
                            return;
                        }
                    }
                }

                if (e.getClick() == ClickType.SWAP_OFFHAND) {
                    ItemStack off = e.getWhoClicked().getInventory().getItemInOffHand();
                    if (off != null && openBackpack.isSimilar(off)) {
                        e.setCancelled(true);
                        return;
                    }
                }
            }

            // These two checks apply to every click type in a single-page view, in either
            // inventory.
            if (cursor != null && openBackpack != null && openBackpack.isSimilar(cursor)) {
                e.setCancelled(true);
                return;
            }

            if (current != null && openBackpack != null && openBackpack.isSimilar(current)) {
                e.setCancelled(true);
                return;
            }
        }
    }
}
