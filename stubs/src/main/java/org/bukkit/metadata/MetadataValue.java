// Stand-in for Paper's MetadataValue: a value that a plugin sets on a player.
package org.bukkit.metadata;

public record MetadataValue(Object value) {}
