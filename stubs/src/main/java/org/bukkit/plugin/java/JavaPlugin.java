// Stand-in for Paper's JavaPlugin: name, version, data folder, config.yml, logger and the callbacks a server calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.generator.ChunkGenerator;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    public record PluginMeta(String name, String version) {
        public String getVersion() { return version; }
    }

    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private ConfigurationSection config;

    /** Called by the stand-in server when it loads the plugin from its plugin.yml. */
    public final void init(Server server, String name, String version, File dataFolder) {
        this.server = server;
        meta = new PluginMeta(name, version);
        this.dataFolder = dataFolder;
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.log.add(r.getLevel() + " [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public Server getServer() { return server; }

    public String getName() { return meta.name(); }

    public PluginMeta getPluginMeta() { return meta; }

    public Logger getLogger() { return logger; }

    public void onEnable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }

    /** Writes the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void reloadConfig() {
        // A missing config.yml throws here, while Paper starts empty; the jar's config.yml is
        // never applied as defaults.
        try (Reader in = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
            Map<?, ?> values = new Yaml().load(in);
            config = new ConfigurationSection(values == null ? Map.of() : values);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
