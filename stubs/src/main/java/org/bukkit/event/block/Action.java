// Stand-in for Paper's Action: how a player interacts.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, PHYSICAL }
