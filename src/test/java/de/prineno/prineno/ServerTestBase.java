package de.prineno.prineno;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Each test runs on a new stand-in server that enabled the plug-in from plugin.yml, with one player. */
abstract class ServerTestBase {

    @TempDir
    File root;
    StandInServer server;
    Player player;
    final List<String> log = new ArrayList<>();
    /** Held here so that the logger, and the handler on it, are not collected. */
    private final Logger pluginLogger = Logger.getLogger("PrineNo");
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord r) { log.add(r.getMessage()); }

        @Override
        public void flush() {}

        @Override
        public void close() {}
    };

    @BeforeEach
    void enable() throws Exception {
        pluginLogger.addHandler(capture);
        restart(null);
    }

    @AfterEach
    void removeCapture() { pluginLogger.removeHandler(capture); }

    /** Enables the plug-in on a new server, with the given YAML as the data folder's config.yml. */
    void restart(String config) throws Exception {
        if (config != null) {
            File file = new File(root, "plugins/PrineNo/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        server = new StandInServer(root);
        server.enable();
        player = server.join();
    }

    static ItemStack backpack(int level) {
        ItemStack bp = BackpackManager.createBaseBackpack();
        for (int i = 0; i < level; i++) bp = BackpackManager.upgrade(bp);
        return bp;
    }

    /** Puts the item into the held slot and right-clicks with it; returns the open top inventory. */
    Inventory open(ItemStack item) {
        player.getInventory().setItem(0, item);
        server.use(player, EquipmentSlot.HAND);
        return player.getOpenInventory().getTopInventory();
    }

    void click(int raw, ClickType type) { server.click(player, raw, type, -1); }

    /** Lays the items into the open crafting grid from the cursor, slot 1 on, then runs a tick. */
    void place(ItemStack... grid) {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == null) continue;
            player.setItemOnCursor(grid[i]);
            click(i + 1, ClickType.LEFT);
        }
        server.tick();
    }

    static ItemStack[] stored(ItemStack backpack) {
        return BackpackSerializer.load(backpack, BackpackManager.getSlots(backpack));
    }

    /** Name and lore without colour codes. */
    static String text(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return (meta.getDisplayName() + " " + meta.getLore()).replaceAll("\u00A7.", "");
    }
}
