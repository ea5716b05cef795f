// Stand-in for the BedWars API's Game: its players and teams, and the join, joined and leave events.
package org.screamingsandals.bedwars.api.game;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.screamingsandals.bedwars.api.RunningTeam;
import org.screamingsandals.bedwars.api.Team;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerJoinEvent;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerJoinedEvent;
import org.screamingsandals.bedwars.api.events.BedwarsPlayerLeaveEvent;

public class Game {
    private final String name;
    private final int maxPlayers;
    private final List<Team> teams;
    private final List<Player> players = new ArrayList<>();
    private final List<RunningTeam> running = new ArrayList<>();
    public GameStatus status = GameStatus.WAITING;

    public Game(String name, int maxPlayers, Team... teams) {
        this.name = name;
        this.maxPlayers = maxPlayers;
        this.teams = List.of(teams);
    }

    public String getName() { return name; }

    public GameStatus getStatus() { return status; }

    public int getMaxPlayers() { return maxPlayers; }

    public int countConnectedPlayers() { return players.size(); }

    public List<Player> getConnectedPlayers() { return List.copyOf(players); }

    public List<Team> getAvailableTeams() { return teams; }

    public List<RunningTeam> getRunningTeams() { return List.copyOf(running); }

    /** A cancelled join event keeps the player out and shows its cancel message, if any. */
    public void joinToGame(Player p) {
        BedwarsPlayerJoinEvent e = Bukkit.getServer().callEvent(new BedwarsPlayerJoinEvent(this, p));
        if (e.isCancelled()) {
            if (e.getCancelMessage() != null && !e.getCancelMessage().isEmpty()) p.sendMessage(e.getCancelMessage());
            return;
        }
        players.add(p);
        Bukkit.getServer().callEvent(new BedwarsPlayerJoinedEvent(this, p));
    }

    public void leaveFromGame(Player p) {
        Bukkit.getServer().callEvent(new BedwarsPlayerLeaveEvent(this, p));
        players.remove(p);
        running.forEach(t -> t.players.remove(p));
    }

    /** Moves the player onto the running team of that team, starting it when it has none yet. */
    public void selectPlayerTeam(Player p, Team team) {
        running.forEach(t -> t.players.remove(p));
        RunningTeam r = running.stream().filter(t -> t.getName().equals(team.getName())).findFirst().orElse(null);
        if (r == null) running.add(r = new RunningTeam(team));
        r.players.add(p);
    }
}
