// Stand-in for the Bukkit API (no registry serves it): a player on the server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer {

    String getName();

    boolean isOnline();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();

    void openBook(ItemStack book);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
