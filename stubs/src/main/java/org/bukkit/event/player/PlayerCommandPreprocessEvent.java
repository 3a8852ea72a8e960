// Stand-in for the Bukkit API (no registry serves it): a player types a command, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player, message);
    }
}
