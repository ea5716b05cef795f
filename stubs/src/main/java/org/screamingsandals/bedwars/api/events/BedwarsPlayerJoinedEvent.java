// Stand-in for the BedWars API's BedwarsPlayerJoinedEvent: fired once a player has joined a game.
package org.screamingsandals.bedwars.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.screamingsandals.bedwars.api.game.Game;

public class BedwarsPlayerJoinedEvent extends PlayerEvent {
    private final Game game;

    public BedwarsPlayerJoinedEvent(Game game, Player player) {
        super(player);
        this.game = game;
    }

    public Game getGame() { return game; }
}
