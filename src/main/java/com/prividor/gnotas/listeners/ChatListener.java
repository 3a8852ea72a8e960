package com.prividor.gnotas.listeners;

import com.prividor.gnotas.GnotasPlugin;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Listener para bloquear o chat e/ou comandos enquanto o jogador não aceitar os termos.
 * <p>
 * Usa prioridade HIGHEST.
 */
public class ChatListener implements Listener {

    private final GnotasPlugin plugin;

    public ChatListener(GnotasPlugin plugin) {
        this.plugin = plugin;
    }

    // =========================================================================
    // Bloqueio de Chat
    // =========================================================================

    /**
     * Bloqueia mensagens de chat para jogadores que ainda não aceitaram os termos.
     * <p>
     * Usa {@code AsyncPlayerChatEvent} com prioridade HIGHEST.
     * <p>
     * AVISO: Este evento é ASSÍNCRONO. Não usar Bukkit API síncrona (inventory,
     * teleport, spawn, etc.) dentro deste handler sem Scheduler.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onChat(final AsyncPlayerChatEvent event) {
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) return;
        if (!plugin.getConfig().getBoolean("chat-block.enabled", true)) return;

        Player player = event.getPlayer();

        // Bypass administrativo
        if (player.hasPermission("gnotas.bypass")) return;

        // Verifica se precisa aceitar
        if (!plugin.getTermsManager().hasAccepted(player.getUniqueId())) {
            // Cancela o evento de chat
            event.setCancelled(true);

            // Envia mensagem ao jogador
            player.sendMessage(plugin.getMessageManager()
                    .prefixed("chat.blocked", player));

            // Loga no console se configurado
            if (plugin.getConfig().getBoolean("logging.log-chat-block", false)) {
                plugin.getLogger().info("[Chat Bloqueado] " + player.getName() + ": " + event.getMessage());
            }
        }
    }

    // =========================================================================
    // Bloqueio de Comandos
    // =========================================================================

    /**
     * Bloqueia comandos para jogadores que ainda não aceitaram os termos.
     * <p>
     * Comandos permitidos são configurados em {@code chat-block.allowed-commands}.
     * <p>
     * Usa {@code PlayerCommandPreprocessEvent} com prioridade HIGHEST.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onCommand(final PlayerCommandPreprocessEvent event) {
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) return;
        if (!plugin.getConfig().getBoolean("chat-block.block-commands", false)) return;

        Player player = event.getPlayer();

        // Bypass administrativo
        if (player.hasPermission("gnotas.bypass")) return;

        if (!plugin.getTermsManager().hasAccepted(player.getUniqueId())) {
            String command = event.getMessage().toLowerCase();

            // Verifica se é um comando permitido
            List<String> allowed = plugin.getConfig().getStringList("chat-block.allowed-commands");
            for (String allowedCmd : allowed) {
                if (command.startsWith(allowedCmd.toLowerCase())) {
                    return; // permite o comando
                }
            }

            // Bloqueia o comando
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageManager()
                    .prefixed("chat.command-blocked", player));
        }
    }
}
