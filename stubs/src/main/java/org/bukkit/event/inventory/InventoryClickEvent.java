// Stand-in for Paper's InventoryClickEvent: a click at a raw slot of the open view (top inventory first).
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final Entity who;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(Entity who, Inventory inventory, int rawSlot) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public Entity getWhoClicked() { return who; }

    public Inventory getInventory() { return inventory; }

    public int getRawSlot() { return rawSlot; }
}
