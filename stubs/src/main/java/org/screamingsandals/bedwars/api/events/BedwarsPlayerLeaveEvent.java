// Stand-in for the BedWars API's BedwarsPlayerLeaveEvent: fired as a player leaves a game.
package org.screamingsandals.bedwars.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.screamingsandals.bedwars.api.game.Game;

public class BedwarsPlayerLeaveEvent extends PlayerEvent {
    private final Game game;

    public BedwarsPlayerLeaveEvent(Game game, Player player) {
        super(player);
        this.game = game;
    }

    public Game getGame() { return game; }
}
