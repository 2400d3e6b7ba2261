/*
 * Static helpers for backpack items: a backpack is a clock whose persistent data holds a level,
 * plus optional module flags (crafting, magnet, stack, XP) and a stored XP total, and upgrade
 * items are clocks marked with their own keys. Item contents are read and written through
 * BackpackSerializer, while names, lore, icons, sounds, limits and custom model data come from the
 * plugin config on each call. Every method that changes a backpack's level, flags, XP or contents
 * ends by calling updateBackpackMeta, so the name and lore always match the stored state. open
 * builds either a plain GUI or a paged one with a navigation bar.
 */
package de.prineno.prineno.backpack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class BackpackManager {

    /**
     * Only static members are used, so instances are never created.
     */
    private BackpackManager() {}

    private static JavaPlugin plugin() {
        // Every config read passes through here, so BackpackKeys.init runs again on each call, not
        // only once at startup.
        JavaPlugin pl = JavaPlugin.getProvidingPlugin(BackpackManager.class);
        BackpackKeys.init(pl);
        return pl;
    }

    private static FileConfiguration cfg() {
        return plugin().getConfig();
    }

    /**
     * hand is OFF_HAND with slot -1 for the off hand; otherwise it is HAND and slot is an index
     * into the player's storage contents, which writeBackpackToPlayer uses to put the item back.
     */
    public record LocatedBackpack(ItemStack backpack, EquipmentSlot hand, int slot) {}

    // =========================
    //  Basic checks
    // =========================
    public static boolean isBackpack(ItemStack item) {
        // Material is checked before meta, so an upgrade item (also a clock) only counts as a
        // backpack if it carries the LEVEL key.
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.LEVEL, PersistentDataType.INTEGER);
    }

    public static boolean isUpgrade(ItemStack item) {
        // Each upgrade check works the same way: a clock plus its own integer key; the stored
        // value itself is never read.
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.UPGRADE, PersistentDataType.INTEGER);
    }

    public static boolean isCraftingUpgrade(ItemStack item) {
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.UPGRADE_CRAFTING, PersistentDataType.INTEGER);
    }

    public static boolean isMagnetUpgrade(ItemStack item) {
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.UPGRADE_MAGNET, PersistentDataType.INTEGER);
    }

    public static boolean isStackUpgrade(ItemStack item) {
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.UPGRADE_STACK, PersistentDataType.INTEGER);
    }

    public static boolean isXpUpgrade(ItemStack item) {
        if (item == null || item.getType() != Material.CLOCK) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(BackpackKeys.UPGRADE_XP, PersistentDataType.INTEGER);
    }

    public static boolean hasCrafting(ItemStack backpack) {
        // Module flags are checked only by the presence of their key; the stored value does not
        // matter.
        if (!isBackpack(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(BackpackKeys.CRAFTING_ENABLED, PersistentDataType.INTEGER);
    }

    public static boolean hasMagnet(ItemStack backpack) {
        if (!isBackpack(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(BackpackKeys.MAGNET_ENABLED, PersistentDataType.INTEGER);
    }

    public static boolean isMagnetActive(ItemStack backpack) {
        if (!hasMagnet(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;
        // A magnet backpack with no MAGNET_ACTIVE key counts as active because the default is 1.
        return meta.getPersistentDataContainer().getOrDefault(BackpackKeys.MAGNET_ACTIVE, PersistentDataType.INTEGER, 1) == 1;
    }

    public static boolean hasStack(ItemStack backpack) {
        if (!isBackpack(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(BackpackKeys.STACK_ENABLED, PersistentDataType.INTEGER);
    }

    public static boolean hasXp(ItemStack backpack) {
        if (!isBackpack(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(BackpackKeys.XP_ENABLED, PersistentDataType.INTEGER);
    }

    public static long getStoredXp(ItemStack backpack) {
        // Backpacks without the XP module always report 0, even if an XP_STORED value is present.
        if (!hasXp(backpack)) return 0L;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return 0L;
        return meta.getPersistentDataContainer().getOrDefault(BackpackKeys.XP_STORED, PersistentDataType.LONG, 0L);
    }

    // =========================
    //  Inventory capacity
    // =========================
    public static int getLevel(ItemStack item) {
        // There is no null check on item, and a stack without a LEVEL key reads as level 0, i.e.
        // one row of 9 slots.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        return meta.getPersistentDataContainer().getOrDefault(BackpackKeys.LEVEL, PersistentDataType.INTEGER, 0);
    }

    public static int getRows(ItemStack item) {
        return getLevel(item) + 1; // L1=2, L2=3, ...
    }

    public static int getSlots(ItemStack item) {
        // For example, level 2 gives 3 rows and 27 slots.
        return getRows(item) * 9;
    }

    public static int countUsedSlots(ItemStack backpack) {
        // Counts occupied slots, not item amounts: a slot holding 64 items and one holding 1 item
        // each add 1.
        int size = getSlots(backpack);
        ItemStack[] content = BackpackSerializer.load(backpack, size);
        int used = 0;
        for (ItemStack i : content) {
            if (i != null && !i.getType().isAir()) used++;
        }
        return used;
    }

    // =========================
    //  Open + UI
    // =========================
    public static Inventory open(Player player, EquipmentSlot hand, ItemStack item) {
        // The name and lore are refreshed first so the item shows current counts even if it was
        // changed elsewhere.
        updateBackpackMeta(item);

        int totalSlots = getSlots(item);
        String title = cfg().getString("backpack.gui-title", "&8Backpack (&e{slots}&8 Slots)");
        // With the default title and a level 2 backpack, {slots} becomes 27.
        title = replacePlaceholders(title, getLevel(item), getRows(item), totalSlots, countUsedSlots(item));
        title = color(title);

        // -1 marks an off-hand backpack; for the main hand the hotbar index is stored so the
        // holder can find the item again.
        int heldSlot = (hand == EquipmentSlot.OFF_HAND) ? -1 : player.getInventory().getHeldItemSlot();

        // Any installed module needs the navigation bar for its icon, so the paged layout is used
        // even for small backpacks; without modules, only capacity above one page forces paging.
        boolean needsNav = hasCrafting(item) || hasMagnet(item) || hasStack(item) || hasXp(item) || (totalSlots > BackpackPagedInventoryHolder.DATA_SLOTS_PER_PAGE);
        if (!needsNav) {
            // In the plain layout the GUI size equals the backpack's slot count, so it is always a
            // whole number of rows.
            Inventory inv = Bukkit.createInventory(new BackpackInventoryHolder(player.getUniqueId(), hand, heldSlot, item), totalSlots, title);
            inv.setContents(BackpackSerializer.load(item, totalSlots));
            return inv;
        }

        // paged inventory (nav bar + 45 slots)
        ItemStack[] all = BackpackSerializer.load(item, totalSlots);
        // The holder keeps the full contents array and draws the current page into the fixed-size
        // GUI via render.
        BackpackPagedInventoryHolder holder = new BackpackPagedInventoryHolder(player.getUniqueId(), hand, heldSlot, item, totalSlots, all);
        Inventory inv = Bukkit.createInventory(holder, BackpackPagedInventoryHolder.GUI_SIZE, title);
        holder.render(inv);
        return inv;
    }

    // =========================
    //  Items
    // =========================
    public static ItemStack createBaseBackpack() {
        // The base backpack starts at level 0, so it has one row until upgraded.
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        m.getPersistentDataContainer().set(BackpackKeys.LEVEL, PersistentDataType.INTEGER, 0);
        i.setItemMeta(m);
        // Name and lore come only from updateBackpackMeta, which reads the level-based config
        // entries.
        updateBackpackMeta(i);
        return i;
    }

    public static ItemStack createUpgradeItem() {
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        // Each upgrade item follows the same steps: configured name, colored lore set only when
        // the list is not empty, marker key set to 1, and custom model data applied only when the
        // config holds a positive value.
        String name = cfg().getString("upgrade-item.name", "&bBackpack-Erweiterung");
        m.setDisplayName(color(name));

        List<String> loreCfg = cfg().getStringList("upgrade-item.lore");
        List<String> lore = new ArrayList<>();
        for (String s : loreCfg) lore.add(color(s));
        if (!lore.isEmpty()) m.setLore(lore);

        m.getPersistentDataContainer().set(BackpackKeys.UPGRADE, PersistentDataType.INTEGER, 1);

        Integer cmd = getIntOrNull("upgrade-item.custom_model_data");
        if (cmd != null) m.setCustomModelData(cmd);

        i.setItemMeta(m);
        return i;
    }

    public static ItemStack createCraftingUpgradeItem() {
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        String name = cfg().getString("crafting-upgrade-item.name", "&6Crafting-Upgrade");
        m.setDisplayName(color(name));

        List<String> loreCfg = cfg().getStringList("crafting-upgrade-item.lore");
        List<String> lore = new ArrayList<>();
        for (String s : loreCfg) lore.add(color(s));
        if (!lore.isEmpty()) m.setLore(lore);

        m.getPersistentDataContainer().set(BackpackKeys.UPGRADE_CRAFTING, PersistentDataType.INTEGER, 1);

        Integer cmd = getIntOrNull("crafting-upgrade-item.custom_model_data");
        if (cmd != null) m.setCustomModelData(cmd);

        i.setItemMeta(m);
        return i;
    }

    public static ItemStack createMagnetUpgradeItem() {
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        String name = cfg().getString("magnet-upgrade-item.name", "&bMagnet-Upgrade");
        m.setDisplayName(color(name));

        List<String> loreCfg = cfg().getStringList("magnet-upgrade-item.lore");
        List<String> lore = new ArrayList<>();
        for (String s : loreCfg) lore.add(color(s));
        if (!lore.isEmpty()) m.setLore(lore);

        m.getPersistentDataContainer().set(BackpackKeys.UPGRADE_MAGNET, PersistentDataType.INTEGER, 1);

        Integer cmd = getIntOrNull("magnet-upgrade-item.custom_model_data");
        if (cmd != null) m.setCustomModelData(cmd);

        i.setItemMeta(m);
        return i;
    }

    public static ItemStack createStackUpgradeItem() {
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        String name = cfg().getString("stack-upgrade-item.name", "&bStack-Upgrade");
        m.setDisplayName(color(name));

        List<String> loreCfg = cfg().getStringList("stack-upgrade-item.lore");
        List<String> lore = new ArrayList<>();
        for (String s : loreCfg) lore.add(color(s));
        if (!lore.isEmpty()) m.setLore(lore);

        m.getPersistentDataContainer().set(BackpackKeys.UPGRADE_STACK, PersistentDataType.INTEGER, 1);

        Integer cmd = getIntOrNull("stack-upgrade-item.custom_model_data");
        if (cmd != null) m.setCustomModelData(cmd);

        i.setItemMeta(m);
        return i;
    }

    public static ItemStack createXpUpgradeItem() {
        ItemStack i = new ItemStack(Material.CLOCK);
        ItemMeta m = i.getItemMeta();
        if (m == null) return i;

        String name = cfg().getString("xp-upgrade-item.name", "&aXP-Upgrade");
        m.setDisplayName(color(name));

        List<String> loreCfg = cfg().getStringList("xp-upgrade-item.lore");
        List<String> lore = new ArrayList<>();
        for (String s : loreCfg) lore.add(color(s));
        if (!lore.isEmpty()) m.setLore(lore);

        m.getPersistentDataContainer().set(BackpackKeys.UPGRADE_XP, PersistentDataType.INTEGER, 1);

        Integer cmd = getIntOrNull("xp-upgrade-item.custom_model_data");
        if (cmd != null) m.setCustomModelData(cmd);

        i.setItemMeta(m);
        return i;
    }

    // =========================
    //  Apply upgrades
    // =========================
    public static ItemStack applyCraftingUpgrade(ItemStack old) {
        // Returns null when the item is not a backpack, already has the module, or has no meta;
        // callers must treat null as "nothing applied".
        if (!isBackpack(old)) return null;
        if (hasCrafting(old)) return null;

        // Works on a clone, so the caller's stack stays unchanged until it swaps in the result.
        ItemStack neu = old.clone();
        ItemMeta m = neu.getItemMeta();
        if (m == null) return null;

        m.getPersistentDataContainer().set(BackpackKeys.CRAFTING_ENABLED, PersistentDataType.INTEGER, 1);
        neu.setItemMeta(m);

        updateBackpackMeta(neu);
        return neu;
    }

    public static ItemStack applyMagnetUpgrade(ItemStack old) {
        if (!isBackpack(old)) return null;
        if (hasMagnet(old)) return null;

        ItemStack neu = old.clone();
        ItemMeta m = neu.getItemMeta();
        if (m == null) return null;

        m.getPersistentDataContainer().set(BackpackKeys.MAGNET_ENABLED, PersistentDataType.INTEGER, 1);
        // A newly installed magnet starts switched on.
        m.getPersistentDataContainer().set(BackpackKeys.MAGNET_ACTIVE, PersistentDataType.INTEGER, 1);
        neu.setItemMeta(m);

        updateBackpackMeta(neu);
        return neu;
    }

    public static ItemStack applyStackUpgrade(ItemStack old) {
        if (!isBackpack(old)) return null;
        if (hasStack(old)) return null;

        ItemStack neu = old.clone();
        ItemMeta m = neu.getItemMeta();
        if (m == null) return null;

        m.getPersistentDataContainer().set(BackpackKeys.STACK_ENABLED, PersistentDataType.INTEGER, 1);
        neu.setItemMeta(m);

        updateBackpackMeta(neu);
        return neu;
    }

    public static ItemStack applyXpUpgrade(ItemStack old) {
        if (!isBackpack(old)) return null;
        if (hasXp(old)) return null;

        ItemStack neu = old.clone();
        ItemMeta m = neu.getItemMeta();
        if (m == null) return null;

        m.getPersistentDataContainer().set(BackpackKeys.XP_ENABLED, PersistentDataType.INTEGER, 1);
        // The XP counter starts at 0 when the module is installed.
        m.getPersistentDataContainer().set(BackpackKeys.XP_STORED, PersistentDataType.LONG, 0L);
        neu.setItemMeta(m);

        updateBackpackMeta(neu);
        return neu;
    }

    public static ItemStack upgrade(ItemStack old) {
        // There is no backpack check here; a non-backpack reads as level 0 and would gain a LEVEL
        // key on the clone.
        int level = getLevel(old);
        int max = cfg().getInt("backpack.max-level", 5);
        // With the default max of 5, a level 4 backpack becomes level 5 (6 rows, 54 slots), and a
        // level 5 one returns null.
        if (level >= max) return null;

        ItemStack neu = old.clone();
        ItemMeta m = neu.getItemMeta();
        if (m == null) return null;

        m.getPersistentDataContainer().set(BackpackKeys.LEVEL, PersistentDataType.INTEGER, level + 1);
        neu.setItemMeta(m);

        updateBackpackMeta(neu);
        return neu;
    }

    // =========================
    //  Magnet behavior
    // =========================
    public static boolean toggleMagnet(ItemStack backpack) {
        // Unlike the apply methods this changes the passed stack itself, and the return value is
        // the new state (true means on).
        if (!hasMagnet(backpack)) return false;
        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return false;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // A missing key reads as on, so the first toggle switches it off.
        int cur = pdc.getOrDefault(BackpackKeys.MAGNET_ACTIVE, PersistentDataType.INTEGER, 1);
        int next = (cur == 1) ? 0 : 1;

        pdc.set(BackpackKeys.MAGNET_ACTIVE, PersistentDataType.INTEGER, next);
        backpack.setItemMeta(meta);

        updateBackpackMeta(backpack);
        return next == 1;
    }

    public static LocatedBackpack findFirstMagnetBackpack(Player p) {
        if (p == null) return null;

        // Search order is off hand, then main hand, then storage slots in index order; the first
        // active magnet backpack wins.
        ItemStack off = p.getInventory().getItemInOffHand();
        if (isBackpack(off) && hasMagnet(off) && isMagnetActive(off)) return new LocatedBackpack(off, EquipmentSlot.OFF_HAND, -1);

        ItemStack main = p.getInventory().getItemInMainHand();
        // The held slot index is also a storage index, so write-back via setItem reaches the same
        // hotbar slot.
        if (isBackpack(main) && hasMagnet(main) && isMagnetActive(main)) return new LocatedBackpack(main, EquipmentSlot.HAND, p.getInventory().getHeldItemSlot());

        ItemStack[] contents = p.getInventory().getStorageContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            if (isBackpack(it) && hasMagnet(it) && isMagnetActive(it)) return new LocatedBackpack(it, EquipmentSlot.HAND, i);
        }
        return null;
    }

    public static LocatedBackpack findFirstXpBackpack(Player p) {
        if (p == null) return null;

        ItemStack off = p.getInventory().getItemInOffHand();
        // Same search order as the magnet lookup, but any backpack with the XP module qualifies;
        // there is no on/off state.
        if (isBackpack(off) && hasXp(off)) return new LocatedBackpack(off, EquipmentSlot.OFF_HAND, -1);

        ItemStack main = p.getInventory().getItemInMainHand();
        if (isBackpack(main) && hasXp(main)) return new LocatedBackpack(main, EquipmentSlot.HAND, p.getInventory().getHeldItemSlot());

        ItemStack[] contents = p.getInventory().getStorageContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            if (isBackpack(it) && hasXp(it)) return new LocatedBackpack(it, EquipmentSlot.HAND, i);
        }
        return null;
    }

    // =========================
    //  Player contents write-back
    // =========================
    public static void writeBackpackToPlayer(Player p, LocatedBackpack located) {
        if (p == null || located == null || located.backpack() == null) return;
        // Writes the very stack stored in the record, e.g. after it was changed in place.
        writeBackpackToPlayer(p, located, located.backpack());
    }

    public static void writeBackpackToPlayer(Player p, LocatedBackpack located, ItemStack backpack) {
        if (p == null || located == null || backpack == null) return;

        // The off hand has no storage index, so it is written directly.
        if (located.hand() == EquipmentSlot.OFF_HAND) {
            p.getInventory().setItemInOffHand(backpack);
            return;
        }

        int slot = located.slot();
        // Out-of-range or negative indexes are ignored, so a stale location writes nothing.
        if (slot >= 0 && slot < p.getInventory().getStorageContents().length) {
            p.getInventory().setItem(slot, backpack);
        }
    }

    // =========================
    //  Inserting into backpack
    // =========================
    public static int tryInsertIntoBackpack(ItemStack backpack, ItemStack item) {
        // Returns how many items could not be stored; a non-backpack rejects the full amount and
        // air counts as fully stored.
        if (!isBackpack(backpack)) return item.getAmount();
        if (item == null || item.getType().isAir()) return 0;

        int size = getSlots(backpack);
        ItemStack[] content = BackpackSerializer.load(backpack, size);

        int original = item.getAmount();
        int remaining = original;

        // 1) fill existing
        for (int i = 0; i < content.length && remaining > 0; i++) {
            ItemStack slot = content[i];
            if (slot == null || slot.getType().isAir()) continue;
            if (!slot.isSimilar(item)) continue;

            int max = slot.getMaxStackSize();
            if (slot.getAmount() >= max) continue;

            int canAdd = max - slot.getAmount();
            int add = Math.min(canAdd, remaining);
            slot.setAmount(slot.getAmount() + add);
            remaining -= add;
        }

        // 2) fill empty
        for (int i = 0; i < content.length && remaining > 0; i++) {
            if (content[i] != null && !content[i].getType().isAir()) continue;

            ItemStack copy = item.clone();
            int max = copy.getMaxStackSize();
            int put = Math.min(max, remaining);
            copy.setAmount(put);
            content[i] = copy;
            remaining -= put;
        }

        // When nothing fit, the backpack is not saved or relabeled at all.
        if (remaining >= original) return remaining; // nothing inserted

        // Saving comes before updateBackpackMeta because the used-slot count in the lore is read
        // back from the saved contents.
        content = compactForSaveIfEnabled(backpack, content);
        BackpackSerializer.save(backpack, content);
        updateBackpackMeta(backpack);
        return remaining;
    }

    // =========================
    //  Auto-stack
    // =========================
    public static ItemStack[] compactForSaveIfEnabled(ItemStack backpack, ItemStack[] content) {
        // Without the stack module the array is returned as is; with it, a new compacted array of
        // the same length is returned.
        if (content == null) return null;
        if (!hasStack(backpack)) return content;
        return compactStacks(content);
    }

    /**
     * Similar stacks are merged in order of first appearance and all empty slots move to the end;
     * the result is padded with nulls to the input length.
     */
    private static ItemStack[] compactStacks(ItemStack[] content) {
        // merge ONLY similar items and keep original slot count.
        List<ItemStack> out = new ArrayList<>();

        for (ItemStack in : content) {
            if (in == null || in.getType().isAir()) continue;

            // The limit is the incoming item's max stack size, applied to matching stacks already
            // in the output.
            int max = in.getMaxStackSize();
            int remaining = in.getAmount();
            if (remaining <= 0) continue;

            // Example with max 64 and slots [A×40, B×10, A×40]: the second A fills the first A
            // stack by 24 with 16 left, the next pass finds no room so a new A×16 is added, giving
            // [A×64, B×10, A×16, null, …].
            while (remaining > 0) {
                boolean merged = false;
                for (ItemStack ex : out) {
                    if (ex == null || ex.getType().isAir()) continue;
                    if (!ex.isSimilar(in)) continue;
                    if (ex.getAmount() >= max) continue;

                    int canAdd = max - ex.getAmount();
                    int add = Math.min(canAdd, remaining);
                    ex.setAmount(ex.getAmount() + add);
                    remaining -= add;
                    merged = true;
                    if (remaining <= 0) break;
                }

                // A pass that merged nothing means every similar stack is full, so a new stack of
                // at most max items is started; this also ends the loop.
                if (!merged) {
                    ItemStack ns = in.clone();
                    int add = Math.min(max, remaining);
                    ns.setAmount(add);
                    out.add(ns);
                    remaining -= add;
                }
            }
        }

        ItemStack[] result = new ItemStack[content.length];
        int idx = 0;
        for (ItemStack s : out) {
            // Items beyond the original slot count are not written into the result.
            if (idx >= result.length) break;
            result[idx++] = s;
        }
        return result;
    }

    // =========================
    //  XP bank
    // =========================
    public static long depositXp(ItemStack backpack, int exp) {
        // Returns the XP actually stored, which can be less than exp when a cap is set.
        if (!hasXp(backpack)) return 0;
        if (exp <= 0) return 0;

        // A value of 0 or less means no cap.
        long maxStored = cfg().getLong("xp.max-stored", 0);

        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return 0;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        long cur = pdc.getOrDefault(BackpackKeys.XP_STORED, PersistentDataType.LONG, 0L);

        long canAdd = exp;
        if (maxStored > 0) {
            // Example: cap 1000, stored 950, deposit 100 gives free 50, so 50 is stored and
            // returned; a full bank returns 0 and leaves the item unchanged.
            long free = Math.max(0, maxStored - cur);
            canAdd = Math.min(canAdd, free);
        }
        if (canAdd <= 0) return 0;

        pdc.set(BackpackKeys.XP_STORED, PersistentDataType.LONG, cur + canAdd);
        // The passed stack is changed in place, not a clone.
        backpack.setItemMeta(meta);

        updateBackpackMeta(backpack);
        return canAdd;
    }

    public static long withdrawXp(ItemStack backpack, long amount) {
        if (!hasXp(backpack)) return 0;
        if (amount <= 0) return 0;

        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return 0;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        long cur = pdc.getOrDefault(BackpackKeys.XP_STORED, PersistentDataType.LONG, 0L);
        if (cur <= 0) return 0;

        // Example: 30 stored and 100 requested takes 30 and leaves 0; the caller grants only the
        // returned amount.
        long take = Math.min(cur, amount);
        pdc.set(BackpackKeys.XP_STORED, PersistentDataType.LONG, cur - take);
        backpack.setItemMeta(meta);

        updateBackpackMeta(backpack);
        return take;
    }

    // =========================
    //  GUI icons
    // =========================
    public static ItemStack createMagnetIcon(ItemStack backpack) {
        boolean on = isMagnetActive(backpack);
        // Icons reuse the custom model data of the matching upgrade item, so they match that
        // item's look when it is configured.
        return createUiIcon(getIntOrNull("magnet-upgrade-item.custom_model_data"),
                Material.HOPPER,
                "&bMagnet",
                List.of(
                        "&7Status: " + (on ? "&aAN" : "&cAUS"),
                        "&7Shift+Rechtsklick: " + (on ? "&cAusschalten" : "&aEinschalten")
                ));
    }

    public static ItemStack createStackIcon(ItemStack backpack) {
        return createUiIcon(getIntOrNull("stack-upgrade-item.custom_model_data"),
                Material.CHEST,
                "&bStack",
                List.of(
                        "&7Auto-Stack: &aInstalliert",
                        "&7Beim Schließen wird kompakt gespeichert"
                ));
    }

    public static ItemStack createXpBankIcon(ItemStack backpack) {
        long xp = getStoredXp(backpack);
        // These use the same keys and defaults as getXpWithdrawLeft and getXpWithdrawRight, so the
        // lore shows the amounts actually withdrawn.
        long left = cfg().getLong("xp.withdraw-left", 10);
        long right = cfg().getLong("xp.withdraw-right", 100);

        return createUiIcon(getIntOrNull("xp-upgrade-item.custom_model_data"),
                Material.EXPERIENCE_BOTTLE,
                cfg().getString("xp.icon.name", "&aXP-Bank"),
                List.of(
                        cfg().getString("xp.icon.lore-line1", "&7Gespeichert: &e{xp} XP").replace("{xp}", String.valueOf(xp)),
                        cfg().getString("xp.icon.lore-line2", "&7Linksklick: &a+{left} XP").replace("{left}", String.valueOf(left)),
                        cfg().getString("xp.icon.lore-line3", "&7Rechtsklick: &a+{right} XP").replace("{right}", String.valueOf(right)),
                        cfg().getString("xp.icon.lore-line4", "&7Shift+Rechtsklick: &aAlles")
                ));
    }

    private static ItemStack createUiIcon(Integer customModelData, Material fallbackMat, String name, List<String> loreLines) {
        // With custom model data the icon is a bundle carrying that model; otherwise the given
        // fallback material is used without a model.
        ItemStack it = new ItemStack(customModelData != null ? Material.BUNDLE : fallbackMat);
        ItemMeta meta = it.getItemMeta();
        if (meta == null) return it;

        meta.setDisplayName(color(name));
        List<String> lore = new ArrayList<>();
        for (String s : loreLines) lore.add(color(s));
        if (!lore.isEmpty()) meta.setLore(lore);

        if (customModelData != null) {
            meta.setCustomModelData(customModelData);
        }

        it.setItemMeta(meta);
        return it;
    }

    // =========================
    //  Meta/Lore update
    // =========================
    public static void updateBackpackMeta(ItemStack backpack) {
        // Both the name and the lore are rebuilt from scratch; non-backpacks are left untouched.
        if (!isBackpack(backpack)) return;

        int level = getLevel(backpack);
        int rows = getRows(backpack);
        int slots = getSlots(backpack);
        // Reads the serialized contents, so this must run after contents are saved to show the
        // right count.
        int used = countUsedSlots(backpack);

        ItemMeta meta = backpack.getItemMeta();
        if (meta == null) return;

        // The name comes from a per-level config entry, e.g. backpack.level-names.2 for level 2.
        String name = cfg().getString("backpack.level-names." + level, "&fBackpack");
        name = replacePlaceholders(name, level, rows, slots, used);
        meta.setDisplayName(color(name));

        List<String> lore = new ArrayList<>();

        // Each lore line is optional and added only when its config entry is non-empty.
        String loreRows = cfg().getString("backpack.lore.rows", "");
        if (!loreRows.isEmpty()) lore.add(color(replacePlaceholders(loreRows, level, rows, slots, used)));

        String loreSlots = cfg().getString("backpack.lore.slots", "");
        if (!loreSlots.isEmpty()) lore.add(color(replacePlaceholders(loreSlots, level, rows, slots, used)));

        String loreUsed = cfg().getString("backpack.lore.used", "");
        if (!loreUsed.isEmpty()) lore.add(color(replacePlaceholders(loreUsed, level, rows, slots, used)));

        // module indicators
        if (hasCrafting(backpack)) lore.add(color("&7Crafting: &aInstalliert"));
        if (hasMagnet(backpack)) lore.add(color("&7Magnet: " + (isMagnetActive(backpack) ? "&aAN" : "&cAUS")));
        if (hasStack(backpack)) lore.add(color("&7Stack: &aInstalliert"));
        if (hasXp(backpack)) lore.add(color("&7XP: &e" + getStoredXp(backpack) + " XP"));

        // If no lore line is produced, any lore already on the item is kept.
        if (!lore.isEmpty()) meta.setLore(lore);

        Integer cmd = getIntOrNull("backpack.custom_model_data_by_level." + level);
        // Without a positive value for this level, the model data already on the item stays as it
        // was.
        if (cmd != null) meta.setCustomModelData(cmd);

        backpack.setItemMeta(meta);
    }

    // =========================
    //  Filters
    // =========================
    public static boolean isItemBlocked(ItemStack item) {
        if (item == null) return false;

        // Each filter is on unless the config turns it off; the first matching rule blocks the
        // item.
        if (cfg().getBoolean("filters.deny-backpack", true) && isBackpack(item)) return true;
        if (cfg().getBoolean("filters.deny-upgrade", true) && isUpgrade(item)) return true;
        if (cfg().getBoolean("filters.deny-crafting-upgrade", true) && isCraftingUpgrade(item)) return true;
        if (cfg().getBoolean("filters.deny-magnet-upgrade", true) && isMagnetUpgrade(item)) return true;
        if (cfg().getBoolean("filters.deny-stack-upgrade", true) && isStackUpgrade(item)) return true;
        if (cfg().getBoolean("filters.deny-xp-upgrade", true) && isXpUpgrade(item)) return true;
        // The suffix match covers every colored shulker box as well as the plain one.
        if (cfg().getBoolean("filters.deny-shulker-boxes", true) && item.getType().name().endsWith("SHULKER_BOX")) return true;

        return false;
    }

    // =========================
    //  Sounds (from config)
    // =========================
    public static Sound getSoundDeposit() { return readSound("xp.sound-deposit", Sound.ENTITY_EXPERIENCE_ORB_PICKUP); }
    /**
     * Each sound getter reads a config name and falls back to the fixed default shown.
     */
    public static Sound getSoundWithdraw() { return readSound("xp.sound-withdraw", Sound.ENTITY_PLAYER_LEVELUP); }
    public static Sound getSoundDeny() { return readSound("xp.sound-deny", Sound.BLOCK_NOTE_BLOCK_BASS); }

    public static Sound getMagnetSoundOn() { return readSound("magnet.sound-on", Sound.BLOCK_NOTE_BLOCK_PLING); }
    public static Sound getMagnetSoundOff() { return readSound("magnet.sound-off", Sound.BLOCK_NOTE_BLOCK_BASS); }
    public static Sound getMagnetSoundDeny() { return readSound("magnet.sound-deny", Sound.BLOCK_NOTE_BLOCK_BASS); }

    private static Sound readSound(String path, Sound fallback) {
        String raw = cfg().getString(path, "");
        // A missing or blank entry uses the fallback without trying to parse it.
        if (raw == null || raw.isBlank()) return fallback;
        try {
            // Names are trimmed and upper-cased, so " entity_player_levelup " resolves to
            // ENTITY_PLAYER_LEVELUP; unknown names fall back.
            return Sound.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    // =========================
    //  Helpers
    // =========================
    private static Integer getIntOrNull(String path) {
        // Missing paths, zero and negative values all give null, so custom model data 0 is never
        // applied.
        if (!cfg().contains(path)) return null;
        int v = cfg().getInt(path);
        return v > 0 ? v : null;
    }

    private static String replacePlaceholders(String s, int level, int rows, int slots, int used) {
        // Placeholders not in the string are left alone; for level 1 the values are rows 2, slots
        // 18.
        return s
                .replace("{level}", String.valueOf(level))
                .replace("{rows}", String.valueOf(rows))
                .replace("{slots}", String.valueOf(slots))
                .replace("{used}", String.valueOf(used));
    }

    private static String color(String s) {
        // Turns '&' color codes from the config into the legacy color format the client displays.
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Shared with createXpBankIcon's lore so the shown amounts match the configured withdraw
     * amounts.
     */
    public static long getXpWithdrawLeft() { return cfg().getLong("xp.withdraw-left", 10); }
    public static long getXpWithdrawRight() { return cfg().getLong("xp.withdraw-right", 100); }
}
