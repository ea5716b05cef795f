// Stand-in for Paper's ChunkGenerator: with nothing overridden, a world generates no terrain (a void world).
package org.bukkit.generator;

public abstract class ChunkGenerator {}
