// Stand-in (stubs/) for a Bukkit server, the plug-in's host: it loads the plug-in from plugin.yml,
// makes players, holds recipes, services and scheduled tasks, and turns player actions into the
// events a server fires, with the plain vanilla outcome where no listener cancels them.
package standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ServicesManager {

    private record Handler(EventPriority priority, boolean ignoreCancelled, Listener listener, Method method) {}

    private final File root;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private JavaPlugin plugin;

    /** The plug-in's data folder will be plugins/&lt;name&gt; under root. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    // ------------------------------------------------------------
    // Host: plug-in, players, ticks
    // ------------------------------------------------------------

    /** Reads plugin.yml from the class path, creates its main class, gives it its data folder and enables it. */
    public JavaPlugin enable() throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        // Unlike Bukkit's loader, this host has no onLoad step: the plug-in goes straight from
        // construction and init to onEnable.
        plugin.onEnable();
        return plugin;
    }

    /** As at shutdown, the plug-in is disabled while players' views are still open. */
    public void disable() { plugin.onDisable(); }

    /**
     * Unlike a real server, no PlayerJoinEvent fires here, so listeners never see this player
     * arrive before its first action.
     */
    public Player join() { return new Player(); }

    /** One tick: runs the tasks scheduled before it. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }

    // ------------------------------------------------------------
    // Server, scheduler, services
    // ------------------------------------------------------------

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public ServicesManager getServicesManager() { return this; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(owner, size, title); }

    @Override
    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }

    @Override
    public Iterator<Recipe> recipeIterator() { return recipes.iterator(); }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The owner is ignored. Bukkit throws IllegalPluginAccessException when a disabled plug-in
        // schedules a task, and its handle can cancel the task; this empty handle cannot.
        tasks.add(task);
        return new BukkitTask() {};
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin owner, ServicePriority priority) { services.put(service, provider); }

    @Override
    public <T> T load(Class<T> service) { return service.cast(services.get(service)); }

    // ------------------------------------------------------------
    // Events
    // ------------------------------------------------------------

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found, so a non-public @EventHandler is skipped here, though
        // Bukkit also scans the listener's declared methods. The owner is also ignored, and
        // Bukkit's failure for an event class that has no static getHandlerList is absent.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(h.priority(), h.ignoreCancelled(), listener, m));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs the handlers for the event's class and its superclasses, LOWEST to MONITOR; one that throws is logged. */
    @Override
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                String what = event.getClass().getSimpleName() + " to " + h.listener().getClass().getSimpleName();
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass " + what, e instanceof InvocationTargetException t ? t.getCause() : e);
            }
        }
    }

    // ------------------------------------------------------------
    // What a player does
    // ------------------------------------------------------------

    /** A right-click into the air with the item in that hand. */
    public void use(Player p, EquipmentSlot hand) {
        PlayerInventory inv = p.getInventory();
        ItemStack item = hand == EquipmentSlot.OFF_HAND ? inv.getItemInOffHand() : inv.getItemInMainHand();
        callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, item, hand));
    }

    /** A click on a raw slot of the open view; a crafting result fires CraftItemEvent instead. */
    public void click(Player p, int raw, ClickType click, int hotbar) {
        InventoryView view = p.getOpenInventory();
        checkSlot(view, raw);
        if (click == ClickType.NUMBER_KEY && (hotbar < 0 || hotbar > 8)) throw new IllegalArgumentException("NUMBER_KEY needs a hotbar slot 0-8");
        if (view.getTopInventory() instanceof CraftingInventory grid && raw == 0) {
            CraftItemEvent e = new CraftItemEvent(grid.getRecipe(), view, click);
            callEvent(e);
            if (!e.isCancelled()) craft(p, grid);
        } else {
            InventoryClickEvent e = new InventoryClickEvent(view, raw, click, hotbar);
            callEvent(e);
            if (!e.isCancelled()) move(p, view, raw, click, hotbar);
        }
        prepare(view);
    }

    /** Spreads the cursor evenly over the raw slots that are empty or hold the same item, never a crafting result. */
    public void drag(Player p, int... raws) {
        InventoryView view = p.getOpenInventory();
        ItemStack cursor = p.getItemOnCursor();
        if (cursor == null) throw new IllegalArgumentException("nothing on the cursor");
        Set<Integer> slots = new LinkedHashSet<>();
        for (int raw : raws) {
            checkSlot(view, raw);
            boolean result = raw == 0 && view.getTopInventory() instanceof CraftingInventory;
            if (!result && (view.getItem(raw) == null || cursor.isSimilar(view.getItem(raw)))) slots.add(raw);
        }
        InventoryDragEvent e = new InventoryDragEvent(view, slots);
        callEvent(e);
        if (e.isCancelled() || slots.isEmpty()) return;
        int per = Math.max(1, cursor.getAmount() / slots.size());
        for (int raw : slots) {
            int have = view.getItem(raw) == null ? 0 : view.getItem(raw).getAmount();
            int put = Math.min(Math.min(per, cursor.getAmount()), cursor.getMaxStackSize() - have);
            if (put <= 0) continue;
            ItemStack placed = cursor.clone();
            placed.setAmount(have + put);
            view.setItem(raw, placed);
            cursor.setAmount(cursor.getAmount() - put);
        }
        p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
        prepare(view);
    }

    /** The player picks up a stack from the ground; returns the item, removed unless some stays there. */
    public Item pickup(Player p, ItemStack stack) {
        Item item = new Item(stack);
        EntityPickupItemEvent e = new EntityPickupItemEvent(p, item);
        callEvent(e);
        if (!e.isCancelled()) {
            ItemStack rest = p.getInventory().addItem(item.getItemStack()).get(0);
            if (rest == null) item.remove();
            else item.setItemStack(rest);
        }
        return item;
    }

    /** An experience orb: the player gets what the event leaves of it. */
    public void xp(Player p, int amount) {
        PlayerExpChangeEvent e = new PlayerExpChangeEvent(p, amount);
        callEvent(e);
        p.giveExp(e.getAmount());
    }

    /** Vanilla: the result goes to the cursor and one of each grid item is used up. */
    private static void craft(Player p, CraftingInventory grid) {
        ItemStack result = grid.getResult(), cursor = p.getItemOnCursor();
        if (result == null) return;
        if (cursor == null) p.setItemOnCursor(result);
        else if (cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) cursor.setAmount(cursor.getAmount() + result.getAmount());
        else return;
        for (int i = 1; i < grid.getSize(); i++) {
            if (grid.getItem(i) != null) grid.setItem(i, take(grid.getItem(i), 1));
        }
    }

    /** Vanilla moves between the slot, the cursor, the other inventory, the hotbar and the off hand. */
    private static void move(Player p, InventoryView view, int raw, ClickType click, int hotbar) {
        ItemStack cur = view.getItem(raw), cursor = p.getItemOnCursor();
        PlayerInventory inv = p.getInventory();
        switch (click) {
            case LEFT, RIGHT -> {
                if (click == ClickType.RIGHT && cursor == null && cur != null) {
                    ItemStack half = cur.clone();
                    half.setAmount((cur.getAmount() + 1) / 2);
                    p.setItemOnCursor(half);
                    view.setItem(raw, take(cur, half.getAmount()));
                } else if (click == ClickType.RIGHT && cursor != null && (cur == null || cur.isSimilar(cursor) && cur.getAmount() < cur.getMaxStackSize())) {
                    ItemStack placed = cursor.clone();
                    placed.setAmount(cur == null ? 1 : cur.getAmount() + 1);
                    view.setItem(raw, placed);
                    p.setItemOnCursor(take(cursor, 1));
                } else if (cur != null && cur.isSimilar(cursor)) {
                    int put = Math.min(cursor.getAmount(), Math.max(0, cur.getMaxStackSize() - cur.getAmount()));
                    cur.setAmount(cur.getAmount() + put);
                    p.setItemOnCursor(take(cursor, put));
                } else {
                    view.setItem(raw, cursor);
                    p.setItemOnCursor(cur);
                }
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                Inventory other = raw < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                if (cur != null && !(other instanceof CraftingInventory)) view.setItem(raw, other.addItem(cur).get(0));
            }
            case NUMBER_KEY -> {
                view.setItem(raw, inv.getItem(hotbar));
                inv.setItem(hotbar, cur);
            }
            case SWAP_OFFHAND -> {
                view.setItem(raw, inv.getItemInOffHand());
                inv.setItemInOffHand(cur);
            }
        }
    }

    /** After a change of a crafting grid: the matching recipe's result, then PrepareItemCraftEvent. */
    private void prepare(InventoryView view) {
        if (!(view.getTopInventory() instanceof CraftingInventory grid)) return;
        Recipe recipe = grid.getRecipe();
        grid.setResult(recipe == null ? null : recipe.getResult());
        callEvent(new PrepareItemCraftEvent(view));
    }

    private static void checkSlot(InventoryView view, int raw) {
        if (raw < 0 || raw >= view.countSlots()) throw new IllegalArgumentException("no slot " + raw + " in this view (0-" + (view.countSlots() - 1) + ")");
    }

    private static ItemStack take(ItemStack stack, int n) {
        stack.setAmount(stack.getAmount() - n);
        return stack.getAmount() > 0 ? stack : null;
    }
}
