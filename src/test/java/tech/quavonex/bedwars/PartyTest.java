/*
 * Tests how the plugin handles parties. Members can't pick a game, and the leader's pick needs
 * room for the online, free members, who are pulled in one tick later. Members in one waiting game
 * end up on one team two ticks later. A member who comes online is pulled after forty ticks, and a
 * leader leaving a waiting game takes the members along. party() writes one shared metadata value
 * under PartyGroups.KEY, leader first, as the party plugin would. team() gives a player's running
 * team name, or null.
 */
package tech.quavonex.bedwars;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.metadata.MetadataValue;
import org.junit.jupiter.api.Test;
import org.screamingsandals.bedwars.api.RunningTeam;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerJoinEvent;
import org.screamingsandals.bedwars.api.game.Game;
import org.screamingsandals.bedwars.api.game.GameStatus;

class PartyTest extends ServerTest implements Listener {
    /**
     * While true, the lowest-priority join handler cancels every BedWars join; it only has an
     * effect once a test registers this instance.
     */
    boolean refuseJoins;

    /** Sets the party on its players, leader first, as the party plugin does. */
    static void party(Player... players) {
        MetadataValue party = new MetadataValue(Arrays.stream(players).map(Player::getUniqueId).toList());
        for (Player p : players) p.setMetadata(PartyGroups.KEY, party);
    }

    static String team(Game g, Player p) {
        return g.getRunningTeams().stream().filter(t -> t.isPlayerInTeam(p)).map(RunningTeam::getName).findFirst().orElse(null);
    }

    /** Another plugin that refuses BedWars joins while asked to. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(BedwarsPlayerJoinEvent e) { e.setCancelled(refuseJoins); }

    @Test
    void membersDoNotPickAndTheLeaderBringsThoseOnlineAndFreeOneTickLater() {
        Player leader = join("Lead"), member = join("Mem"), late = join("Late"), busy = join("Busy"), offline = join("Off");
        doubles1.joinToGame(busy);
        party(leader, member, late, busy, offline);
        server.quit(offline);
        // A member's own bwplay is refused with a message naming the leader.
        server.dispatchCommand(member, "bwplay solo");
        assertEquals(List.of("PARTY • Only the party leader picks the game. Lead will bring you along, or /party leave to play on your own."),
                member.messages);
        solo1.joinToGame(join("X"));
        // At the pick solo1 holds X, so X plus the three online, free members Lead, Mem and Late
        // fit its 4. Busy is already in doubles1 and Off has quit, so neither counts.
        server.dispatchCommand(leader, "bwplay solo");
        solo1.joinToGame(server.join("Y"));
        server.tick(1);
        // Lead joins at once while Mem and Late wait a tick. Y takes a slot in between, so only
        // Mem still fits, and Late is told the game filled up.
        assertEquals(List.of("X", "Lead", "Y", "Mem"), solo1.getConnectedPlayers().stream().map(Player::getName).toList());
        assertEquals(List.of("PARTY • The game filled up before you could join it."), late.messages);
    }

    @Test
    void theLeaderOnlyGetsIntoAGameWithRoomForTheWholeParty() {
        Player leader = join("Lead"), m1 = join("M1"), m2 = join("M2");
        solo1.joinToGame(join("X"));
        solo1.joinToGame(join("Y"));
        party(leader, m1, m2);
        solo2.status = GameStatus.RUNNING;
        // solo1 has 2 of its 4 places taken and solo2 is running, so no solo game has room for
        // three.
        server.dispatchCommand(leader, "bwplay solo");
        // A direct join into solo1 is refused for the same reason, leaving the leader free for the
        // next bwplay into solo2, which is now waiting.
        solo1.joinToGame(leader);
        solo2.status = GameStatus.WAITING;
        server.dispatchCommand(leader, "bwplay solo");
        assertEquals(List.of("No Solo game has room for your party of 3 right now - try again in a moment.",
                "PARTY • That game has no room for your party of 3. Try another game."), leader.messages);
        assertSame(solo2, bedwars.getGameOfPlayer(leader));
    }

    @Test
    void partyMembersInOneLobbyArePutOnOneTeamTwoTicksLater() {
        Player a = join("A"), b = join("B"), c = join("C"), d = join("D");
        party(a, b);
        party(c, d);
        server.dispatchCommand(a, "bwplay doubles");
        server.dispatchCommand(c, "bwplay solo");
        server.tick(1);
        // D picks Green by hand between the ticks. On the second tick both pairs share a team:
        // Blue in doubles1, since Red holds only one, and D's Green in solo1.
        solo1.selectPlayerTeam(d, solo1.getAvailableTeams().get(2));
        server.tick(1);
        assertEquals(Arrays.asList("Blue", "Blue", "Green", "Green"), List.of(team(doubles1, a), team(doubles1, b), team(solo1, c), team(solo1, d)));
    }

    @Test
    void aMemberComingOnlineIsPulledToTheWaitingLeaderFortyTicksLater() {
        Player leader = join("Lead"), member = join("Mem");
        server.quit(member);
        party(leader, member);
        server.dispatchCommand(leader, "bwplay solo");
        Player back = server.join("Mem");
        party(leader, back);
        // Thirty-nine ticks after coming back the member is still free; the pull happens on the
        // fortieth.
        server.tick(39);
        assertFalse(bedwars.isPlayerPlayingAnyGame(back));
        server.tick(1);
        assertSame(solo1, bedwars.getGameOfPlayer(back));
    }

    @Test
    void theLeaderLeavingAWaitingLobbyTakesTheMembersButNotARunningGame() {
        Player leader = join("Lead"), member = join("Mem");
        party(leader, member);
        server.dispatchCommand(leader, "bwplay solo");
        server.tick(1);
        // Leaving while the game is waiting takes Mem out too. Once solo1 is set running, the
        // leader's leaving leaves Mem in it.
        solo1.leaveFromGame(leader);
        server.tick(1);
        assertEquals(List.of(), solo1.getConnectedPlayers());
        server.dispatchCommand(leader, "bwplay solo");
        server.tick(1);
        solo1.status = GameStatus.RUNNING;
        solo1.leaveFromGame(leader);
        server.tick(1);
        assertEquals(List.of(member), solo1.getConnectedPlayers());
    }

    @Test
    void quittingDropsAPendingPull() {
        // Registers this test as a listener so that refuseJoins can block the pull on the next
        // tick.
        server.registerEvents(this, null);
        Player leader = join("Lead"), member = join("Mem");
        party(leader, member);
        server.dispatchCommand(leader, "bwplay solo");
        refuseJoins = true;
        server.tick(1);
        refuseJoins = false;
        server.quit(member);
        Player back = join("Mem");
        party(leader, back);
        // The refused pull is not carried past the quit. The returned member, whose own bwplay is
        // refused as a member's, stays out of every game.
        server.dispatchCommand(back, "bwplay solo");
        assertFalse(bedwars.isPlayerPlayingAnyGame(back));
    }
}
