package com.prividor.gnotas.listeners;

import com.prividor.gnotas.GnotasPlugin;
import com.prividor.gnotas.utils.BookUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener para os eventos de entrada e de saída de jogador.
 * <p>
 * Verifica se o jogador já aceitou os termos e notifica conforme necessário.
 * Usa prioridade NORMAL.
 */
public class PlayerJoinListener implements Listener {

    private final GnotasPlugin plugin;

    public PlayerJoinListener(GnotasPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Evento disparado quando o jogador entra no servidor.
     * <p>
     * Apenas verifica o estado e delega a notificação à TermsManager.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(final PlayerJoinEvent event) {
        // Verifica se o sistema está habilitado
        if (!plugin.getConfig().getBoolean("terms.enabled", true)) {
            return;
        }

        Player player = event.getPlayer();

        // Verifica bypass administrativo
        if (player.hasPermission("gnotas.bypass")) {
            plugin.debug("Jogador " + player.getName() + " tem bypass de termos.");
            return;
        }

        boolean hasAccepted = plugin.getTermsManager().hasAccepted(player.getUniqueId());
        int playerVersion = plugin.getTermsManager().getPlayerVersion(player.getUniqueId());
        int currentVersion = plugin.getTermsManager().getCurrentVersion();

        plugin.debug("Join: " + player.getName()
                + " | aceito=" + hasAccepted
                + " | versao_jogador=" + playerVersion
                + " | versao_atual=" + currentVersion);

        if (!hasAccepted) {
            // Ainda não aceitou — notifica
            plugin.getTermsManager().notifyOnJoin(player);
        }
        // Se já aceitou, não faz nada além do debug
    }

    /**
     * Evento disparado quando o jogador sai: devolve o item da mão se o livro dos termos ainda o ocupa,
     * antes que o servidor salve o inventário.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(final PlayerQuitEvent event) {
        BookUtils.restoreHeldItem(event.getPlayer());
    }
}
