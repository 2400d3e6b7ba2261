// Stand-in (stubs/) for Bukkit's BukkitTask: the handle runTask returns.
package org.bukkit.scheduler;

public interface BukkitTask {
}
