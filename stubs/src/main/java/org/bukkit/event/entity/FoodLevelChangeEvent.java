// Stand-in for Paper's FoodLevelChangeEvent: an entity's hunger is about to change.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event {
    private final Entity entity;

    public FoodLevelChangeEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
