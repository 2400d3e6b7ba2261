// Stand-in (stubs/): the console of the stand-in server, the plug-in's start. It enables the plug-in
// with its data folder at plugins/<name> under the working folder, makes one player and reads one
// command a line; after each it runs a tick and prints what the player learns, colour codes stripped.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private Console() {}

    public static void main(String[] args) throws Exception {
        run(new InputStreamReader(System.in), System.out, new File("."));
    }

    /** Runs the console until the end of input or stop, then disables the plug-in. */
    public static void run(Reader input, PrintStream out, File root) throws Exception {
        Logger log = Logger.getLogger("");
        for (Handler h : log.getHandlers()) log.removeHandler(h);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                out.println(strip("[" + r.getLoggerName() + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage()));
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });

        StandInServer server = new StandInServer(root);
        server.enable();
        Player p = server.join();
        BufferedReader in = new BufferedReader(input);
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            if (w[0].equals("stop")) break;
            out.println("> " + line.trim());
            try {
                command(server, p, w, out);
            } catch (IndexOutOfBoundsException e) {
                out.println("Error: " + w[0] + " needs more arguments");
            } catch (IllegalArgumentException e) {
                out.println("Error: " + e.getMessage());
            }
            // Exactly one tick runs per command line, however long the line took, unlike a server,
            // whose ticks run twenty times a second. A task scheduled while a command is handled
            // therefore runs before that command's messages are printed.
            server.tick();
            p.heard().forEach(s -> out.println(strip(s)));
            p.heard().clear();
        }
        server.disable();
    }

    private static void command(StandInServer server, Player p, String[] w, PrintStream out) {
        PlayerInventory inv = p.getInventory();
        switch (w[0]) {
            case "give" -> inv.addItem(new ItemStack(material(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1))
                    .values().forEach(rest -> out.println("no room for " + describe(rest)));
            case "hold" -> inv.setHeldItemSlot(Integer.parseInt(w[1]));
            case "sneak" -> {
                p.setSneaking(!p.isSneaking());
                out.println("sneaking: " + p.isSneaking());
            }
            case "use" -> server.use(p, w.length > 1 && w[1].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
            case "workbench" -> p.openWorkbench(p.getLocation(), true);
            case "click" -> server.click(p, Integer.parseInt(w[1]),
                    w.length > 2 ? ClickType.valueOf(w[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT,
                    w.length > 3 ? Integer.parseInt(w[3]) : -1);
            case "drag" -> server.drag(p, Arrays.stream(w, 1, w.length).mapToInt(Integer::parseInt).toArray());
            case "close" -> p.closeInventory();
            case "pickup" -> {
                Item item = server.pickup(p, new ItemStack(material(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
                if (!item.isDead()) out.println("left on the ground: " + describe(item.getItemStack()));
            }
            case "xp" -> server.xp(p, Integer.parseInt(w[1]));
            case "show" -> show(p, out);
            default -> throw new IllegalArgumentException("unknown command: " + w[0]);
        }
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown material: " + name);
        }
    }

    private static void show(Player p, PrintStream out) {
        InventoryView view = p.getOpenInventory();
        out.println(strip("view: " + view.getTitle() + " (raw 0-" + (view.getTopInventory().getSize() - 1) + ")"));
        list(view.getTopInventory(), 0, out);
        out.println("inventory (raw " + view.getTopInventory().getSize() + "+, hotbar first):");
        list(p.getInventory(), view.getTopInventory().getSize(), out);
        out.println(strip("off hand: " + describe(p.getInventory().getItemInOffHand())));
        out.println(strip("cursor: " + describe(p.getItemOnCursor())));
        out.println("held slot: " + p.getInventory().getHeldItemSlot() + ", experience: " + p.getTotalExperience());
    }

    /** One line a slot, or a run of slots holding the same. */
    private static void list(Inventory inv, int rawBase, PrintStream out) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack it = inv.getItem(i);
            if (it == null) continue;
            int j = i;
            while (j + 1 < inv.getSize() && it.isSimilar(inv.getItem(j + 1)) && inv.getItem(j + 1).getAmount() == it.getAmount()) j++;
            out.println(strip("  " + (rawBase + i) + (j > i ? "-" + (rawBase + j) : "") + ": " + describe(it)));
            i = j;
        }
    }

    private static String describe(ItemStack it) {
        if (it == null) return "-";
        ItemMeta meta = it.getItemMeta();
        String name = meta == null || meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"";
        List<String> lore = meta == null ? null : meta.getLore();
        return it.getType() + " x" + it.getAmount() + name + (lore == null ? "" : " " + lore);
    }

    private static String strip(String s) {
        return s.replaceAll("\u00A7[0-9a-fk-or]", "");
    }
}
