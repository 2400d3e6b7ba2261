// Stand-in (stubs/) for the ProgressionAPI's ItemIdentityServices: finds the registered ItemIdentityService.
package de.progression.progressionapi.item;

import java.util.Optional;

import org.bukkit.Bukkit;

public final class ItemIdentityServices {

    private ItemIdentityServices() {}

    public static Optional<ItemIdentityService> get() {
        return Optional.ofNullable(Bukkit.getServicesManager().load(ItemIdentityService.class));
    }
}
