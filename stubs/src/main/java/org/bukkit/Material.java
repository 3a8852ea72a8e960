// Stand-in for the Bukkit API (no registry serves it): the item types the plug-in uses.
package org.bukkit;

public enum Material { AIR, WRITTEN_BOOK }
