// Stand-in for the Bukkit API (no registry serves it): where a plug-in registers its listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

    void registerEvents(Listener listener, JavaPlugin plugin);
}
