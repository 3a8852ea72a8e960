// Stand-in for the Bukkit API (no registry serves it): the order handlers run in, first to last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
