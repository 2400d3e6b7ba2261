/*
 * Checks at startup whether both the ProgressionAPI item identity service and custom item service
 * are available, then logs an info line if both are found and a warning if either is missing. init
 * only reports the result and keeps no reference to either service. Any Throwable from the lookup,
 * including linkage errors, is caught and logged as a warning so that it does not propagate.
 */
package de.prineno.prineno.hook;

import de.progression.progressionapi.item.CustomItemService;
import de.progression.progressionapi.item.CustomItemServices;
import de.progression.progressionapi.item.ItemIdentityService;
import de.progression.progressionapi.item.ItemIdentityServices;

import org.bukkit.plugin.java.JavaPlugin;

public final class ProgressionApiBridge {

    private ProgressionApiBridge() {}

    public static void init(JavaPlugin plugin) {
        try {
            ItemIdentityService ids = ItemIdentityServices.get().orElse(null);
            CustomItemService cis = CustomItemServices.get().orElse(null);
            if (ids != null && cis != null) {
                plugin.getLogger().info("ProgressionAPI bridge active.");
            } else {
                plugin.getLogger().warning("ProgressionAPI: Services not found (ItemIdentityService/CustomItemService).");
            }
        } catch (Throwable t) {
            // Only the exception's simple class name and message are logged, not the stack trace.
            plugin.getLogger().warning("ProgressionAPI bridge failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }
}
