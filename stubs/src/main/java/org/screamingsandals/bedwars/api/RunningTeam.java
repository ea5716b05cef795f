// Stand-in for the BedWars API's RunningTeam: a team of a game with the players on it.
package org.screamingsandals.bedwars.api;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class RunningTeam extends Team {
    public final List<Player> players = new ArrayList<>();

    public RunningTeam(Team team) { super(team.getName(), team.getMaxPlayers()); }

    public int countConnectedPlayers() { return players.size(); }

    public boolean isPlayerInTeam(Player p) { return players.contains(p); }
}
