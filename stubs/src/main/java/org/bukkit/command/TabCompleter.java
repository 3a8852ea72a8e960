// Stand-in for the Bukkit API (no registry serves it): offers completions for a plug-in's command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
