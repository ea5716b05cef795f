// Stand-in for the BedWars API's BedwarsPlayerJoinEvent: fired before a player joins a game; cancelling it keeps them out.
package org.screamingsandals.bedwars.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.screamingsandals.bedwars.api.game.Game;

public class BedwarsPlayerJoinEvent extends PlayerEvent {
    private final Game game;
    private String cancelMessage;

    public BedwarsPlayerJoinEvent(Game game, Player player) {
        super(player);
        this.game = game;
    }

    public Game getGame() { return game; }

    public String getCancelMessage() { return cancelMessage; }

    public void setCancelMessage(String message) { cancelMessage = message; }
}
