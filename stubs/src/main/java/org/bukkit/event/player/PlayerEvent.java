// Stand-in for the Bukkit API (no registry serves it): an event about a player, with the text it
// carries, that a handler may cancel.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {

    private final Player player;
    private final String message;
    private boolean cancelled;

    public PlayerEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
