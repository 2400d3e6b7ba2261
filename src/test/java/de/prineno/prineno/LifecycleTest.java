/*
 * Checks start-up and shutdown lines from the plug-in's logger, and checks that the ProgressionAPI
 * bridge starts only when both services are registered before enabling.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import de.progression.progressionapi.item.CustomItemService;
import de.progression.progressionapi.item.ItemIdentityService;

import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class LifecycleTest extends ServerTestBase {

    @Test
    void enablesFromPluginYmlWritesConfigAndLogsDisable() {
        assertTrue(log.contains("PrineNo enabled."));
        assertTrue(new File(root, "plugins/PrineNo/config.yml").isFile());

        // Disabling must log its line last.
        server.disable();
        assertEquals("PrineNo disabled.", log.get(log.size() - 1));
    }

    @Test
    void progressionBridgeIsActiveOnlyWithBothServices() throws Exception {
        String missing = "ProgressionAPI: Services not found (ItemIdentityService/CustomItemService).";
        assertTrue(log.contains(missing));

        // Each case builds a new server, registers its services, clears the log and enables, so
        // only that start's lines count; one service alone still logs the warning, and both
        // services give the bridge message.
        server = new StandInServer(root);
        server.register(ItemIdentityService.class, new ItemIdentityService() {}, null, ServicePriority.Normal);
        log.clear();
        server.enable();
        assertTrue(log.contains(missing));

        server = new StandInServer(root);
        server.register(ItemIdentityService.class, new ItemIdentityService() {}, null, ServicePriority.Normal);
        server.register(CustomItemService.class, new CustomItemService() {}, null, ServicePriority.Normal);
        log.clear();
        server.enable();
        assertTrue(log.contains("ProgressionAPI bridge active."));
    }
}
