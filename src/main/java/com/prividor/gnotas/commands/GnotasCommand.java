/*
 * Dispatches the /gnotas administrative subcommands and offers their tab completion. onCommand
 * checks gnotas.admin, lowercases the first argument and routes it through a switch in which each
 * action has a Portuguese and an English alias. The helper methods then read or change acceptance
 * state through TermsManager and reply through MessageManager. Reset and check resolve a name to
 * an online player or a previously seen offline UUID, while force needs the player online.
 * onTabComplete repeats the permission check and suggests aliases and online player names.
 */
package com.prividor.gnotas.commands;

import com.prividor.gnotas.GnotasPlugin;
import com.prividor.gnotas.managers.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Comando administrativo principal do gnotas.
 * <p>
 * Uso: {@code /gnotas <subcomando> [argumentos]}
 * Permission: {@code gnotas.admin}
 */
public class GnotasCommand implements CommandExecutor, TabCompleter {

    private final GnotasPlugin plugin;

    /** Subcomandos disponíveis */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "ajuda", "help",
            "recarregar", "reload",
            "versao", "version",
            "resetar", "reset",
            "resetar-todos", "reset-all",
            "checar", "check",
            "forcar", "force",
            "pendentes", "pending",
            "atualizar", "update"
    );

    public GnotasCommand(GnotasPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {

        // Verificação de permissão global
        if (!sender.hasPermission("gnotas.admin")) {
            sender.sendMessage(plugin.getMessageManager().prefixed("general.no-permission"));
            return true;
        }

        // With no arguments the help is shown instead of an unknown-command reply.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so RELOAD and Reload both reach the
        // reload case.
        String sub = args[0].toLowerCase();

        switch (sub) {
            // ===== AJUDA =====
            case "ajuda":
            case "help":
                showHelp(sender);
                break;

            // ===== RECARREGAR =====
            case "recarregar":
            case "reload":
                plugin.reload();
                sender.sendMessage(plugin.getMessageManager()
                        .prefixed("general.reload-success"));
                break;

            // ===== VERSÃO =====
            case "versao":
            case "version":
                showVersion(sender);
                break;

            // ===== RESETAR JOGADOR =====
            case "resetar":
            case "reset":
                cmdReset(sender, args);
                break;

            // ===== RESETAR TODOS =====
            case "resetar-todos":
            case "reset-all":
                // Runs at once and takes no further arguments; anything typed after reset-all is
                // ignored.
                plugin.getTermsManager().resetAll();
                sender.sendMessage(plugin.getMessageManager().prefixed("admin.reset-all"));
                break;

            // ===== CHECAR JOGADOR =====
            case "checar":
            case "check":
                cmdCheck(sender, args);
                break;

            // ===== FORÇAR ACEITE =====
            case "forcar":
            case "force":
                cmdForce(sender, args);
                break;

            // ===== PENDENTES =====
            case "pendentes":
            case "pending":
                cmdPending(sender);
                break;

            // ===== ATUALIZAR VERSÃO =====
            case "atualizar":
            case "update":
                cmdUpdate(sender);
                break;

            default:
                sender.sendMessage(plugin.getMessageManager().prefixed("general.unknown-command"));
                break;
        }

        // Always true, so Bukkit never prints the plugin.yml usage line; problems are reported
        // through the messages above.
        return true;
    }

    // =========================================================================
    // Subcomandos
    // =========================================================================

    /** Envia a mensagem de ajuda formatada */
    private void showHelp(final CommandSender sender) {
        MessageManager mm = plugin.getMessageManager();

        sender.sendMessage(mm.getMessage("help.header"));
        sender.sendMessage(mm.getMessage("help.operator-label"));

        // The literal entry --- is a divider that prints a struck-through line and then the player
        // label. Entries before it fall under the operator label and entries after it under the
        // player label. Every other entry is indented by two spaces and sent as read.
        List<String> entries = mm.getMessageList("help.entries", null);
        for (String entry : entries) {
            if (entry.equals("---")) {
                sender.sendMessage(mm.colorize("&8&m-----------------------------"));
                sender.sendMessage(mm.getMessage("help.player-label"));
            } else {
                sender.sendMessage("  " + entry);
            }
        }

        sender.sendMessage(mm.getMessage("help.footer"));
    }

    /** Exibe a versão e a versão dos termos */
    private void showVersion(final CommandSender sender) {
        MessageManager mm = plugin.getMessageManager();
        // Combines the plugin version from its description with the terms version currently held
        // by TermsManager.
        String msg = mm.getMessageWith("info.version-display",
                "{version}", plugin.getDescription().getVersion(),
                "{terms_version}", String.valueOf(plugin.getTermsManager().getCurrentVersion()));
        sender.sendMessage(msg);
    }

    /** Reseta o aceite de um jogador */
    private void cmdReset(final CommandSender sender, final String[] args) {
        // Reset, check and force all need a player name as the second argument; with fewer
        // arguments they send the invalid-args reply and stop.
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().prefixed("general.invalid-args"));
            return;
        }

        // Replies echo the name as typed, not the stored name of the resolved player.
        String playerName = args[1];
        // An online match is tried first. Only if it fails does the lookup fall back to players
        // who have joined before, so reset also works on offline players.
        Player target = Bukkit.getPlayer(playerName);
        UUID uuid;

        if (target != null) {
            uuid = target.getUniqueId();
        } else {
            // Tenta obter UUID de jogador offline
            uuid = findUUIDByName(playerName);
            if (uuid == null) {
                sender.sendMessage(plugin.getMessageManager()
                        .getMessageWith("general.player-not-found",
                                "{player}", playerName));
                return;
            }
        }

        plugin.getTermsManager().resetPlayer(uuid);
        sender.sendMessage(plugin.getMessageManager()
                .getMessageWith("admin.reset-player", "{player}", playerName));
    }

    /** Verifica o status de aceite de um jogador */
    private void cmdCheck(final CommandSender sender, final String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().prefixed("general.invalid-args"));
            return;
        }

        String playerName = args[1];
        Player target = Bukkit.getPlayer(playerName);
        UUID uuid;

        if (target != null) {
            uuid = target.getUniqueId();
        } else {
            uuid = findUUIDByName(playerName);
            if (uuid == null) {
                sender.sendMessage(plugin.getMessageManager()
                        .getMessageWith("general.player-not-found", "{player}", playerName));
                return;
            }
        }

        boolean accepted = plugin.getTermsManager().hasAccepted(uuid);
        // The version is read in both cases but is only shown when the player has accepted.
        int version = plugin.getTermsManager().getPlayerVersion(uuid);

        if (accepted) {
            sender.sendMessage(plugin.getMessageManager()
                    .getMessageWith("admin.check-player-accepted",
                            "{player}", playerName,
                            "{version}", String.valueOf(version)));
        } else {
            sender.sendMessage(plugin.getMessageManager()
                    .getMessageWith("admin.check-player-not-accepted", "{player}", playerName));
        }
    }

    /** Força o aceite de um jogador */
    private void cmdForce(final CommandSender sender, final String[] args) {
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().prefixed("general.invalid-args"));
            return;
        }

        String playerName = args[1];
        // Unlike reset and check, no offline lookup is done here. acceptTerms takes a Player, so
        // forcing acceptance needs the target to be online.
        Player target = Bukkit.getPlayer(playerName);

        if (target == null) {
            sender.sendMessage(plugin.getMessageManager()
                    .getMessageWith("general.player-not-found", "{player}", playerName));
            return;
        }

        // This is the same acceptTerms call that /gaceitar makes, so a forced acceptance goes
        // through the same path as a player's own.
        plugin.getTermsManager().acceptTerms(target);
        sender.sendMessage(plugin.getMessageManager()
                .getMessageWith("admin.force-accept", "{player}", playerName));
    }

    /** Lista jogadores online que ainda não aceitaram */
    private void cmdPending(final CommandSender sender) {
        MessageManager mm = plugin.getMessageManager();
        List<String> pending = new ArrayList<>();

        // Only online players are checked; offline players who never accepted are not listed.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!plugin.getTermsManager().hasAccepted(online.getUniqueId())) {
                pending.add(online.getName());
            }
        }

        // An empty result gets one prefixed line. Otherwise a header is followed by one entry line
        // per pending name.
        if (pending.isEmpty()) {
            sender.sendMessage(mm.prefixed("admin.list-pending-empty"));
        } else {
            sender.sendMessage(mm.getMessage("admin.list-pending"));
            for (String name : pending) {
                sender.sendMessage(mm.getMessageWith("admin.list-pending-entry",
                        "{player}", name));
            }
        }
    }

    /** Incrementa a versão dos termos */
    private void cmdUpdate(final CommandSender sender) {
        // The reply shows the value incrementVersion returns, which is the new terms version.
        int newVersion = plugin.getTermsManager().incrementVersion();
        sender.sendMessage(plugin.getMessageManager()
                .getMessageWith("admin.terms-version", "{version}", String.valueOf(newVersion)));
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /**
     * Tenta encontrar o UUID de um jogador pelo nome, entre os que já jogaram no servidor.
     *
     * @param name Nome do jogador.
     * @return UUID do jogador, ou null se não encontrado.
     */
    private UUID findUUIDByName(final String name) {
        try {
            // Looking a player up by name returns an object even for names never seen, so
            // hasPlayedBefore is what separates a known player from an unknown one. Any exception
            // during the lookup is also treated as not found.
            OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
            if (!offline.hasPlayedBefore()) {
                return null;
            }
            return offline.getUniqueId();
        } catch (Exception e) {
            return null;
        }
    }

    // =========================================================================
    // Tab Completer
    // =========================================================================

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String alias, final String[] args) {

        // Without gnotas.admin nothing is suggested, matching the check in onCommand.
        if (!sender.hasPermission("gnotas.admin")) {
            return new ArrayList<>();
        }

        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            // SUBCOMMANDS feeds only these suggestions, while the switch in onCommand matches its
            // own literals. A new alias must be added in both places to be both runnable and
            // suggested.
            for (String sub : SUBCOMMANDS) {
                if (sub.startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
            return completions;
        }

        if (args.length == 2) {
            // Only the reset, check and force aliases get name suggestions for the second
            // argument; every other subcommand falls through to the empty list.
            String sub = args[0].toLowerCase();
            // Subcomandos que precisam de nome de jogador
            if (sub.equals("resetar") || sub.equals("reset")
                    || sub.equals("checar") || sub.equals("check")
                    || sub.equals("forcar") || sub.equals("force")) {

                List<String> players = new ArrayList<>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // Names match case-insensitively but are suggested with their real
                    // capitalization.
                    if (p.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        players.add(p.getName());
                    }
                }
                return players;
            }
        }

        // Third and later arguments, and second arguments of other subcommands, get no
        // suggestions.
        return new ArrayList<>();
    }
}
