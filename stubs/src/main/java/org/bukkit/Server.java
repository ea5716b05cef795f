// Stand-in for Paper's server (Minecraft itself is not rebuilt): worlds, players, plugins, commands, events, ticks, channels.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server is its own plugin manager, scheduler and messenger. */
public final class Server {
    /** What the plugins log, and what the console is told. */
    public final List<String> log = new ArrayList<>();
    public final CommandSender console = log::add;
    /** Names of the enabled plugins; the host adds the outside plugins (BedWars, PlaceholderAPI) it runs. */
    public final Set<String> enabledPlugins = new HashSet<>();
    private final File container;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private final Set<String> channels = new HashSet<>();
    private long tick;

    private record Handler(Listener listener, Method method, EventHandler info) {}

    /** Starts the server in the given world container, with its main world "world". */
    public Server(File container) {
        this.container = container;
        Bukkit.server = this;
        new WorldCreator("world").createWorld();
    }

    public File getWorldContainer() { return container; }

    public World getWorld(String name) { return worlds.get(name); }

    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name, n -> new World(creator));
    }

    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    public Server getMessenger() { return this; }

    // ---- plugins and commands ----

    /** Loads a plugin from a plugin.yml on the class path, as from a plugin jar, and enables it. */
    public JavaPlugin loadPlugin(String description) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(description)) { yml = new Yaml().load(in); }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) yml.get("name");
        plugin.init(this, name, String.valueOf(yml.get("version")), new File(container, "plugins/" + name));
        if (yml.get("commands") instanceof Map<?, ?> cmds) for (Object c : cmds.keySet()) commands.put(String.valueOf(c), plugin);
        plugins.put(name, plugin);
        enabledPlugins.add(name);
        plugin.onEnable();
        return plugin;
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) { return enabledPlugins.contains(name); }

    /** Routes a typed command line (without the slash) to its plugin; false when no plugin owns it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] p = line.split(" ");
        String name = p[0].toLowerCase(Locale.ROOT);
        JavaPlugin owner = commands.get(name);
        return owner != null && owner.onCommand(sender, new Command(name), p[0], Arrays.copyOfRange(p, 1, p.length));
    }

    /** The suggestions for a partly typed command line; the last argument may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] p = line.split(" ", -1);
        String name = p[0].toLowerCase(Locale.ROOT);
        JavaPlugin owner = commands.get(name);
        return owner == null ? List.of() : owner.onTabComplete(sender, new Command(name), p[0], Arrays.copyOfRange(p, 1, p.length));
    }

    // ---- events ----

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Calls the handlers of the event in priority order, skipping ignoreCancelled ones once it is cancelled. */
    public <T extends Event> T callEvent(T event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || h.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) { throw new IllegalStateException("Could not pass " + event + " to " + h.method(), e); }
        }
        return event;
    }

    // ---- scheduler ----

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(1, delay), t -> new ArrayList<>()).add(task);
    }

    /** Runs that many ticks; each runs the tasks due at it in the order they were scheduled. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            List<Runnable> due = tasks.remove(++tick);
            if (due != null) due.forEach(Runnable::run);
        }
    }

    // ---- plugin channels ----

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) { channels.add(plugin.getName() + " " + channel); }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) { return channels.contains(plugin.getName() + " " + channel); }

    // ---- players ----

    public Player getPlayer(UUID id) { return players.get(id); }

    /** A player logs in at the main world's spawn. */
    public Player join(String name) {
        Player p = new Player(name, worlds.get("world").spawn);
        players.put(p.getUniqueId(), p);
        callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
    }
}
