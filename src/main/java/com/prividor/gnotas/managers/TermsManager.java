/*
 * Runs the terms-of-service flow for players on top of the storage and message managers.
 * Acceptance comes from StorageManager, compared against general.terms-version, which is read from
 * config on every call, so nothing is cached here and reload has no work. On join, notifyOnJoin
 * warns about updated terms, schedules the book for Java clients or chat text for names with the
 * configured Bedrock prefix, and adds a later reminder. acceptTerms stores the current version and
 * runs the configured welcome effects. incrementVersion raises the config version, and every
 * stored acceptance below it then counts as not accepted.
 */
package com.prividor.gnotas.managers;

import com.prividor.gnotas.GnotasPlugin;
import com.prividor.gnotas.utils.BookUtils;
import com.prividor.gnotas.utils.FireworkUtils;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Gerencia a lógica central dos Termos de Serviço:
 * - Verificar aceite
 * - Entregar livro
 * - Executar ações de boas-vindas
 * - Gerenciar versões dos termos
 */
public class TermsManager {

    private final GnotasPlugin plugin;
    private final StorageManager storage;
    private final MessageManager messages;

    /**
     * Both managers are fetched from the plugin here, so they must be created before a
     * TermsManager is built.
     */
    public TermsManager(GnotasPlugin plugin) {
        this.plugin = plugin;
        this.storage = plugin.getStorageManager();
        this.messages = plugin.getMessageManager();
    }

    public void reload() {
        // Nenhuma ação necessária — lê da config dinamicamente
    }

    // ──────────────────────────────────────────────────────────────
    // Verificação de aceite
    // ──────────────────────────────────────────────────────────────

    public boolean hasAccepted(UUID uuid) {
        return storage.hasAccepted(uuid);
    }

    public int getCurrentVersion() {
        return plugin.getConfig().getInt("general.terms-version", 1);
    }

    public int getPlayerVersion(UUID uuid) {
        return storage.getAcceptedVersion(uuid);
    }

    // ──────────────────────────────────────────────────────────────
    // Ações após aceite
    // ──────────────────────────────────────────────────────────────

    /**
     * Processa o aceite dos Termos de Serviço por um jogador.
     */
    public void acceptTerms(Player player) {
        int version = getCurrentVersion();
        // Stores the version current at this moment, so after a later increment the player has to
        // accept again.
        storage.setAccepted(player.getUniqueId(), version);

        plugin.debug("Jogador " + player.getName() + " aceitou termos versao " + version);

        // Log no console
        if (plugin.getConfig().getBoolean("logging.log-accept", true)) {
            plugin.getLogger().info("Jogador [" + player.getName() + "] aceitou os Termos de Servico (v" + version + ").");
        }

        // Mensagem de confirmação
        player.sendMessage(messages.prefixed("terms.accepted-successfully", player));

        // Execução das ações de boas-vindas
        runWelcomeActions(player);
    }

    /**
     * Executa todas as ações de boas-vindas configuradas.
     */
    private void runWelcomeActions(Player player) {
        // When welcome.enabled is false, every welcome effect below is skipped.
        if (!plugin.getConfig().getBoolean("welcome.enabled", true)) return;

        // Mensagem de boas-vindas no chat
        List<String> welcomeLines = messages.getMessageList("welcome.lines", player);
        for (String line : welcomeLines) {
            // Empty lines in welcome.lines are skipped instead of being sent as blank chat lines.
            if (!line.isEmpty()) {
                player.sendMessage(line);
            }
        }

        // Título na tela
        if (plugin.getConfig().getBoolean("welcome.title", true)) {
            String title = messages.getMessage("welcome.title", player);
            String subtitle = messages.getMessage("welcome.subtitle", player);
            // Timings are in ticks; the defaults 10, 60 and 20 give half a second of fade-in,
            // three seconds on screen and one second of fade-out.
            int fadeIn = plugin.getConfig().getInt("welcome.title-fade-in", 10);
            int stay = plugin.getConfig().getInt("welcome.title-stay", 60);
            int fadeOut = plugin.getConfig().getInt("welcome.title-fade-out", 20);
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }

        // Som
        if (plugin.getConfig().getBoolean("welcome.sound", true)) {
            String soundName = plugin.getConfig().getString("welcome.sound-name", "ENTITY_PLAYER_LEVELUP");
            try {
                // Sound.valueOf needs the exact enum constant name; a wrong name is logged and
                // only the sound is skipped.
                Sound sound = Sound.valueOf(soundName);
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Som invalido: " + soundName);
            }
        }

        // Fogos de artifício
        if (plugin.getConfig().getBoolean("welcome.fireworks", true)) {
            int count = plugin.getConfig().getInt("welcome.fireworks-count", 3);
            // The fireworks run in a main-thread task on a later tick, and the player's location
            // is read when that task runs.
            plugin.getServer().getScheduler().runTask(plugin, () ->
                FireworkUtils.launchCelebration(player.getLocation(), count));
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Livro dos Termos
    // ──────────────────────────────────────────────────────────────

    /**
     * Entrega o livro dos Termos de Serviço ao jogador.
     */
    public void giveTermsBook(Player player) {
        // Both book methods do nothing when terms.enabled is false; showTermsInChat has no such
        // check.
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) return;

        BookUtils.giveTermsBook(player, plugin);
        player.sendMessage(messages.prefixed("terms.book-given", player));
    }

    /**
     * Abre o livro dos Termos para a visualização do jogador.
     */
    public void openTermsBook(Player player) {
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) return;
        BookUtils.openTermsBook(player, plugin);
    }

    /**
     * Envia os Termos de Serviço como mensagens no chat (para jogadores Bedrock ou fallback).
     */
    public void showTermsInChat(Player player) {
        player.sendMessage(messages.getMessage("terms.terms-header", player));
        List<String> pages = plugin.getConfig().getStringList("terms.book-pages");
        for (String page : pages) {
            // Pages may contain a literal backslash-n as well as real line breaks, and both split
            // into separate chat lines, e.g. "A\\nB" sends A and then B.
            String[] lines = page.replace("\\n", "\n").split("\n");
            for (String line : lines) {
                player.sendMessage(messages.colorize(line));
            }
            // An empty message separates one page from the next in chat.
            player.sendMessage("");
        }
        player.sendMessage(messages.getMessage("terms.terms-footer", player));
    }

    // ──────────────────────────────────────────────────────────────
    // Notificação ao entrar
    // ──────────────────────────────────────────────────────────────

    /**
     * Notifica o jogador ao entrar no servidor, inclusive sobre termos atualizados.
     */
    public void notifyOnJoin(Player player) {
        boolean isBedrock = isBedrockPlayer(player);
        int playerVersion = getPlayerVersion(player.getUniqueId());
        int currentVersion = getCurrentVersion();

        // Jogador aceitou mas os termos foram atualizados
        if (playerVersion > 0 && playerVersion < currentVersion) {
            String updateMsg = plugin.getConfig().getString("terms-update.update-notice",
                    "&6Os Termos foram atualizados! Versao: {version}");
            // The text comes from config, not the message file, and only {version} is replaced,
            // with the current terms version.
            updateMsg = updateMsg.replace("{version}", String.valueOf(currentVersion));
            player.sendMessage(messages.colorize(updateMsg));
        }

        // Para jogadores Java: entregar o livro
        if (!isBedrock && plugin.getConfig().getBoolean("terms.give-book-on-join", true)) {
            // Atraso de 2 segundos (40 ticks)
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    giveTermsBook(player);
                }
            }, 40L);
        }
        // Para jogadores Bedrock: instruir e mostrar no chat
        else if (isBedrock && plugin.getConfig().getBoolean("terms.bedrock-instruction", true)) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    player.sendMessage(messages.prefixed("terms.bedrock-howto", player));
                    showTermsInChat(player);
                }
            }, 40L);
        }

        // Lembrete para aceitar (se ainda não aceitou)
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline() && !hasAccepted(player.getUniqueId())) {
                player.sendMessage(messages.prefixed("terms.must-accept", player));
            }
        }, 60L);
    }

    // ──────────────────────────────────────────────────────────────
    // Detecção de jogador Bedrock
    // ──────────────────────────────────────────────────────────────

    /**
     * Verifica pelo prefixo do nome se o jogador usa o cliente Bedrock.
     */
    public boolean isBedrockPlayer(Player player) {
        boolean autoDetect = plugin.getConfig().getBoolean("bedrock.auto-detect", true);
        // With auto-detect off, every player is treated as a Java client.
        if (!autoDetect) return false;

        String prefix = plugin.getConfig().getString("bedrock.prefix", ".");
        // Detection only checks the name prefix; the default "." matches names that start with a
        // dot.
        return player.getName().startsWith(prefix);
    }

    // ──────────────────────────────────────────────────────────────
    // Reset de dados
    // ──────────────────────────────────────────────────────────────

    public void resetPlayer(UUID uuid) {
        storage.resetPlayer(uuid);
    }

    public void resetAll() {
        storage.resetAll();
    }

    // ──────────────────────────────────────────────────────────────
    // Incremento de versão
    // ──────────────────────────────────────────────────────────────

    /**
     * Incrementa a versão dos termos e notifica jogadores online.
     * @return A nova versão dos termos.
     */
    public int incrementVersion() {
        int newVersion = getCurrentVersion() + 1;
        // The new version is set in config and saved to disk before anyone is told, so hasAccepted
        // returns false at once for players stored at the old version.
        plugin.getConfig().set("general.terms-version", newVersion);
        plugin.saveConfig();

        // Notificar jogadores online sobre a atualização
        if (plugin.getConfig().getBoolean("terms-update.show-update-notice", true)) {
            String broadcastMsg = messages.getMessageWith("admin.broadcast-terms-updated",
                    "{version}", String.valueOf(newVersion));
            // broadcastMessage reaches every online player, including those with the bypass
            // permission.
            Bukkit.broadcastMessage(broadcastMsg);

            for (Player online : Bukkit.getOnlinePlayers()) {
                // Players with gnotas.bypass get only the broadcast, not this second notice.
                if (!online.hasPermission("gnotas.bypass")) {
                    String msg = plugin.getConfig().getString("terms-update.update-notice",
                            "&6Os Termos foram atualizados! Use /gaceitar");
                    // Only {version} is replaced, with the new version number.
                    online.sendMessage(messages.colorize(msg.replace("{version}", String.valueOf(newVersion))));
                }
            }
        }

        return newVersion;
    }
}
