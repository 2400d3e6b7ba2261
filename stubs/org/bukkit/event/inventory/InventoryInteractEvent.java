// Stand-in (stubs/) for Bukkit's InventoryInteractEvent: a cancellable player action in a view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {

    private boolean cancelled;

    public InventoryInteractEvent(InventoryView view) { super(view); }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    @Override
    public boolean isCancelled() { return cancelled; }

    /**
     * Bukkit maps this onto Result DENY or ALLOW; here it is a flag.
     */
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
