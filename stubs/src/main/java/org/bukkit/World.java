// Stand-in for the Bukkit API (no registry serves it): a world that spawns entities and drops items.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

    <T> T spawn(Location location, Class<T> type);

    void dropItemNaturally(Location location, ItemStack item);
}
