/*
 * Checks what the plugin does on enable and on reload. It writes its config and registers the
 * BungeeCord channel, placeholders, listeners and commands at once, and spawns the NPCs forty
 * ticks later. It loads each unloaded bw- folder as a void arena world with every listed rule off,
 * time set to 6000, and no storm, autosave or structures. It fixes the lobby world at time 6000
 * with its spawn and border taken from the config, and does so again on each reload.
 */
package tech.quavonex.bedwars;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enablingSetsUpConfigListenersCommandsChannelPlaceholdersAndLaterNpcs() {
        assertTrue(new File(dir, "plugins/QuavonexBedwars/config.yml").isFile());
        assertTrue(server.isOutgoingChannelRegistered(server.getPlugin("QuavonexBedwars"), "BungeeCord"));
        assertEquals("2 games", PlaceholderAPI.setPlaceholders(null, "%shottybw_mode_solo_games% games"));
        Player p = server.join("Steve");
        // Drops are already stopped right after login, before the two-tick kit.
        assertTrue(server.callEvent(new PlayerDropItemEvent(p)).isCancelled());
        assertTrue(server.dispatchCommand(p, "bwplay solo"));
        assertTrue(bedwars.isPlayerPlayingAnyGame(p));
        // No NPC exists after 39 ticks; the one configured NPC appears on the fortieth.
        server.tick(39);
        assertTrue(lobby.getEntities().isEmpty());
        server.tick(1);
        assertEquals(1, lobby.getEntities().size());
    }

    @Test
    void arenaFoldersLoadOnceAsVoidWorldsAndLoadedOnesAreSkipped() {
        assertTrue(server.log.contains("INFO [QuavonexBedwars] Loaded 2 arena world(s) with prefix 'bw-'"));
        assertNull(server.getWorld("lobby-backup"));
        // bw-loaded was loaded before the plugin, so its time was never set.
        assertEquals(0, server.getWorld("bw-loaded").time);
        for (String name : List.of("bw-solo1", "bw-doubles1")) {
            World w = server.getWorld(name);
            assertInstanceOf(QuavonexBedwars.VoidGenerator.class, w.generator);
            for (GameRules rule : GameRules.values()) assertEquals(false, w.gameRules.get(rule));
            assertEquals(6000, w.time);
            assertFalse(w.storm || w.autoSave || w.generateStructures);
        }
        // The void generator is also handed out when a world asks for the plugin by name.
        World asked = new WorldCreator("void").generator("QuavonexBedwars").createWorld();
        assertInstanceOf(QuavonexBedwars.VoidGenerator.class, asked.generator);
    }

    @Test
    void lobbyIsFrozenAtMiddayWithItsSpawnAndBorderOnStartAndReload() throws Exception {
        // The lobby gets exactly these three rules, all off.
        assertEquals(Map.of(GameRules.ADVANCE_TIME, false, GameRules.ADVANCE_WEATHER, false, GameRules.SPAWN_MOBS, false), lobby.gameRules);
        assertEquals(6000, lobby.time);
        assertFalse(lobby.storm || lobby.thundering);
        assertEquals(new Location(lobby, 0, 100, 0, 0, 0), lobby.spawn);
        assertEquals(5.999997E7, lobby.border.size);
        // The clock is moved by hand to show that a reload sets it back to 6000.
        lobby.time = 1000;
        edit("border-size: 0", "border-size: 64");
        // A spawn written without a pitch gets pitch 0.
        edit("spawn: 0;100;0;0;0", "spawn: 10;90;-20;180");
        assertEquals(6000, lobby.time);
        assertEquals(new Location(lobby, 10, 90, -20, 180, 0), lobby.spawn);
        // The border is centred on the spawn's x and z, takes its size from the config, deals no
        // damage and has no warning distance.
        assertEquals(List.of(10.0, -20.0, 64.0, 0.0), List.of(lobby.border.centerX, lobby.border.centerZ, lobby.border.size, lobby.border.damageAmount));
        assertEquals(0, lobby.border.warningDistance);
        // With the lobby pointing at a world that isn't loaded, the reload still finishes and logs
        // its usual line last.
        edit("  world: world", "  world: nowhere");
        assertEquals("QuavonexBedwars reloaded.", server.log.getLast());
    }
}
