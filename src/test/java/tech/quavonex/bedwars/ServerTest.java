/*
 * Shared setup for the plugin tests. Before each test it makes folders in a fresh temporary
 * directory, starts a Server, loads one world by hand and registers three BedWars games. It then
 * enables BedWars and PlaceholderAPI, loads the plugin and keeps the world named world as the
 * lobby. The helpers join players and wait for the kit, rewrite config.yml and reload, fire
 * events, and turn items and text into plain strings for assertions.
 */
package tech.quavonex.bedwars;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.screamingsandals.bedwars.api.BedwarsAPI;
import org.screamingsandals.bedwars.api.Team;
import org.screamingsandals.bedwars.api.game.Game;

/** Starts the stand-in server as the lobby runs: arena folders, BedWars with the config's games, PlaceholderAPI, the plugin. */
abstract class ServerTest {
    @TempDir
    File dir;
    Server server;
    BedwarsAPI bedwars;
    Game solo1, solo2, doubles1;
    World lobby;

    @BeforeEach
    void start() throws Exception {
        // The plugin loads only bw-solo1 and bw-doubles1 as arenas. The folder nested under world
        // is not one of them, bw-loaded is already loaded below, and lobby-backup lacks the bw-
        // prefix.
        for (String d : List.of("world/dimensions/minecraft/bw-solo1", "bw-solo1", "bw-doubles1", "bw-loaded", "lobby-backup"))
            new File(dir, d).mkdirs();
        server = new Server(dir);
        new WorldCreator("bw-loaded").createWorld();
        bedwars = new BedwarsAPI();
        // solo1 and doubles1 share these teams, whose number limits the team's players (Red takes
        // one); solo2 gets none.
        Team[] teams = {new Team("Red", 1), new Team("Blue", 2), new Team("Green", 2)};
        bedwars.games.addAll(List.of(solo1 = new Game("solo1", 4, teams), solo2 = new Game("solo2", 4), doubles1 = new Game("doubles1", 8, teams)));
        server.enabledPlugins.addAll(List.of("BedWars", "PlaceholderAPI"));
        server.loadPlugin("plugin.yml");
        lobby = server.getWorld("world");
    }

    /** A player who has logged in and got the lobby kit. */
    Player join(String name) {
        Player p = server.join(name);
        // The plugin hands out the kit on the second tick.
        server.tick(2);
        return p;
    }

    /** Changes the plugin's config.yml and has the console type /shottybw reload. */
    void edit(String from, String to) throws IOException {
        Path config = dir.toPath().resolve("plugins/QuavonexBedwars/config.yml");
        // Every occurrence of from is replaced. If from isn't found, the file is written back
        // unchanged and only the reload happens.
        Files.writeString(config, Files.readString(config).replace(from, to));
        server.dispatchCommand(server.console, "shottybw reload");
    }

    boolean cancelled(Event event) { return server.callEvent(event).isCancelled(); }

    static String describe(ItemStack item) { return item == null ? null : item.type + " " + plain(item.getItemMeta().displayName()); }

    static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }
}
