/*
 * Keeps, for each player UUID, the version of the terms that player accepted, stored in a YAML
 * data file and mirrored in an in-memory map. load opens or creates the file named by storage.file
 * and copies every players.<uuid>.version entry into acceptedMap. Reads such as hasAccepted only
 * consult the map and the current config version. Writes update both the map and the YAML tree,
 * then schedule a save on an asynchronous task, while saveAll writes on the calling thread. Loads,
 * edits of the tree and saves hold this manager's lock, so a save never writes a tree mid-edit.
 */
package com.prividor.gnotas.managers;

import com.prividor.gnotas.GnotasPlugin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gerencia o armazenamento persistente dos dados dos jogadores.
 * Os dados são salvos em um arquivo YAML separado do config.yml.
 */
public class StorageManager {

    private final GnotasPlugin plugin;
    private File dataFile;
    /**
     * YAML tree for the whole data file; every change edits it in memory before a save writes it
     * out.
     */
    private FileConfiguration data;

    // Cache em memória: UUID → versão dos termos aceita
    private final Map<UUID, Integer> acceptedMap = new ConcurrentHashMap<>();

    public StorageManager(GnotasPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Carrega o arquivo de dados e popula o cache em memória.
     */
    public synchronized void load() {
        // The name is resolved against the plugin's data folder, so a value such as
        // data/players.yml lands in a subfolder, created below by mkdirs.
        dataFile = new File(plugin.getDataFolder(),
                plugin.getConfig().getString("storage.file", "player_data.yml"));

        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                // An empty file loads as an empty configuration, so a fresh install starts with no
                // players.
                dataFile.createNewFile();
                plugin.getLogger().info("Arquivo de dados criado: " + dataFile.getName());
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Nao foi possivel criar arquivo de dados!", e);
            }
        }

        data = YamlConfiguration.loadConfiguration(dataFile);

        // Popula o cache
        loadIntoCache();
        plugin.getLogger().info("Dados carregados: " + acceptedMap.size() + " jogador(es).");
    }

    public void reload() {
        // Clearing first drops entries that no longer exist in the file, since load itself only
        // adds or overwrites.
        acceptedMap.clear();
        load();
    }

    private void loadIntoCache() {
        if (data.contains("players")) {
            // getKeys(false) lists only direct children, that is the UUID keys, not their version
            // or accepted_at fields.
            for (String uuidStr : Objects.requireNonNull(data.getConfigurationSection("players")).getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    // A player entry without a version counts as 0, which hasAccepted treats as
                    // not accepted.
                    int version = data.getInt("players." + uuidStr + ".version", 0);
                    acceptedMap.put(uuid, version);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID invalido no arquivo de dados: " + uuidStr);
                }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // API de dados
    // ──────────────────────────────────────────────────────────────

    /**
     * Verifica se um jogador aceitou os termos (versão atual).
     */
    public boolean hasAccepted(UUID uuid) {
        int currentVersion = plugin.getConfig().getInt("general.terms-version", 1);
        int playerVersion = acceptedMap.getOrDefault(uuid, 0);
        // Any version at or above the current one counts. With terms-version 3, a player stored at
        // 2 gets false and one at 3 or 4 gets true; an unknown UUID reads as 0, so it is false
        // whenever the current version is at least 1.
        return playerVersion >= currentVersion;
    }

    /**
     * Retorna a versão que o jogador aceitou.
     */
    public int getAcceptedVersion(UUID uuid) {
        return acceptedMap.getOrDefault(uuid, 0);
    }

    /**
     * Registra que um jogador aceitou a versão informada dos termos.
     */
    public synchronized void setAccepted(UUID uuid, int version) {
        acceptedMap.put(uuid, version);
        // The map is updated first, so checks right after this call see the acceptance before the
        // file save finishes.
        data.set("players." + uuid.toString() + ".version", version);
        data.set("players." + uuid.toString() + ".accepted_at",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        saveAsync();
    }

    /**
     * Zera a versão aceita de um jogador.
     */
    public synchronized void resetPlayer(UUID uuid) {
        // Keeps the player's entry at version 0 instead of removing it, and leaves accepted_at
        // untouched.
        acceptedMap.put(uuid, 0);
        data.set("players." + uuid.toString() + ".version", 0);
        saveAsync();
    }

    /**
     * Reseta todos os registros de aceitação.
     */
    public synchronized void resetAll() {
        // Only players already in the map or the file are reset; their entries stay, with version
        // 0.
        acceptedMap.replaceAll((k, v) -> 0);
        if (data.contains("players")) {
            for (String key : Objects.requireNonNull(data.getConfigurationSection("players")).getKeys(false)) {
                data.set("players." + key + ".version", 0);
            }
        }
        saveAsync();
    }

    // ──────────────────────────────────────────────────────────────
    // Persistência
    // ──────────────────────────────────────────────────────────────

    /**
     * Salva os dados de forma assíncrona.
     */
    public void saveAsync() {
        // Returns at once; the write happens on a scheduler worker thread, so the file may briefly
        // trail the in-memory state.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::saveAll);
    }

    /**
     * Salva os dados na thread atual.
     */
    public synchronized void saveAll() {
        try {
            data.save(dataFile);
            plugin.debug("Dados salvos com sucesso.");
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar dados!", e);
        }
    }

    /**
     * Retorna um conjunto com os UUIDs de todos os jogadores que aceitaram a versão atual.
     */
    public Set<UUID> getAllAccepted() {
        Set<UUID> result = new HashSet<>();
        int currentVersion = plugin.getConfig().getInt("general.terms-version", 1);
        for (Map.Entry<UUID, Integer> entry : acceptedMap.entrySet()) {
            // Uses the same >= rule as hasAccepted.
            if (entry.getValue() >= currentVersion) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Retorna o mapa de todos os jogadores com suas versões aceitas.
     */
    public Map<UUID, Integer> getAcceptedMap() {
        // Read-only view backed by the live map, so later changes show through it.
        return Collections.unmodifiableMap(acceptedMap);
    }
}
