// Stand-in for Paper's Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Returns this Server itself, where Paper's getScheduler returns a BukkitScheduler.
     */
    public static Server getScheduler() { return server.getScheduler(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
