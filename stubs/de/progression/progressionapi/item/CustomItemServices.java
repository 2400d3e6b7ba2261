// Stand-in (stubs/) for the ProgressionAPI's CustomItemServices: finds the registered CustomItemService.
package de.progression.progressionapi.item;

import java.util.Optional;

import org.bukkit.Bukkit;

public final class CustomItemServices {

    private CustomItemServices() {}

    public static Optional<CustomItemService> get() {
        return Optional.ofNullable(Bukkit.getServicesManager().load(CustomItemService.class));
    }
}
