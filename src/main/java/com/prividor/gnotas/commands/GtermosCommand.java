/*
 * Shows the terms to a player on /gtermos. Console senders, players without gnotas.view and
 * servers with terms disabled are stopped first. Then TermsManager either prints the terms in chat
 * or opens them as a book. Bedrock players get chat, and Java players get the book unless
 * terms.java-book-click is set to false.
 */
package com.prividor.gnotas.commands;

import com.prividor.gnotas.GnotasPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Comando /gtermos — mostra os termos ao jogador.
 * <p>
 * Permission: {@code gnotas.view}
 */
public class GtermosCommand implements CommandExecutor {

    private final GnotasPlugin plugin;

    public GtermosCommand(GnotasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessageManager().prefixed("general.player-only"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("gnotas.view")) {
            player.sendMessage(plugin.getMessageManager()
                    .prefixed("general.no-permission", player));
            return true;
        }

        // A missing terms.enabled key counts as enabled, so the terms are shown unless the key is
        // explicitly false.
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) {
            player.sendMessage(plugin.getMessageManager()
                    .prefixed("terms.must-accept", player));
            return true;
        }

        // Bedrock sempre mostra no chat; Java abre o livro se configurado
        boolean isBedrock = plugin.getTermsManager().isBedrockPlayer(player);

        // The book is the default for Java players because a missing terms.java-book-click key
        // counts as true. Java players fall back to chat only when the key is explicitly false.
        if (isBedrock) {
            plugin.getTermsManager().showTermsInChat(player);
        } else if (plugin.getConfig().getBoolean("terms.java-book-click", true)) {
            plugin.getTermsManager().openTermsBook(player);
        } else {
            plugin.getTermsManager().showTermsInChat(player);
        }

        // Every path returns true, so Bukkit never adds its usage line.
        return true;
    }
}
