// Stand-in (stubs/) for Bukkit's ServicePriority.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
