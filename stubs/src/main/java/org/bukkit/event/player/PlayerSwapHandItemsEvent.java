// Stand-in for Paper's PlayerSwapHandItemsEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No hand items.
 */
public class PlayerSwapHandItemsEvent extends PlayerEvent {
    public PlayerSwapHandItemsEvent(Player player) { super(player); }
}
