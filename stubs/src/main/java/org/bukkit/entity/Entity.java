// Stand-in for Paper's Entity: where it is, its persistent data, and its removal.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataType;

public class Entity {
    private final PersistentDataType.Container data = new PersistentDataType.Container();
    Location location;

    /**
     * Gives the held Location, not a fresh copy as Paper does.
     */
    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public void teleport(Location to) {
        if (to.getWorld() == null) throw new IllegalArgumentException("location.world");
        location = to;
    }

    public PersistentDataType.Container getPersistentDataContainer() { return data; }

    public void remove() { getWorld().entities.remove(this); }
}
