/*
 * Runs the plugin once outside the test suite and prints what two players see. It builds a Server
 * in a temporary folder and registers three BedWars games, each with 8 as its size and a Red and a
 * Blue team of two. It enables BedWars and PlaceholderAPI and loads the plugin from plugin.yml.
 * Alex and Sam join as a party led by Alex, and the server ticks. It prints Alex's world, height,
 * game mode and kit slots and the NPC count. Both then run bwplay, and after three more ticks it
 * prints each one's game, team and messages, then a filled placeholder text.
 */
package tech.quavonex.bedwars;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.screamingsandals.bedwars.api.BedwarsAPI;
import org.screamingsandals.bedwars.api.Team;
import org.screamingsandals.bedwars.api.game.Game;

/** The start: plays the lobby server's part (Paper with BedWars and PlaceholderAPI) and prints what the players see. */
public final class Example {
    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("lobby-server").toFile();
        new File(dir, "bw-solo1").mkdirs();
        Server server = new Server(dir);
        BedwarsAPI bedwars = new BedwarsAPI();
        for (String game : List.of("solo1", "solo2", "doubles1")) bedwars.games.add(new Game(game, 8, new Team("Red", 2), new Team("Blue", 2)));
        server.enabledPlugins.addAll(List.of("BedWars", "PlaceholderAPI"));
        server.loadPlugin("plugin.yml");

        Player alex = server.join("Alex"), sam = server.join("Sam");
        // the party plugin marks Alex as the leader of Sam
        PartyTest.party(alex, sam);
        // Forty ticks, because the lobby NPCs first appear on the fortieth (StartTest sees none
        // after 39) and the two-tick kit delay is long past by then.
        server.tick(40);
        System.out.println("Alex stands in " + alex.getWorld().getName() + " at y " + alex.getLocation().getY() + ", in " + alex.getGameMode() + ", with:");
        for (int slot : new int[] {0, 8}) {
            ItemStack item = alex.getInventory().getItem(slot);
            System.out.println("  slot " + slot + ": " + item.type + " " + ServerTest.plain(item.getItemMeta().displayName()));
        }
        System.out.println("NPCs in the lobby: " + server.getWorld("world").getEntities().size());

        server.dispatchCommand(sam, "bwplay solo");
        server.dispatchCommand(alex, "bwplay doubles");
        server.tick(3);
        for (Player p : List.of(alex, sam)) {
            Game game = bedwars.getGameOfPlayer(p);
            System.out.println(p.getName() + " was told " + p.messages + " and is in " + game.getName() + " on team " + PartyTest.team(game, p));
        }
        System.out.println(PlaceholderAPI.setPlaceholders(alex, "Doubles: %shottybw_mode_doubles_players% playing, %shottybw_mode_doubles_waiting% waiting"));
    }
}
