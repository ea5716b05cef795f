/*
 * Tests the lobby side of the plugin on the server that ServerTest sets up. It covers the delayed
 * kit of a compass and a red bed, given on login or on coming back to the lobby world. It also
 * covers the compass menu and its mode buttons, the bwplay, bwlobby and shottybw commands with tab
 * completion, the Connect message of the red bed, the NPCs read from the config and clicks on
 * them, and the protection of lobby players. Each test drives the server with joins, teleports,
 * commands, fired events and ticks, and checks the players, worlds and log afterwards. Config
 * changes go through edit, which also reloads.
 */
package tech.quavonex.bedwars;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.IntStream;

import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.screamingsandals.bedwars.api.game.GameStatus;

class LobbyTest extends ServerTest {
    /**
     * A spot in the bw-solo1 arena world, which the setup creates from its folder; used wherever a
     * player must stand outside the lobby world.
     */
    Location arena() { return new Location(server.getWorld("bw-solo1"), 0, 70, 0, 0, 0); }

    /**
     * The kit comes on the second tick after login, not the first. On that tick the player is also
     * put on the lobby spawn and leftovers like the compass in slot 5 are removed. Health, food
     * and saturation are set back to full and fire to zero, in adventure mode with slot 0 held. A
     * player already in creative keeps it, and one who is in a BedWars game gets no kit.
     */
    @Test
    void joiningTeleportsToTheSpawnAndGivesTheKitTwoTicksLater() {
        Player p = server.join("Steve"), builder = server.join("Bob"), playing = server.join("Pat");
        builder.gameMode = GameMode.CREATIVE;
        solo1.joinToGame(playing);
        p.getInventory().setItem(5, new ItemStack(Material.COMPASS));
        p.health = 3;
        p.foodLevel = 2;
        p.fireTicks = 80;
        server.tick(1);
        assertNull(p.getInventory().getItem(0));
        server.tick(1);
        assertEquals(new Location(lobby, 0, 100, 0, 0, 0), p.getLocation());
        assertEquals("COMPASS Play BedWars (Right-click)", describe(p.getInventory().getItem(0)));
        assertEquals("RED_BED Back to Lobby (Right-click)", describe(p.getInventory().getItem(8)));
        assertNull(p.getInventory().getItem(5));
        assertEquals(List.of(GameMode.ADVENTURE, 0, 20.0, 20, 20f, 0),
                List.of(p.gameMode, p.getInventory().heldSlot, p.health, p.foodLevel, p.saturation, p.fireTicks));
        assertEquals(GameMode.CREATIVE, builder.gameMode);
        assertNull(playing.getInventory().getItem(0));
    }

    @Test
    void comingBackToTheLobbyGivesTheKitFiveTicksLaterIfStillThere() {
        Player p = join("Steve"), q = join("Alex");
        for (Player x : List.of(p, q)) {
            x.teleport(arena());
            x.getInventory().clear();
            x.teleport(lobby.spawn);
        }
        // After four ticks back in the lobby nobody has the kit. On the fifth, p gets it while q,
        // sent to the arena in between, does not, so the delayed hand-out checks where the player
        // is before giving it.
        server.tick(4);
        q.teleport(arena());
        assertNull(p.getInventory().getItem(0));
        server.tick(1);
        assertNotNull(p.getInventory().getItem(0));
        assertNull(q.getInventory().getItem(0));
    }

    /**
     * Only a right click with the kit's own compass counts. A physical action, or a fresh COMPASS
     * stack that is not the kit item, leaves the event uncancelled and opens nothing. The kit
     * compass cancels the click and opens the Play BedWars menu.
     */
    @Test
    void rightClickingTheCompassOpensTheMenu() {
        Player p = join("Steve");
        ItemStack compass = p.getInventory().getItem(0);
        assertFalse(cancelled(new PlayerInteractEvent(p, Action.PHYSICAL, compass)));
        assertFalse(cancelled(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, new ItemStack(Material.COMPASS))));
        assertNull(p.openInventory);
        assertTrue(cancelled(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, compass)));
        assertEquals("Play BedWars", plain(p.openInventory.title));
    }

    @Test
    void menuShowsTheFirstSevenModesWithPlayersAndOpenGames() throws IOException {
        // Puts six empty modes m1 to m6 ahead of the configured ones, so solo becomes the seventh
        // mode and doubles the eighth.
        edit("modes:", "modes:\n  m1: {}\n  m2: {}\n  m3: {}\n  m4: {}\n  m5: {}\n  m6: {}");
        solo2.status = GameStatus.RUNNING;
        solo1.joinToGame(server.join("Alex"));
        Player p = join("Steve");
        server.dispatchCommand(p, "bwplay");
        Inventory menu = p.openInventory;
        assertEquals(27, menu.getSize());
        // Buttons fill slots 10, 12, 14 and 16 first, then 11, 13 and 15. The seventh mode, solo,
        // lands on 15 and the eighth gets no slot, which the count of seven filled slots below
        // confirms.
        int[] layout = {10, 12, 14, 16, 11, 13};
        // A mode with an empty entry shows as a white bed named after its key.
        for (int i = 0; i < 6; i++) assertEquals("WHITE_BED m" + (i + 1), describe(menu.getItem(layout[i])));
        assertEquals("RED_BED Solo", describe(menu.getItem(15)));
        // Players counts Alex in solo1. Open games is 1/2 because solo2 was set running, so only
        // solo1 of the two solo games is still waiting.
        assertEquals(List.of("Players: 1", "Open games: 1/2", "", "Click to play!"),
                menu.getItem(15).getItemMeta().lore().stream().map(ServerTest::plain).toList());
        assertEquals(7, IntStream.range(0, 27).filter(i -> menu.getItem(i) != null).count());
    }

    @Test
    void clickingAModeInTheMenuClosesItAndJoinsThatMode() {
        Player p = join("Steve");
        p.permissions.add("shottybw.build");
        p.gameMode = GameMode.CREATIVE;
        server.dispatchCommand(p, "bwmenu");
        Inventory menu = p.openInventory;
        // Even a creative builder with shottybw.build takes nothing from the menu. A click on the
        // empty slot 11, or on slot 37 past the 27 menu slots, is cancelled and the menu stays
        // open.
        assertTrue(cancelled(new InventoryClickEvent(p, menu, 11)));
        assertTrue(cancelled(new InventoryClickEvent(p, menu, 37)));
        assertSame(menu, p.openInventory);
        // Slot 12 holds the second default mode, doubles, so this click closes the menu and joins
        // doubles1.
        assertTrue(cancelled(new InventoryClickEvent(p, menu, 12)));
        assertNull(p.openInventory);
        assertEquals(List.of(p), doubles1.getConnectedPlayers());
    }

    @Test
    void bwplayJoinsTheFullestWaitingGameWithRoomOrSaysWhyNot() {
        Player a = join("A"), b = join("B"), c = join("C"), d = join("D");
        // The mode word is matched regardless of case. With both solo games empty, a goes to
        // solo1. Then b also picks solo1, since a game that already has a player is the fullest
        // waiting one with room.
        server.dispatchCommand(a, "bwplay SOLO");
        server.dispatchCommand(b, "bwplay solo");
        assertEquals(List.of(a, b), solo1.getConnectedPlayers());
        solo1.joinToGame(server.join("X"));
        solo1.joinToGame(server.join("Y"));
        // X and Y bring solo1 to 4, the size given in the setup, so c goes to solo2. Once solo2 is
        // running, d finds no waiting solo game with room.
        server.dispatchCommand(c, "bwplay solo");
        assertSame(solo2, bedwars.getGameOfPlayer(c));
        solo2.status = GameStatus.RUNNING;
        server.dispatchCommand(d, "bwplay solo");
        server.dispatchCommand(d, "bwplay ranked");
        server.dispatchCommand(c, "bwplay solo");
        // The console can't be sent to a game; its refusal lands in the server log.
        server.dispatchCommand(server.console, "bwplay solo");
        assertEquals(List.of("No Solo game is available right now - try again in a moment.", "Unknown mode: ranked"), d.messages);
        assertEquals(List.of("You are already in a game."), c.messages);
        assertEquals("Players only", server.log.getLast());
    }

    @Test
    void redBedSendsConnectWithTheConfiguredServer() throws IOException {
        // Changes the server name that the red bed sends players to.
        edit("network-lobby-server: lobby", "network-lobby-server: hub-2");
        Player p = join("Steve");
        assertTrue(cancelled(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(8))));
        // The plugin message holds two strings in DataOutput's UTF format: the subcommand Connect,
        // then the target server, read back in that order.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.pluginMessages.getFirst()));
        assertEquals(List.of("Connect", "hub-2"), List.of(in.readUTF(), in.readUTF()));
    }

    @Test
    void bwlobbySendsAPlayerNotInAGameToTheSpawnWithTheKit() throws IOException {
        Player p = join("Steve"), q = join("Alex");
        for (Player x : List.of(p, q)) {
            x.teleport(arena());
            x.getInventory().clear();
        }
        solo1.joinToGame(q);
        server.dispatchCommand(p, "bwlobby");
        // q is in a game, so bwlobby leaves q in the arena. p is not in a game, so p is moved to
        // the spawn and given the kit.
        server.dispatchCommand(q, "bwlobby");
        assertEquals(lobby.spawn, p.getLocation());
        assertNotNull(p.getInventory().getItem(0));
        assertEquals(arena(), q.getLocation());
        // Points the lobby at a world that isn't loaded; bwlobby still hands p the kit.
        edit("  world: world", "  world: nowhere");
        p.getInventory().clear();
        server.dispatchCommand(p, "bwlobby");
        assertNotNull(p.getInventory().getItem(0));
    }

    @Test
    void npcsSpawnFromTheConfigSkippingUnloadedWorldsAndBrokenEntries() throws IOException {
        // The NPCs from the config first exist forty ticks after enabling.
        server.tick(40);
        Mannequin solo = (Mannequin) lobby.getEntities().getFirst();
        assertEquals(new Location(lobby, 4, 100, 0, 90, 0), solo.getLocation());
        assertEquals(List.of("Solo", "Click to play", "solo"), List.of(plain(solo.customName), plain(solo.description),
                solo.getPersistentDataContainer().get(new NamespacedKey("quavonexbedwars", "npc"), PersistentDataType.STRING)));
        assertTrue(solo.immovable && solo.invulnerable && solo.silent && solo.customNameVisible);
        // It is not saved with the world, not removed for distance, has no gravity, and has no
        // skin profile when the config gives none.
        assertFalse(solo.persistent || solo.removeWhenFarAway || solo.gravity || solo.profile != null);
        // Adds three entries ahead of the existing solo one: one in an unloaded world, one with an
        // unreadable location, and a doubles NPC with a skin value.
        edit("npcs:", "npcs:\n  - {world: nowhere, location: 0;0;0, mode: solo}\n  - {world: world, location: broken, mode: solo}"
                + "\n  - {world: world, location: 0;100;4, mode: doubles, skin-value: abc}");
        List<Entity> npcs = lobby.getEntities();
        // Of the four entries only the skinned doubles NPC and a new solo NPC spawn, and the solo
        // NPC from before the reload is gone.
        assertEquals(2, npcs.size());
        assertFalse(npcs.contains(solo));
        Mannequin skinned = (Mannequin) npcs.getFirst();
        // The doubles NPC has no custom name but gets the same default description.
        assertNull(skinned.customName);
        assertEquals("Click to play", plain(skinned.description));
        // The skin value becomes an unsigned textures property of the NPC's profile.
        assertEquals(List.of(new ProfileProperty("textures", "abc", null)), skinned.profile.properties());
        List<String> warnings = server.log.stream().filter(l -> l.startsWith("WARNING")).toList();
        // Only the broken location gets a warning; the entry in the unloaded world is skipped
        // without one.
        assertEquals(1, warnings.size());
        assertTrue(warnings.getFirst().startsWith("WARNING [QuavonexBedwars] NPC {world=world, location=broken"));
        assertTrue(server.log.contains("INFO [QuavonexBedwars] Spawned 2 lobby NPC(s)"));
    }

    @Test
    void clickingOrHittingAnNpcJoinsItsMode() {
        server.tick(40);
        Entity npc = lobby.getEntities().getFirst();
        Player p = join("Steve"), q = join("Alex");
        // A right click on an ordinary player is left alone. Right-clicking the NPC, or hitting it
        // in melee, is cancelled and sends that player into the NPC's mode, solo.
        assertFalse(cancelled(new PlayerInteractEntityEvent(p, q)));
        assertTrue(cancelled(new PlayerInteractEntityEvent(p, npc)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(q, npc, DamageCause.ENTITY_ATTACK)));
        // Damage to the NPC from an entity that isn't a player is cancelled too but joins no one,
        // so only p and q end up in solo1.
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Entity(), npc, DamageCause.PROJECTILE)));
        assertEquals(List.of(p, q), solo1.getConnectedPlayers());
    }

    @Test
    void shottybwReloadsOrRespawnsNpcsOrPrintsTheUsage() throws IOException {
        server.tick(40);
        Entity first = lobby.getEntities().getFirst();
        // A reload respawns the NPCs, so the entity before and after it differ, and the new
        // display name also shows in the menu.
        edit("display: '&cSolo'", "display: '&cSingles'");
        Entity reloaded = lobby.getEntities().getFirst();
        // shottybw npcs respawns them once more without a reload, still as a single NPC.
        server.dispatchCommand(server.console, "shottybw npcs");
        Player p = join("Steve");
        // An unknown subcommand answers the player with the usage line.
        server.dispatchCommand(p, "shottybw help");
        server.dispatchCommand(p, "bwmenu");
        assertEquals("RED_BED Singles", describe(p.openInventory.getItem(10)));
        assertEquals(1, lobby.getEntities().size());
        assertNotSame(first, reloaded);
        assertNotSame(reloaded, lobby.getEntities().getFirst());
        assertTrue(server.log.containsAll(List.of("QuavonexBedwars reloaded.", "NPCs respawned.")));
        assertEquals(List.of("/shottybw <reload|npcs>"), p.messages);
    }

    @Test
    void tabCompletionOffersModesAndSubcommands() {
        Player p = join("Steve");
        // Modes are offered in config order, and once a mode word is typed nothing more is
        // offered.
        assertEquals(List.of("solo", "doubles"), server.tabComplete(p, "bwplay "));
        assertEquals(List.of("reload", "npcs"), server.tabComplete(p, "shottybw r"));
        assertEquals(List.of(), server.tabComplete(p, "bwplay solo "));
    }

    @Test
    void lobbyProtectsItsPlayersButNotBuildersOrPlayersElsewhere() throws IOException {
        // Raises the void height to 40 so that falls can be tested inside the lobby.
        edit("void-y: 0", "void-y: 40");
        Player p = join("Steve"), builder = join("Bob"), noCreative = join("Nia"), away = join("Away"), playing = join("Pat");
        builder.permissions.add("shottybw.build");
        builder.gameMode = GameMode.CREATIVE;
        noCreative.permissions.add("shottybw.build");
        away.teleport(arena());
        solo1.joinToGame(playing);
        for (Player x : List.of(p, builder, noCreative, away, playing)) {
            // Only players in the lobby world who are not in a game are protected. A builder needs
            // both shottybw.build and creative to be let through, so Nia, who has only the
            // permission, is stopped like Steve.
            boolean inLobby = x != away && x != playing, stopped = inLobby && x != builder;
            for (Event e : List.of(new PlayerDropItemEvent(x), new PlayerSwapHandItemsEvent(x), new BlockBreakEvent(x),
                    new BlockPlaceEvent(x), new InventoryClickEvent(x, x.getInventory(), 36)))
                assertEquals(stopped, cancelled(e), x.getName() + " " + e);
            // Fall damage and hunger are blocked for everyone in the lobby, builders included, but
            // not in the arena or for a player in a game.
            assertEquals(List.of(inLobby, inLobby), List.of(cancelled(new EntityDamageEvent(x, DamageCause.FALL)), cancelled(new FoodLevelChangeEvent(x))));
        }
        Location high = new Location(lobby, 5, 50, 5, 0, 0);
        p.teleport(high);
        // A move to y 45, above the void height of 40, triggers nothing. A move to y 39, below it,
        // sends the player to the spawn.
        server.callEvent(new PlayerMoveEvent(p, new Location(lobby, 5, 45, 5, 0, 0)));
        assertEquals(high, p.getLocation());
        server.callEvent(new PlayerMoveEvent(p, new Location(lobby, 5, 39, 5, 0, 0)));
        assertEquals(lobby.spawn, p.getLocation());
        p.teleport(high);
        // Void damage is cancelled and also puts the player back on the spawn.
        assertTrue(cancelled(new EntityDamageEvent(p, DamageCause.VOID)));
        assertEquals(lobby.spawn, p.getLocation());
        // The void check covers the lobby world only, so a move to y 5 in the arena changes
        // nothing.
        server.callEvent(new PlayerMoveEvent(away, new Location(arena().world(), 0, 5, 0, 0, 0)));
        assertEquals(arena(), away.getLocation());
    }
}
