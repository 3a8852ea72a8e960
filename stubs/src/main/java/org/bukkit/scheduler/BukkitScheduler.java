// Stand-in for the Bukkit API (no registry serves it): runs tasks on the main thread after a number of
// ticks (20 a second), or at once on another thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    void runTask(JavaPlugin plugin, Runnable task);

    void runTaskLater(JavaPlugin plugin, Runnable task, long delay);

    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}
