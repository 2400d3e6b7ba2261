// Stand-in (stubs/) for Bukkit's HumanEntity: inventory, cursor and the open view of a player.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity implements LivingEntity, InventoryHolder {

    private final UUID id = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory(this);
    /** The player's own inventory view, with its 2x2 crafting grid. */
    private final InventoryView own = new InventoryView(new CraftingInventory(this, 5), inventory, this);
    private InventoryView view = own;
    private ItemStack cursor;
    /** What the player was told: chat lines and sounds, for the stand-in's console and tests. */
    protected final List<String> heard = new ArrayList<>();

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return new Location(); }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() { return view; }

    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public void sendMessage(String message) { heard.add("[chat] " + message); }

    /** The chat lines and sounds the player got, oldest first (stand-in only). */
    public List<String> heard() { return heard; }

    public InventoryView openInventory(Inventory inv) {
        if (view != own) closeInventory();
        view = new InventoryView(inv, inventory, this);
        return view;
    }

    public InventoryView openWorkbench(Location location, boolean force) {
        return openInventory(new CraftingInventory(null, 10));
    }

    /** Fires InventoryCloseEvent; the cursor and a crafting grid's items go back into the inventory. */
    public void closeInventory() {
        InventoryView closing = view;
        if (closing != own) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        view = own;
        if (closing.getTopInventory() instanceof CraftingInventory grid) {
            for (ItemStack it : grid.getMatrix()) if (it != null) inventory.addItem(it);
            grid.setContents(new ItemStack[grid.getSize()]);
        }
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }
}
