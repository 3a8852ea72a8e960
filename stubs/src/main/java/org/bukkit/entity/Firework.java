// Stand-in for the Bukkit API (no registry serves it): a firework rocket in the world.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public interface Firework {

    FireworkMeta getFireworkMeta();

    void setFireworkMeta(FireworkMeta meta);

    void detonate();
}
