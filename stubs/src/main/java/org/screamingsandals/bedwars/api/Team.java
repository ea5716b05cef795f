// Stand-in for the BedWars API's Team: a team of a game and its size.
package org.screamingsandals.bedwars.api;

public class Team {
    private final String name;
    private final int maxPlayers;

    public Team(String name, int maxPlayers) {
        this.name = name;
        this.maxPlayers = maxPlayers;
    }

    public String getName() { return name; }

    public int getMaxPlayers() { return maxPlayers; }
}
