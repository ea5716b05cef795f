// Stand-in for the BedWars plugin's API (the BedWars game itself is not rebuilt): the games the host adds.
package org.screamingsandals.bedwars.api;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.screamingsandals.bedwars.api.game.Game;

public final class BedwarsAPI {
    private static BedwarsAPI instance;

    public final List<Game> games = new ArrayList<>();

    /** The BedWars plugin starting: this becomes the instance. */
    public BedwarsAPI() { instance = this; }

    public static BedwarsAPI getInstance() { return instance; }

    public List<Game> getGames() { return games; }

    public Game getGameOfPlayer(Player p) {
        for (Game g : games) if (g.getConnectedPlayers().contains(p)) return g;
        return null;
    }

    public boolean isPlayerPlayingAnyGame(Player p) { return getGameOfPlayer(p) != null; }
}
