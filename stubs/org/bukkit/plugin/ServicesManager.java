// Stand-in (stubs/) for Bukkit's ServicesManager; the stand-in server implements it.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> T load(Class<T> service);
}
