/*
 * Plays a short firework show around a location, launching one firework every 8 ticks. Each
 * firework gets a random spot, burst type, colors, trail and flicker, and it bursts as soon as it
 * spawns. All randomness comes from one shared Random.
 */
package com.prividor.gnotas.utils;

import com.prividor.gnotas.GnotasPlugin;

import java.util.Random;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class FireworkUtils {

    private static final Random RANDOM = new Random();

    private FireworkUtils() {}

    public static void launchCelebration(Location location, int count) {
        GnotasPlugin plugin = GnotasPlugin.getInstance();
        // Nothing is scheduled without a plugin instance or a world. A count of zero or less also
        // schedules nothing.
        if (plugin == null || location.getWorld() == null) return;

        for (int i = 0; i < count; i++) {
            // Each target is picked now, when the launch is scheduled, not when it fires.
            final Location target = getRandomNearby(location, 1.5);
            // The delays are i times 8 ticks, so a count of 3 fires at ticks 0, 8 and 16.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> launchSingle(target), i * 8L);
        }
    }

    private static void launchSingle(Location location) {
        if (location.getWorld() == null) return;
        try {
            Firework fw = location.getWorld().spawn(location, Firework.class);
            FireworkMeta meta = fw.getFireworkMeta();

            FireworkEffect.Type[] types = FireworkEffect.Type.values();
            FireworkEffect.Type type = types[RANDOM.nextInt(types.length)];

            FireworkEffect effect = FireworkEffect.builder()
                    .withColor(randomBrightColor())
                    .withFade(randomBrightColor())
                    .with(type)
                    .trail(RANDOM.nextBoolean())
                    .flicker(RANDOM.nextBoolean())
                    .build();

            meta.addEffect(effect);
            meta.setPower(1);
            fw.setFireworkMeta(meta);
            // Detonating right after setting the meta makes it burst at the spawn point.
            fw.detonate();
        } catch (Exception ignored) {
            
        }
    }

    private static Location getRandomNearby(Location center, double radius) {
        // The offset falls in the range from minus radius up to radius. With radius 1.5 and a
        // nextDouble of 0.25, the offset is 0.75 - 1.5 = -0.75. The y value is always one block
        // above the center.
        double x = center.getX() + (RANDOM.nextDouble() * radius * 2) - radius;
        double y = center.getY() + 1.0;
        double z = center.getZ() + (RANDOM.nextDouble() * radius * 2) - radius;
        return new Location(center.getWorld(), x, y, z);
    }

    private static Color randomBrightColor() {
        int[][] colors = {
                {255, 215,   0},
                {  0, 200,   0},
                { 30, 144, 255},
                {255,  69,   0},
                {148,  0,  211},
                {255, 105, 180},
                {  0, 255, 255},
                {255, 255, 255},
        };
        // Each of the eight RGB triples is equally likely to be picked.
        int[] c = colors[RANDOM.nextInt(colors.length)];
        return Color.fromRGB(c[0], c[1], c[2]);
    }
}
