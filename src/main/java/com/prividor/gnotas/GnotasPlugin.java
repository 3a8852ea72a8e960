/*
 * Bootstraps the plug-in: on enable it writes the default config, builds the storage, message and
 * terms managers, then binds three commands and two listeners to this instance. Commands and
 * listeners reach shared state through the static instance and the manager getters. reload()
 * rereads the config before each manager, and onDisable saves the stored data.
 */
package com.prividor.gnotas;

import com.prividor.gnotas.commands.GaceitarCommand;
import com.prividor.gnotas.commands.GnotasCommand;
import com.prividor.gnotas.commands.GtermosCommand;
import com.prividor.gnotas.listeners.ChatListener;
import com.prividor.gnotas.listeners.PlayerJoinListener;
import com.prividor.gnotas.managers.MessageManager;
import com.prividor.gnotas.managers.StorageManager;
import com.prividor.gnotas.managers.TermsManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Classe principal do Gnotas: cria os gerenciadores e registra comandos e listeners.
 */
public class GnotasPlugin extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance() returns null before the plug-in is enabled.
     */
    private static GnotasPlugin instance;

    private StorageManager storageManager;
    private MessageManager messageManager;
    private TermsManager termsManager;

    public static GnotasPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only when none exists yet, so an edited file is kept.
        saveDefaultConfig();

        // TermsManager reads the other two managers in its constructor, so it is created last.
        storageManager = new StorageManager(this);
        messageManager = new MessageManager(this);
        termsManager = new TermsManager(this);

        // One object serves as both the executor and the tab completer for /gnotas.
        GnotasCommand gnotasCommand = new GnotasCommand(this);
        getCommand("gnotas").setExecutor(gnotasCommand);
        getCommand("gnotas").setTabCompleter(gnotasCommand);
        getCommand("gtermos").setExecutor(new GtermosCommand(this));
        getCommand("gaceitar").setExecutor(new GaceitarCommand(this));

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
    }

    @Override
    public void onDisable() {
        // Writes the data held in memory, so a player data file deleted while the server runs is
        // written again here.
        storageManager.saveAll();
    }

    /**
     * Recarrega a config, as mensagens e os dados dos jogadores.
     */
    public void reload() {
        // The config is reread first so the managers pick up the new values when they reload.
        reloadConfig();
        storageManager.reload();
        messageManager.reload();
        termsManager.reload();
    }

    /**
     * Registra a mensagem no log apenas quando general.debug está ativo.
     */
    public void debug(String message) {
        if (getConfig().getBoolean("general.debug", false)) {
            getLogger().info("[Debug] " + message);
        }
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public TermsManager getTermsManager() {
        return termsManager;
    }
}
