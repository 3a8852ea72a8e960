// Stand-in for a Minecraft server (none can be had here): loads one plug-in by its plugin.yml, runs its
// tasks 20 ticks a second on the main thread and others on an async thread, fires events to its
// listeners, dispatches its commands, and takes players and commands from a console on standard input.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server, BukkitScheduler, PluginManager, World {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
    }

    private record Task(long due, long order, Runnable task) {}

    private record Handler(EventHandler annotation, Listener listener, Method method) {}

    /** Every line printed to a player or the console, in order. */
    public final List<String> output = new ArrayList<>();
    private final File root;
    private final Map<String, StubPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(
            Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private final ExecutorService async = Executors.newSingleThreadExecutor();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("CONSOLE", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private JavaPlugin plugin;
    private long tick;
    private long taskCount;

    /** A server whose plug-ins keep their data in root/plugins/NAME. */
    public StubServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Usage: java -jar bukkit-stub.jar PLUGIN.jar [FOLDER], then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "."));
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StubServer.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    server.handle(line);
                } catch (RuntimeException e) {
                    server.print("Server", "error: " + e);
                }
            }
            server.tick(1);
            Thread.sleep(50);
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put(command, new Command()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, node) -> permissionDefaults.put(permission, String.valueOf(node.get("default"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version"))),
                new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    /** Waits for the async tasks, then disables the plug-in. */
    public void stop() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
        plugin.onDisable();
    }

    /** One console line: join, quit, op, tab, NAME: TEXT, or a console command. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        int colon = line.indexOf(": ");
        if (line.isBlank()) {
            return;
        } else if (words[0].equals("join")) {
            StubPlayer player = players.computeIfAbsent(rest.toLowerCase(), key -> new StubPlayer(this, rest));
            player.online = true;
            call(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            StubPlayer player = online(rest);
            call(new PlayerQuitEvent(player));
            player.online = false;
            // As a server saves a player at quit: a later join gets a new player with this inventory.
            players.put(rest.toLowerCase(), new StubPlayer(player));
        } else if (words[0].equals("op")) {
            ops.add(rest.toLowerCase());
        } else if (words[0].equals("tab")) {
            String[] target = rest.split(" /", 2);
            String[] args = target[1].split(" ", -1);
            Command command = commands.get(args[0].toLowerCase());
            List<String> offered = command == null ? List.of()
                    : command.tabComplete(online(target[0]), args[0], Arrays.copyOfRange(args, 1, args.length));
            print(target[0], "tab: " + String.join(", ", offered));
        } else if (colon > 0 && getPlayer(line.substring(0, colon)) != null) {
            chat(online(line.substring(0, colon)), line.substring(colon + 2));
        } else {
            dispatch(console, line.trim());
        }
    }

    private StubPlayer online(String name) {
        StubPlayer player = (StubPlayer) getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private void chat(StubPlayer player, String text) {
        if (text.startsWith("/")) {
            if (!call(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
                // The text is dispatched as typed. A Bukkit server dispatches the event's message,
                // which handlers may have changed with setMessage.
                dispatch(player, text.substring(1));
            }
        } else if (!call(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            // The chat event is fired on the calling thread here, and the line is built from the
            // player's name and the original text and sent to every online player. A Bukkit server
            // fires it off the main thread and sends the line formatted by the event to the
            // event's recipients.
            broadcastMessage("<" + player.getName() + "> " + text);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Runs the handlers for the event in priority order; those that ignore cancelled events skip it once cancelled. */
    private PlayerEvent call(PlayerEvent event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)
                    && !(event.isCancelled() && handler.annotation().ignoreCancelled())) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler ends the event here, and the exception reaches the console
                    // line's caller. Bukkit logs the failure and goes on to the next handler.
                    throw new IllegalStateException("event handler failed: " + handler.method(), e);
                }
            }
        }
        return event;
    }

    boolean hasPermission(String name, String permission) {
        String byDefault = permissionDefaults.getOrDefault(permission, "op");
        // Only the defaults true and op grant anything here. A permission declared with default
        // "not op", which Bukkit grants to non-operators, is refused to everyone.
        return byDefault.equals("true") || byDefault.equals("op") && ops.contains(name.toLowerCase());
    }

    /** Prints a line that a player or the console receives, as [NAME] text, without colour codes. */
    void print(String name, String text) {
        String line = "[" + name + "] " + ChatColor.stripColor(text);
        output.add(line);
        System.out.println(line);
    }

    /** Runs the given number of ticks, each with the main-thread tasks that fall due in it. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick++;
            while (!tasks.isEmpty() && tasks.peek().due() <= tick) {
                tasks.poll().task().run();
            }
        }
    }

    @Override
    public String getName() {
        return "StubServer";
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches here. Bukkit's getPlayer(String) also accepts
        // a prefix of an online player's name.
        StubPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.getOrDefault(name.toLowerCase(), new StubPlayer(this, name));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StubPlayer::isOnline).toList();
    }

    @Override
    public void broadcastMessage(String message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    @Override
    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 0);
    }

    /** A delay below one tick runs on the next tick. */
    @Override
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1, delay), taskCount++, task));
    }

    @Override
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // A single worker thread runs the async tasks one at a time, in the order given. Bukkit's
        // scheduler may run several of them at once on different threads.
        async.execute(task);
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods, including inherited ones, are searched here. Bukkit also registers
        // non-public handler methods declared in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(annotation, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public <T> T spawn(Location location, Class<T> type) {
        if (type != Firework.class) {
            throw new IllegalArgumentException("the stand-in spawns fireworks only, not " + type);
        }
        return type.cast(new Firework() {
            private FireworkMeta meta = new FireworkMeta();

            @Override
            public FireworkMeta getFireworkMeta() {
                return meta.clone();
            }

            @Override
            public void setFireworkMeta(FireworkMeta meta) {
                this.meta = meta.clone();
            }

            @Override
            public void detonate() {
                print("world", "firework at " + location + ": " + meta);
            }
        });
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        print("world", "item dropped at " + location + ": " + item);
    }
}
