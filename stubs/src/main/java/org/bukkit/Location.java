// Stand-in for Paper's Location: a world and a position with yaw and pitch.
package org.bukkit;

public record Location(World world, double x, double y, double z, float yaw, float pitch) {
    public World getWorld() { return world; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public World.Chunk getChunk() { return new World.Chunk(world, (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
}
