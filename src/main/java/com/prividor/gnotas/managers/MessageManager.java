/*
 * Loads a per-language YAML message file chosen by the plugin config and turns its entries into
 * chat-ready strings. load reads the language code, and loadLanguageFile makes sure a matching
 * file exists on disk by copying it from the plugin's bundled resources, falling back to pt_BR
 * when that language is not bundled. The parsed result is kept in messages and used by every
 * lookup. Lookups go through getRaw, then optional placeholder replacement, then translation of
 * '&' colour codes; the prefixed variants put the configured prefix in front. reload just repeats
 * load, so edits to the files or to general.language take effect.
 */
package com.prividor.gnotas.managers;

import com.prividor.gnotas.GnotasPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Gerencia mensagens localizadas do plugin.
 * Suporta pt_BR, en_US, es_ES com placeholders e códigos de cor.
 */
public class MessageManager {

    private final GnotasPlugin plugin;
    /**
     * Parsed contents of the active language file; it is replaced as a whole on each load, so
     * lookups always read the latest load.
     */
    private FileConfiguration messages;
    /**
     * Holds the code read from config, even when the file actually loaded is the pt_BR fallback.
     */
    private String language;

    public MessageManager(GnotasPlugin plugin) {
        this.plugin = plugin;
        // Loading in the constructor means messages is set before any lookup can run, which getRaw
        // relies on.
        load();
    }

    /**
     * Carrega (ou recarrega) o arquivo de mensagens do idioma configurado.
     */
    public void load() {
        language = plugin.getConfig().getString("general.language", "pt_BR");
        messages = loadLanguageFile(language);
        plugin.getLogger().info("Idioma carregado: " + language);
    }

    public void reload() {
        load();
    }

    // ──────────────────────────────────────────────────────────────
    // Carregamento de arquivo de idioma
    // ──────────────────────────────────────────────────────────────

    private FileConfiguration loadLanguageFile(String lang) {
        File messagesFolder = new File(plugin.getDataFolder(), "messages");
        if (!messagesFolder.exists()) {
            messagesFolder.mkdirs();
        }

        // The file name is the language code plus .yml, e.g. en_US gives messages/en_US.yml inside
        // the plugin's data folder.
        File langFile = new File(messagesFolder, lang + ".yml");

        // Se não existir, tenta copiar do resource do plugin
        if (!langFile.exists()) {
            String resourcePath = "messages/" + lang + ".yml";
            try (InputStream in = plugin.getResource(resourcePath)) {
                if (in != null) {
                    copyInputStreamToFile(in, langFile);
                    plugin.getLogger().info("Arquivo de mensagens criado: " + langFile.getName());
                } else {
                    // Usa pt_BR como fallback
                    plugin.getLogger().warning("Idioma '" + lang + "' nao encontrado. Usando pt_BR.");
                    // Only the local variable switches to pt_BR; the language field keeps the
                    // configured code.
                    lang = "pt_BR";
                    langFile = new File(messagesFolder, "pt_BR.yml");
                    if (!langFile.exists()) {
                        try (InputStream ptIn = plugin.getResource("messages/pt_BR.yml")) {
                            if (ptIn != null) {
                                copyInputStreamToFile(ptIn, langFile);
                            }
                        } catch (IOException ex) {
                            plugin.getLogger().log(Level.SEVERE, "Erro ao copiar messages/pt_BR.yml", ex);
                        }
                    }
                }
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Erro ao carregar arquivo de mensagens!", e);
            }
        }

        // Garante que todos os arquivos de idioma padrão existam na pasta messages/
        exportDefaultMessages();

        // If langFile still does not exist because copying failed, loadConfiguration yields an
        // empty configuration and every lookup then takes the missing-message path in getRaw.
        return YamlConfiguration.loadConfiguration(langFile);
    }

    /**
     * Exporta os idiomas padrão do .jar para a pasta messages/ se ainda não existirem.
     * Não sobrescreve arquivos existentes.
     */
    private void exportDefaultMessages() {
        File messagesFolder = new File(plugin.getDataFolder(), "messages");
        String[] defaults = {"pt_BR.yml", "en_US.yml", "es_ES.yml"};
        for (String fileName : defaults) {
            File target = new File(messagesFolder, fileName);
            if (!target.exists()) {
                try (InputStream in = plugin.getResource("messages/" + fileName)) {
                    if (in != null) {
                        copyInputStreamToFile(in, target);
                    }
                } catch (IOException e) {
                    plugin.getLogger().log(Level.WARNING, "Nao foi possivel exportar: " + fileName, e);
                }
            }
        }
    }

    private void copyInputStreamToFile(InputStream input, File file) throws IOException {
        // Creates the parent folder so this helper also works when the messages folder does not
        // exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Copies in 4096-byte chunks until read returns -1; the caller's try-with-resources
            // closes the input stream, and this one closes the output.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Resolução de mensagens
    // ──────────────────────────────────────────────────────────────

    /**
     * Retorna a mensagem bruta (sem cores traduzidas).
     */
    public String getRaw(String path) {
        String msg = messages.getString(path);
        if (msg == null) {
            plugin.getLogger().warning("Mensagem nao encontrada: " + path);
            // Returns visible text instead of null so callers can always colourise and send it;
            // e.g. a missing key terms.x yields "&c[Gnotas] Mensagem ausente: terms.x", which
            // colorize shows in red.
            return "&c[Gnotas] Mensagem ausente: " + path;
        }
        return msg;
    }

    /**
     * Retorna a mensagem com código de cor e placeholders do jogador.
     */
    public String getMessage(String path, Player player) {
        String msg = getRaw(path);
        msg = applyPlaceholders(msg, player);
        return colorize(msg);
    }

    /**
     * Retorna a mensagem sem placeholders de jogador.
     */
    public String getMessage(String path) {
        return colorize(getRaw(path));
    }

    /**
     * Retorna uma lista de mensagens colorizada.
     */
    public List<String> getMessageList(String path, Player player) {
        // getStringList gives an empty list for a missing path, so a missing key sends nothing and
        // logs no warning.
        List<String> list = messages.getStringList(path);
        List<String> result = new ArrayList<>();
        for (String line : list) {
            result.add(colorize(applyPlaceholders(line, player)));
        }
        return result;
    }

    /**
     * Retorna a mensagem substituindo pares de placeholder e valor.
     */
    public String getMessageWith(String path, String... replacements) {
        String msg = getRaw(path);
        // Walks the varargs as placeholder/value pairs; the bound length - 1 stops before a
        // trailing unpaired element, so ("{a}","1","{b}") replaces only {a}. Pairs apply in order,
        // so a value that contains a later placeholder gets replaced too.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return colorize(msg);
    }

    // ──────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────

    private String applyPlaceholders(String msg, Player player) {
        // {player} and {server} are filled only when a player is given; with null they stay as
        // literal text, while {version} and {terms_version} are always replaced.
        if (player != null) {
            msg = msg.replace("{player}", player.getName());
            msg = msg.replace("{server}", plugin.getServer().getName());
        }
        // {version} is the plugin's own version from its description; the terms version comes from
        // general.terms-version with default 1.
        msg = msg.replace("{version}", plugin.getDescription().getVersion());
        msg = msg.replace("{terms_version}", String.valueOf(
            plugin.getConfig().getInt("general.terms-version", 1)));
        return msg;
    }

    public String colorize(String text) {
        // '&' followed by a colour-code character becomes the section-sign code the client
        // renders; any other '&' is left as it is.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String getPrefix() {
        return colorize(plugin.getConfig().getString("general.prefix", "&8[&6Gnotas&8]&r"));
    }

    /**
     * Retorna uma mensagem com prefixo do plugin.
     */
    public String prefixed(String path, Player player) {
        // Prefix and message are colourised separately and joined with one space.
        return getPrefix() + " " + getMessage(path, player);
    }

    public String prefixed(String path) {
        return getPrefix() + " " + getMessage(path);
    }

    public String getLanguage() {
        return language;
    }
}
