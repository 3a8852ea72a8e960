// Stand-in for the Bukkit API (no registry serves it): what a plug-in asks of the server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getName();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Command getPluginCommand(String name);

    Player getPlayer(String name);

    OfflinePlayer getOfflinePlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    void broadcastMessage(String message);
}
