/*
 * Runs the plug-in end to end on StubServer. Each test starts a server rooted in its own temporary
 * folder, feeds it console lines such as "join Steve" or "Steve: /gaceitar", advances ticks and
 * asserts on the lines printed meanwhile. start() can patch the bundled config.yml as text before
 * enabling, so one test can change a setting without touching the others. run() returns only the
 * output its own lines produced, and has() and lacks() print the whole output when they fail.
 */
package com.prividor.gnotas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubserver.StubServer;

/**
 * Cada job do Gnotas, pelo servidor substituto: jogadores entram, conversam e digitam comandos.
 */
class GnotasPluginTest {

    /**
     * The reminder a player who has not accepted gets; joinGivesBookThenReminder shows it is
     * absent at tick 40 after a join and present by tick 60.
     */
    private static final String MUST_ACCEPT = "[Steve] [Gnotas] Você precisa aceitar os Termos de Serviço para jogar."
            + " Leia com /gtermos e aceite com /gaceitar.";

    /**
     * JUnit gives each test a new empty folder, so no config or player data carries over between
     * tests.
     */
    @TempDir
    File dir;
    private StubServer server;

    /** Starts the server; each pair of texts is replaced in the bundled config.yml first. */
    private void start(String... replacements) throws Exception {
        File config = new File(dir, "plugins/Gnotas/config.yml");
        // With no replacements nothing is written here, and the plug-in writes its default config
        // itself.
        if (replacements.length > 0) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                String text = new String(in.readAllBytes());
                // Arguments go in pairs, target then replacement, so an odd count throws
                // ArrayIndexOutOfBoundsException. String.replace changes every occurrence, so a
                // target needs enough context to match only the key meant, as the give-book line
                // added in termsDisabledTurnsFlowAndBlocksOff does.
                for (int i = 0; i < replacements.length; i += 2) {
                    text = text.replace(replacements[i], replacements[i + 1]);
                }
                // The folder does not exist yet because the plug-in has not run.
                config.getParentFile().mkdirs();
                Files.writeString(config.toPath(), text);
            }
        }
        server = new StubServer(dir);
        server.enable(getClass().getClassLoader());
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    /** Runs console lines, then the given ticks, and returns what was printed meanwhile. */
    private List<String> run(int ticks, String... lines) {
        // The size before the lines marks where this call's output starts: with 10 lines already
        // printed and 3 more added, the result holds indexes 10 to 12.
        int from = server.output.size();
        for (String line : lines) {
            server.handle(line);
        }
        server.tick(ticks);
        // subList is a view of the server's list, so it is copied before later output grows that
        // list.
        return List.copyOf(server.output.subList(from, server.output.size()));
    }

    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), line + "\n  not in\n" + String.join("\n", out));
        }
    }

    private static void lacks(List<String> out, String start) {
        // Matches by prefix, so lacks(out, "[Steve]") rejects any line addressed to Steve.
        assertTrue(out.stream().noneMatch(line -> line.startsWith(start)), start + "\n  in\n" + String.join("\n", out));
    }

    private String data() throws Exception {
        return Files.readString(new File(dir, "plugins/Gnotas/player_data.yml").toPath());
    }

    @Test
    void enableWritesFilesAndStopSavesAcceptance() throws Exception {
        start();
        for (String file : new String[] {"config.yml", "messages/pt_BR.yml", "messages/en_US.yml",
                "messages/es_ES.yml", "player_data.yml"}) {
            assertTrue(new File(dir, "plugins/Gnotas/" + file).isFile(), file);
        }
        run(0, "join Steve", "Steve: /gaceitar");
        // Waits until the background save has written the acceptance; the loop has no time limit.
        while (!data().contains("version: 1")) {
            Thread.sleep(10); // the async save
        }
        // With the file gone, finding the version after stop can only come from the save done on
        // disable.
        Files.delete(new File(dir, "plugins/Gnotas/player_data.yml").toPath());
        server.stop();
        assertTrue(data().contains("version: 1"), data());
    }

    @Test
    void joinGivesBookThenReminder() throws Exception {
        start();
        // Within 39 ticks nothing reaches Steve; .Bob, whose name starts with a dot, is the player
        // later given the terms in chat instead of a book.
        lacks(run(39, "join Steve", "join .Bob"), "[Steve]");
        // At tick 40, Steve's book is the first line printed.
        List<String> out = run(1);
        assertTrue(out.get(0).startsWith("[Steve] item received: WRITTEN_BOOK \"Termos de Servico\" by Administracao, 5 pages"));
        has(out, "[Steve] [Gnotas] Você recebeu o livro dos Termos de Serviço. Leia e digite /gaceitar.",
                "[.Bob] [Gnotas] Os termos aparecem abaixo, no chat. Leia e digite /gaceitar.",
                "[.Bob] ===== Termos de Serviço =====", "[.Bob] 1. Respeito");
        lacks(out, "[.Bob] item received");
        lacks(out, MUST_ACCEPT);
        // The reminder arrives within the next 20 ticks, by tick 60.
        has(run(20), MUST_ACCEPT);
        // Rejoining without accepting gives no second book.
        lacks(run(60, "quit Steve", "join Steve"), "[Steve] item received");
    }

    @Test
    void gtermosOpensBookForJavaAndChatForBedrock() throws Exception {
        start();
        // With zero ticks the book opens at once for Steve, while .Bob gets the chat version.
        List<String> out = run(0, "join Steve", "join .Bob", "Steve: /gtermos", ".Bob: /gtermos");
        assertTrue(out.get(0).startsWith("[Steve] book opened: WRITTEN_BOOK \"Termos de Servico\""), out.get(0));
        has(out, "[.Bob] ===== Termos de Serviço =====", "[.Bob] ===== Digite /gaceitar para aceitar =====");
        lacks(out, "[.Bob] book opened");
        // Leaving before the held item comes back still gives it back (here an empty hand).
        server.getPlayer("Steve").getInventory().setHeldItemSlot(1);
        run(1, "Steve: /gtermos", "quit Steve", "join Steve");
        assertEquals(Material.AIR, server.getPlayer("Steve").getInventory().getItemInMainHand().getType());
    }

    @Test
    void gtermosInChatWhenJavaBookClickIsOff() throws Exception {
        // With java-book-click off, Steve also gets the chat text instead of an opened book.
        start("java-book-click: true", "java-book-click: false");
        List<String> out = run(0, "join Steve", "Steve: /gtermos");
        has(out, "[Steve] ===== Termos de Serviço =====");
        lacks(out, "[Steve] book opened");
    }

    @Test
    void gaceitarStoresAndWelcomesOnce() throws Exception {
        start();
        // The 20 ticks let the welcome effects play, and exactly three fireworks spawn in the
        // world.
        List<String> out = run(20, "join Steve", "Steve: /gaceitar");
        has(out, "[Steve] [Gnotas] Obrigado! Você aceitou os Termos de Serviço.",
                "[Steve] Bem-vindo(a), Steve, ao StubServer!", "[Steve] Termos versão 1 aceitos. Gnotas v1.0.0.",
                "[Steve] title: Bem-vindo(a)! / Steve, bom jogo!", "[Steve] sound: ENTITY_PLAYER_LEVELUP");
        assertEquals(3, out.stream().filter(line -> line.startsWith("[world] firework at ")).count());
        // A second acceptance only reports the stored version, and the console is refused because
        // only players may accept.
        has(run(0, "Steve: /gaceitar"), "[Steve] Você já aceitou os Termos de Serviço (versão 1).");
        has(run(0, "gaceitar"), "[CONSOLE] [Gnotas] Este comando só pode ser usado por jogadores.");
    }

    @Test
    void chatIsBlockedUntilAccepted() throws Exception {
        start();
        List<String> out = run(0, "join Steve", "Steve: hello");
        has(out, "[Steve] [Gnotas] Aceite os Termos de Serviço antes de usar o chat: digite /gaceitar.");
        lacks(out, "[CONSOLE] <Steve>");
        has(run(0, "Steve: /gaceitar", "Steve: hello"), "[CONSOLE] <Steve> hello");
    }

    @Test
    void commandsAreBlockedButAllowedOnesPass() throws Exception {
        // Turns block-commands on, since the bundled config has it off.
        start("block-commands: false", "block-commands: true");
        String blocked = "[Steve] [Gnotas] Aceite os Termos de Serviço antes de usar comandos: digite /gaceitar.";
        has(run(0, "join Steve", "Steve: /gnotas version"), blocked);
        // /gtermos and /gaceitar pass the block. Once Steve has accepted, /gnotas version reaches
        // the command and fails only on permission, so no blocked line appears.
        List<String> out = run(0, "Steve: /gtermos", "Steve: /gaceitar", "Steve: /gnotas version");
        lacks(out, blocked);
        has(out, "[Steve] [Gnotas] Obrigado! Você aceitou os Termos de Serviço.",
                "[Steve] [Gnotas] Você não tem permissão para isso.");
    }

    @Test
    void helpListsOperatorThenPlayerCommands() throws Exception {
        start();
        // The bare command and the ajuda subcommand print the same help from the console.
        for (String line : new String[] {"gnotas", "gnotas ajuda"}) {
            List<String> out = run(0, line);
            // Indexes 0 to 2 and 11 to 13 fix the layout: the operator section holds nine lines,
            // indexes 2 to 10, before the separator at index 11.
            assertEquals(List.of("[CONSOLE] ===== Gnotas - Ajuda =====", "[CONSOLE] Comandos de operador:",
                    "[CONSOLE]   /gnotas ajuda - mostra esta ajuda"), out.subList(0, 3));
            assertEquals(List.of("[CONSOLE] -----------------------------", "[CONSOLE] Comandos de jogador:",
                    "[CONSOLE]   /gtermos - mostra os Termos de Serviço"), out.subList(11, 14));
        }
    }

    @Test
    void reloadRereadsConfigMessagesAndData() throws Exception {
        start();
        run(0, "join Steve");
        File config = new File(dir, "plugins/Gnotas/config.yml");
        // Switches the language on disk, so the reload message comes out in English.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("language: pt_BR", "language: en_US"));
        // Writes Steve, who never accepted, as accepted at version 1, so check reports acceptance
        // only if the data was reread.
        Files.writeString(new File(dir, "plugins/Gnotas/player_data.yml").toPath(),
                "players:\n  " + server.getPlayer("Steve").getUniqueId() + ":\n    version: 1\n");
        has(run(0, "gnotas recarregar", "gnotas check Steve"), "[CONSOLE] [Gnotas] Config, messages and data reloaded.",
                "[CONSOLE] Steve accepted the terms (version 1).");
    }

    @Test
    void versionShowsPluginAndTermsVersions() throws Exception {
        start();
        assertEquals(List.of("[CONSOLE] Gnotas v1.0.0 | Termos versão 1"), run(0, "gnotas versao"));
    }

    @Test
    void resetClearsOnlineAndOfflinePlayers() throws Exception {
        start();
        // Alex quits first, so reset has to find a player who is offline; both names of each
        // subcommand are exercised.
        run(0, "join Steve", "join Alex", "Steve: /gaceitar", "Alex: /gaceitar", "quit Alex");
        has(run(0, "gnotas reset Steve", "gnotas resetar Alex", "gnotas check Steve", "gnotas check Alex"),
                "[CONSOLE] O aceite de Steve foi apagado.", "[CONSOLE] O aceite de Alex foi apagado.",
                "[CONSOLE] Steve ainda não aceitou os termos atuais.", "[CONSOLE] Alex ainda não aceitou os termos atuais.");
    }

    @Test
    void resetAllClearsEveryone() throws Exception {
        start();
        run(0, "join Steve", "join Alex", "Steve: /gaceitar", "Alex: /gaceitar");
        has(run(0, "gnotas reset-all", "gnotas pending"), "[CONSOLE] [Gnotas] O aceite de todos os jogadores foi apagado.",
                "[CONSOLE] - Steve", "[CONSOLE] - Alex");
    }

    @Test
    void checkTellsAcceptedFromNot() throws Exception {
        start();
        run(0, "join Steve", "join Alex", "Steve: /gaceitar");
        assertEquals(List.of("[CONSOLE] Steve aceitou os termos (versão 1).", "[CONSOLE] Alex ainda não aceitou os termos atuais."),
                run(0, "gnotas checar Steve", "gnotas check Alex"));
    }

    @Test
    void forceAcceptsForOnlinePlayersOnly() throws Exception {
        start();
        // Alex leaves, so force, which needs an online player, reports Alex as not found.
        run(0, "join Steve", "join Alex", "quit Alex");
        has(run(0, "gnotas forcar Steve", "gnotas force Alex", "gnotas check Steve"),
                "[Steve] [Gnotas] Obrigado! Você aceitou os Termos de Serviço.", "[CONSOLE] Aceite forçado para Steve.",
                "[CONSOLE] Jogador Alex não encontrado.", "[CONSOLE] Steve aceitou os termos (versão 1).");
    }

    @Test
    void pendingListsOnlinePlayersWhoHaveNotAccepted() throws Exception {
        start();
        // With no one online, the all-accepted message is printed.
        has(run(0, "gnotas pending"), "[CONSOLE] [Gnotas] Todos os jogadores online aceitaram os termos.");
        List<String> out = run(0, "join Steve", "join Alex", "Steve: /gaceitar", "gnotas pendentes");
        has(out, "[CONSOLE] Jogadores online que ainda não aceitaram:", "[CONSOLE] - Alex");
        lacks(out, "[CONSOLE] - Steve");
    }

    @Test
    void updateRaisesVersionAndEveryoneAcceptsAgain() throws Exception {
        start();
        // Alex accepts and then leaves, so the notice given to an offline player on the next join
        // can be checked.
        run(0, "join Steve", "Steve: /gaceitar", "join Alex", "Alex: /gaceitar", "quit Alex");
        // atualizar raises the version to 2, writes it to config.yml and notifies online Steve
        // twice, and his version 1 acceptance no longer counts.
        has(run(0, "gnotas atualizar", "gnotas check Steve"), "[CONSOLE] Termos agora na versão 2.",
                "[Steve] Os Termos de Serviço foram atualizados para a versão 2!",
                "[Steve] Os Termos foram atualizados! Versao: 2. Use /gaceitar",
                "[CONSOLE] Steve ainda não aceitou os termos atuais.");
        assertTrue(Files.readString(new File(dir, "plugins/Gnotas/config.yml").toPath()).contains("terms-version: 2"));
        // A player stored at the old version gets the notice on join, and the flow again.
        List<String> out = run(60, "join Alex");
        has(out, "[Alex] Os Termos foram atualizados! Versao: 2. Use /gaceitar",
                "[Alex] [Gnotas] Você precisa aceitar os Termos de Serviço para jogar. Leia com /gtermos e aceite com /gaceitar.");
    }

    @Test
    void tabCompletesForAdminsOnly() throws Exception {
        start();
        // Admin is made operator before joining, so it has the admin permission; Steve is not.
        run(0, "op Admin", "join Admin", "join Steve");
        // "re" completes to six subcommands, and "check s" gives Steve, so the prefix match
        // ignores case. pending takes no name, so it gives nothing, and Steve, not an admin, gets
        // an empty list.
        has(run(0, "tab Admin /gnotas re", "tab Admin /gnotas check s", "tab Admin /gnotas pending s", "tab Steve /gnotas "),
                "[Admin] tab: recarregar, reload, resetar, reset, resetar-todos, reset-all", "[Admin] tab: Steve",
                "[Admin] tab: ", "[Steve] tab: ");
        has(run(0, "Steve: /gnotas"), "[Steve] [Gnotas] Você não tem permissão para isso.");
    }

    @Test
    void languagePicksItsFile() throws Exception {
        start("language: pt_BR", "language: es_ES");
        // 40 ticks reach the book delivery, whose message comes from the Spanish file.
        has(run(40, "join Steve"), "[Steve] [Gnotas] Recibiste el libro de los Términos de Servicio. Léelo y escribe /gaceitar.");
    }

    @Test
    void unknownLanguageFallsBackToPortuguese() throws Exception {
        start("language: pt_BR", "language: fr_FR");
        // fr_FR has no file, so the Portuguese reload message appears.
        has(run(0, "gnotas reload"), "[CONSOLE] [Gnotas] Configuração, mensagens e dados recarregados.");
    }

    @Test
    void acceptanceSurvivesRestart() throws Exception {
        start();
        run(0, "join Steve", "Steve: /gaceitar");
        // A restart on the same folder must read the saved acceptance back, so Steve's chat
        // passes.
        server.stop();
        start();
        has(run(0, "join Steve", "Steve: hello"), "[CONSOLE] <Steve> hello");
    }

    @Test
    void bypassSkipsJoinFlowAndChatBlock() throws Exception {
        start();
        // As operator, Admin skips both the join flow and the chat block: no book, no Gnotas line,
        // and the chat passes within 60 ticks.
        run(0, "op Admin");
        List<String> out = run(60, "join Admin", "Admin: hi");
        has(out, "[CONSOLE] <Admin> hi");
        lacks(out, "[Admin] [Gnotas]");
        lacks(out, "[Admin] item received");
    }

    @Test
    void wrongOrMissingNamesAreRefused() throws Exception {
        start();
        for (String sub : new String[] {"reset", "check", "force"}) {
            // For each subcommand, an unknown name and a missing name give different refusals.
            has(run(0, "gnotas " + sub + " Nobody", "gnotas " + sub), "[CONSOLE] Jogador Nobody não encontrado.",
                    "[CONSOLE] [Gnotas] Argumentos inválidos. Use /gnotas ajuda.");
        }
        has(run(0, "gnotas foo"), "[CONSOLE] [Gnotas] Subcomando desconhecido. Use /gnotas ajuda.");
    }

    @Test
    void termsDisabledTurnsFlowAndBlocksOff() throws Exception {
        // Disables the terms, matching their enabled key by the give-book line after it, and turns
        // command blocking on. /gnotas still reaches its permission check, so blocking is off
        // while the terms are off.
        start("enabled: true\n  give-book", "enabled: false\n  give-book", "block-commands: false", "block-commands: true");
        List<String> out = run(60, "join Steve", "Steve: hello", "Steve: /gnotas");
        has(out, "[CONSOLE] <Steve> hello", "[Steve] [Gnotas] Você não tem permissão para isso.");
        lacks(out, "[Steve] item received");
        lacks(out, MUST_ACCEPT);
    }
}
