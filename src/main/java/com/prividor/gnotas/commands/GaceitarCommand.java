/*
 * Handles a player's request to accept the terms. Console senders, players without gnotas.accept
 * and servers with terms disabled are turned away in that order. A player who has already accepted
 * is told the stored version. Only after all these checks does TermsManager.acceptTerms record the
 * acceptance.
 */
package com.prividor.gnotas.commands;

import com.prividor.gnotas.GnotasPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Comando /gaceitar — aceita os termos.
 * <p>
 * Permission: {@code gnotas.accept}
 */
public class GaceitarCommand implements CommandExecutor {

    private final GnotasPlugin plugin;

    public GaceitarCommand(GnotasPlugin plugin) {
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

        if (!player.hasPermission("gnotas.accept")) {
            player.sendMessage(plugin.getMessageManager()
                    .prefixed("general.no-permission", player));
            return true;
        }

        // A missing terms.enabled key counts as enabled; when it is disabled the command stops
        // without any reply.
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) {
            return true;
        }

        // Verifica se já aceitou
        if (plugin.getTermsManager().hasAccepted(player.getUniqueId())) {
            // The reply shows the version stored for this player, read from TermsManager after
            // hasAccepted confirmed the acceptance.
            int version = plugin.getTermsManager().getPlayerVersion(player.getUniqueId());
            player.sendMessage(plugin.getMessageManager()
                    .getMessageWith("terms.already-accepted",
                            "{version}", String.valueOf(version)));
            return true;
        }

        // Aceitar
        plugin.getTermsManager().acceptTerms(player);
        // Always returning true keeps Bukkit from printing the command's usage text, since every
        // path has already sent its own message or deliberately none.
        return true;
    }
}
