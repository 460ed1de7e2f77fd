package org.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for the Paper server: it loads plug-ins, keeps the players, runs ticks and commands, and
 * prints every log line and everything a player or the console receives. Its console reads
 * {@code join}, {@code quit}, {@code perm}, {@code region}, {@code wait}, {@code papi},
 * {@code complete}, {@code stop} and commands; see README.md.
 */
public final class Server {

    private final File folder;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Scheduler scheduler = new Scheduler();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) { print("CONSOLE chat: " + plain(message)); }
    };
    private boolean stopped;

    /**
     * A server working in the given folder, with the named stand-in plug-ins installed: WorldGuard,
     * PlaceholderAPI, Vault (which also registers an Economy service).
     */
    public Server(File folder, String... with) {
        this.folder = folder;
        Bukkit.setServer(this);
        for (String name : with) {
            JavaPlugin plugin = new JavaPlugin() { };
            plugin.init(this, new PluginDescriptionFile(name, "stand-in"));
            pluginManager.addPlugin(plugin);
            plugin.setEnabled(true);
            if (name.equals("Vault")) servicesManager.register(Economy.class, new Economy() { });
        }
    }

    /** Runs the server on this folder: {@code [--with A,B] plugin.jar...}, then console lines from standard input. */
    public static void main(String[] args) throws Exception {
        int first = args.length > 1 && args[0].equals("--with") ? 2 : 0;
        Server server = new Server(new File("."), first == 2 ? args[1].split(",") : new String[0]);
        for (String jar : Arrays.copyOfRange(args, first, args.length)) {
            server.load(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) server.console(line);
            } catch (RuntimeException e) {
                server.print("Could not run '" + line + "': " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        // Only the command names are registered. The plugin.yml aliases and the plugin-name prefix
        // form, which Bukkit also accepts, are not, so dispatch and complete find a command by its
        // lower-cased name alone.
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        description.getPermissions().forEach((name, values) -> {
            // Only a default of true grants the permission to every player. Bukkit also knows op,
            // not op and false, and grants not op permissions to every non-operator; this stub has
            // no operators at all.
            if ("true".equals(String.valueOf(values.get("default")))) defaultPermissions.add(name);
        });
        plugin.init(this, description);
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Runs one console line. */
    public void console(String line) {
        String[] words = line.trim().split(" +");
        String rest = line.substring(line.indexOf('/') + 1);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2] : "world", words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "quit" -> quit(words[1]);
            case "perm" -> getPlayer(words[1]).setPermission(words[2].replaceFirst("^-", ""), !words[2].startsWith("-"));
            case "region" -> WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(getWorld(words[1])))
                .addRegion(new ProtectedRegion(words[2], Arrays.stream(words, 3, 9).mapToInt(Integer::parseInt).toArray()));
            case "wait" -> tick(20 * Integer.parseInt(words[1]));
            case "papi" -> print(PlaceholderAPI.setPlaceholders(getPlayer(words[1]), line.trim().split(" +", 3)[2]));
            case "complete" -> print(words[1] + " completions: " + complete(getPlayer(words[1]), rest));
            case "stop" -> stop();
            default -> {
                if (words[0].startsWith("/")) dispatch(console, rest.trim());
                else if (words.length > 1 && words[1].startsWith("/")) dispatch(getPlayer(words[0]), rest.trim());
                else print("Unknown console line: " + line);
            }
        }
    }

    /** A player joins the world at the level given. */
    public Player join(String name, String world, int level) {
        Player player = new Player(this, name, getWorld(world), level);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(players.get(name)));
        players.remove(name);
    }

    /** Runs the command line, without its slash, for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage(Component.text("Unknown command: " + words[0]));
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the command line, without its slash; a trailing space starts an empty argument. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs the given number of ticks, twenty a second. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Disables the plug-ins in reverse order and waits for their asynchronous tasks. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        plugins.forEach(plugin -> ((JavaPlugin) plugin).setEnabled(false));
        scheduler.async.shutdown();
        try {
            scheduler.async.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        print("Server stopped.");
    }

    /** Prints a line and keeps it in {@link #output()}. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> output() { return output; }

    /** A logger that prints its records with the plug-in's name. */
    public Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                    + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** The plain text of a component. */
    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Whether plugin.yml gives every player the permission. */
    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }

    public File getPluginsFolder() { return new File(folder, "plugins"); }
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * This is an exact name match, while Bukkit's getPlayer(String) also matches a
     * case-insensitive prefix of a name.
     */
    public Player getPlayer(String name) { return players.get(name); }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * The name and version are fixed, where a real server reports its own build.
     */
    public String getName() { return "Stand-in"; }
    public String getVersion() { return "1.20.4-stand-in"; }
    /**
     * This is always false, whereas Bukkit reports the online-mode setting of its
     * server.properties.
     */
    public boolean getOnlineMode() { return false; }

    /** Runs tasks on the server's ticks, and asynchronous ones on other threads. */
    private final class Scheduler implements BukkitScheduler {

        private final List<Task> tasks = new ArrayList<>();
        private final ExecutorService async = Executors.newCachedThreadPool();
        private long currentTick;

        private final class Task implements BukkitTask {
            private final Runnable runnable;
            private final long period;
            private long next;
            private volatile boolean cancelled;

            Task(Runnable runnable, long delay, long period) {
                this.runnable = runnable;
                this.next = currentTick + Math.max(1, delay);
                this.period = period;
            }

            @Override
            public void cancel() { cancelled = true; }

            @Override
            public boolean isCancelled() { return cancelled; }
        }

        void tick() {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.next > currentTick) continue;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    print("[WARNING] A task threw " + e);
                    e.printStackTrace();
                }
                if (task.period > 0) task.next += task.period;
                else task.cancel();
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }

        private BukkitTask schedule(Runnable runnable, long delay, long period) {
            Task task = new Task(runnable, delay, period);
            tasks.add(task);
            return task;
        }

        /**
         * The plugin argument is ignored here and in the two methods below, while Bukkit rejects a
         * null plugin and throws when the plugin is not enabled.
         */
        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }

        @Override
        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            return schedule(task, delay, period);
        }

        @Override
        public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
            Task task = new Task(runnable, 0, 0);
            async.execute(() -> {
                if (!task.cancelled) runnable.run();
            });
            return task;
        }
    }
}
