// Stand-in (stubs/) for Bukkit's BukkitScheduler; the stand-in server implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task at the next server tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
