// Stand-in for the Bukkit API (no registry serves it): colour codes, written with a section sign.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    YELLOW('e');

    private static final Pattern CODE = Pattern.compile("\u00A7[0-9a-fk-orA-FK-OR]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])")
                .matcher(text).replaceAll("\u00A7");
    }

    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
