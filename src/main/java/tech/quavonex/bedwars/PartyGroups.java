package tech.quavonex.bedwars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.MetadataValue;
import org.screamingsandals.bedwars.api.BedwarsAPI;
import org.screamingsandals.bedwars.api.RunningTeam;
import org.screamingsandals.bedwars.api.Team;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerJoinEvent;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerJoinedEvent;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerLeaveEvent;
import org.screamingsandals.bedwars.api.game.Game;
import org.screamingsandals.bedwars.api.game.GameStatus;

/**
 * Party play for Bedwars.
 *
 * <ul>
 *   <li><b>Leader picks</b> — when the leader joins a <em>waiting</em> game, party
 *       members who are online and not in a game are pulled in after them. When the
 *       leader leaves a waiting lobby, the members in it leave too.</li>
 *   <li><b>Members don't pick</b> — anyone who isn't the leader is refused a join of
 *       their own and told so.</li>
 * </ul>
 *
 * <p>Party members who end up in the same waiting lobby are put onto one team, as many
 * as fit.
 *
 * <p>The party is read from the {@code shottycore-party} metadata entry, a list of
 * member ids with the leader first. With no such entry every lookup returns nothing.
 */
final class PartyGroups implements Listener {

    /**
     * Metadata key holding the party list, leader first.
     */
    static final String KEY = "shottycore-party";

    private final QuavonexBedwars plugin;

    /**
     * Members being pulled in after their leader rather than picking on their own.
     * uuid &rarr; deadline after which the pull no longer counts.
     */
    private final Map<UUID, Long> pulling = new HashMap<>();

    PartyGroups(QuavonexBedwars plugin) {
        this.plugin = plugin;
    }

    // ---- party state, read from metadata ----

    /** The party, leader first. Empty when solo. */
    static List<UUID> party(Player p) {
        // A player can carry several values under one key. The first one that yields at least one
        // UUID wins, and non-UUID elements are dropped.
        for (MetadataValue v : p.getMetadata(KEY)) {
            if (v.value() instanceof List<?> list && !list.isEmpty()) {
                List<UUID> out = new ArrayList<>();
                for (Object o : list) {
                    if (o instanceof UUID id) out.add(id);
                }
                if (!out.isEmpty()) return out;
            }
        }
        return List.of();
    }

    static boolean isLeader(Player p) {
        List<UUID> party = party(p);
        // The leader is defined as the first id in the list.
        return !party.isEmpty() && party.getFirst().equals(p.getUniqueId());
    }

    /**
     * Online party members, other than the leader, who are not in any game and would
     * need pulling after the leader.
     */
    static List<Player> membersHere(Player leader) {
        List<Player> out = new ArrayList<>();
        BedwarsAPI api = BedwarsAPI.getInstance();
        for (UUID id : party(leader)) {
            if (id.equals(leader.getUniqueId())) continue;
            Player m = Bukkit.getPlayer(id);
            // Offline members and members already in a game are neither counted nor pulled.
            if (m != null && !api.isPlayerPlayingAnyGame(m)) out.add(m);
        }
        return out;
    }

    /** How many a join has to fit — {@code 1} for anyone not leading a party. */
    static int groupSize(Player p) {
        // For example, a leader with three members online, one of them already in a game, needs 1
        // + 2 = 3 places.
        return isLeader(p) ? 1 + membersHere(p).size() : 1;
    }

    private static Component text(String s) {
        return QuavonexBedwars.LEGACY.deserialize(s);
    }

    // ---- joining ----

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onJoinAttempt(BedwarsPlayerJoinEvent e) {
        Player p = e.getPlayer();

        // A join the plugin started itself — pulling a member in after their leader —
        // goes through as long as its deadline has not passed.
        Long until = pulling.remove(p.getUniqueId());
        // remove() uses up the entry either way. An expired pull falls through to the normal party
        // checks below.
        if (until != null && until >= System.currentTimeMillis()) return;

        List<UUID> party = party(p);
        if (party.isEmpty()) return;

        if (!party.getFirst().equals(p.getUniqueId())) {
            // Members do not choose: their leader does.
            Player leader = Bukkit.getPlayer(party.getFirst());
            String name = leader != null ? leader.getName() : "your party leader";
            e.setCancelled(true);
            // The player is told why by the party message instead.
            e.setCancelMessage("");
            p.sendMessage(text("&9&lPARTY &8• &7Only the party leader picks the game. &f"
                    + name + "&7 will bring you along, or &f/party leave&7 to play on your own."));
            return;
        }

        // The leader's pick decides everyone; refuse it when the whole party won't fit.
        Game g = e.getGame();
        int need = groupSize(p);
        // For example, max 8 with 6 connected leaves 2 free, so a party of 3 is refused. A leader
        // with nobody to bring has need 1 and is never refused here.
        if (need > 1 && g.getMaxPlayers() - g.countConnectedPlayers() < need) {
            e.setCancelled(true);
            e.setCancelMessage("");
            p.sendMessage(text("&9&lPARTY &8• &cThat game has no room for your party of "
                    + need + ". &7Try another game."));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoined(BedwarsPlayerJoinedEvent e) {
        Player p = e.getPlayer();
        Game g = e.getGame();

        // The leader picked: draw the members they left behind in after them.
        if (isLeader(p) && g.getStatus() == GameStatus.WAITING) {
            List<Player> members = membersHere(p);
            if (!members.isEmpty()) {
                // Deferred one tick so members join after this event has finished, not inside its
                // dispatch.
                Bukkit.getScheduler().runTask(plugin, () -> pull(g, members));
            }
        }

        // Anyone in a party who arrives, leader or member, gets grouped with the
        // party members already in this lobby.
        if (!party(p).isEmpty()) {
            // Two ticks later, so the player has landed in the game first.
            Bukkit.getScheduler().runTaskLater(plugin, () -> group(g, p), 2L);
        }
    }

    /**
     * A member who comes online while their leader sits in a waiting lobby is pulled
     * into that lobby.
     */
    @EventHandler
    public void onArrive(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Checked 40 ticks after the player comes online.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Forty ticks is long enough for the player to have gone offline or joined a game.
            if (!p.isOnline() || BedwarsAPI.getInstance().isPlayerPlayingAnyGame(p)) return;
            List<UUID> party = party(p);
            // Solo players and leaders are left alone. Only members are pulled after their leader.
            if (party.isEmpty() || party.getFirst().equals(p.getUniqueId())) return;
            Player leader = Bukkit.getPlayer(party.getFirst());
            if (leader == null) return;
            Game g = BedwarsAPI.getInstance().getGameOfPlayer(leader);
            if (g != null && g.getStatus() == GameStatus.WAITING) {
                pull(g, List.of(p));
            }
        }, 40L);
    }

    /**
     * Everything is checked again here because the game or the player may have changed since the
     * task was scheduled.
     */
    private void pull(Game g, List<Player> members) {
        for (Player m : members) {
            if (!m.isOnline() || BedwarsAPI.getInstance().isPlayerPlayingAnyGame(m)) continue;
            if (g.getStatus() != GameStatus.WAITING) continue;
            // A full game skips only this member. Later members are still checked, and each is
            // told the same.
            if (g.countConnectedPlayers() >= g.getMaxPlayers()) {
                m.sendMessage(text("&9&lPARTY &8• &cThe game filled up before you could join it."));
                continue;
            }
            // Must be set before joinToGame. That join fires BedwarsPlayerJoinEvent, and without
            // this 15-second entry onJoinAttempt would refuse the member as a non-leader.
            pulling.put(m.getUniqueId(), System.currentTimeMillis() + 15_000L);
            g.joinToGame(m);
        }
    }

    // ---- leaving ----

    @EventHandler
    public void onLeave(BedwarsPlayerLeaveEvent e) {
        Player p = e.getPlayer();
        Game g = e.getGame();

        // A leader walking out of a waiting lobby takes their party with them. Only in
        // the lobby: once the game is running, the others stay.
        if (g.getStatus() != GameStatus.WAITING || !isLeader(p)) return;
        // Read now, before the leader's metadata can change by the time the task runs.
        List<UUID> party = party(p);
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (UUID id : party) {
                if (id.equals(p.getUniqueId())) continue;
                Player m = Bukkit.getPlayer(id);
                // Only members still connected to this same game are taken out.
                if (m != null && g.getConnectedPlayers().contains(m)) g.leaveFromGame(m);
            }
        });
    }

    /** Pulls must not be allowed to go stale and turn up in some later, unrelated game. */
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        pulling.remove(e.getPlayer().getUniqueId());
    }

    // ---- grouping ----

    /**
     * Puts this player's party members who are in the lobby onto one team.
     *
     * <p>Only teams of at least two with room for the group (or for as many as the team
     * holds) are considered; of those, the one most of the group is already on wins.
     * Members are then moved onto it while there is room.
     */
    private void group(Game g, Player trigger) {
        // Checked again after the 2-tick delay: the game may have started, or the trigger may have
        // left.
        if (g.getStatus() != GameStatus.WAITING || !g.getConnectedPlayers().contains(trigger)) return;

        List<Player> here = new ArrayList<>();
        for (UUID id : party(trigger)) {
            Player m = Bukkit.getPlayer(id);
            if (m != null && g.getConnectedPlayers().contains(m)) here.add(m);
        }
        if (here.size() < 2) return;

        // Prefer the team most of us are already on.
        Team best = null;
        int bestAlready = -1;
        for (Team t : g.getAvailableTeams()) {
            // One-player teams can never hold a group.
            if (t.getMaxPlayers() < 2) continue;
            RunningTeam running = running(g, t);
            int used = running == null ? 0 : running.countConnectedPlayers();
            int already = 0;
            if (running != null) {
                for (Player m : here) if (running.isPlayerInTeam(m)) already++;
            }
            // Free seats plus the seats the group already holds. For example, max 4, used 3 with 2
            // of ours there, gives 4 - 3 + 2 = 3.
            int room = t.getMaxPlayers() - used + already;
            // A group larger than the team only has to fill the team.
            if (room < Math.min(here.size(), t.getMaxPlayers())) continue;
            // Starting at -1 means the first eligible team is taken even with none of us on it.
            // Ties keep the earlier team.
            if (already > bestAlready) {
                best = t;
                bestAlready = already;
            }
        }
        if (best == null) return;

        RunningTeam running = running(g, best);
        // Real free seats only. Members already on the team are skipped below and use no room.
        int room = best.getMaxPlayers() - (running == null ? 0 : running.countConnectedPlayers());
        for (Player m : here) {
            if (running != null && running.isPlayerInTeam(m)) continue;
            // Once the team is full, the remaining members stay on whatever team they have.
            if (room <= 0) break;
            g.selectPlayerTeam(m, best);
            room--;
        }
    }

    private static RunningTeam running(Game g, Team t) {
        for (RunningTeam r : g.getRunningTeams()) {
            // Matched by name. A team with no running instance yet gives null and counts as empty.
            if (r.getName().equals(t.getName())) return r;
        }
        return null;
    }
}
