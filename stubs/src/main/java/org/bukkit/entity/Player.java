// Stand-in for Paper's Player: an online player, their state, inventory, metadata, messages and plugin messages.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Inventory.PlayerInventory inventory = new Inventory.PlayerInventory();
    public final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    public final List<byte[]> pluginMessages = new ArrayList<>();
    public GameMode gameMode = GameMode.SURVIVAL;
    public double health = 20, maxHealth = 20;
    public int foodLevel = 20, fireTicks;
    public float saturation = 5;
    public Inventory openInventory;

    /** An offline-mode player: the id comes from the name. */
    public Player(String name, Location location) {
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }

    @Override
    public void teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) Bukkit.getServer().callEvent(new PlayerChangedWorldEvent(this));
    }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    public Inventory.PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    /**
     * The attribute argument is ignored, so every attribute reads as maxHealth; Paper gives each
     * attribute its own instance.
     */
    public Attribute.Instance getAttribute(Attribute attribute) { return new Attribute.Instance(maxHealth); }

    public void setHealth(double health) { this.health = health; }

    public void setFoodLevel(int level) { foodLevel = level; }

    public void setSaturation(float saturation) { this.saturation = saturation; }

    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public void openInventory(Inventory inventory) { openInventory = inventory; }

    public void closeInventory() { openInventory = null; }

    /**
     * Only names added to permissions count here; Paper also grants permissions through operator
     * status and defaults.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, List.of()); }

    /**
     * Each call appends here, whereas Bukkit replaces an earlier value that the same plugin set.
     */
    public void setMetadata(String key, MetadataValue value) { metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

    /** Refused on a channel the plugin did not register; kept here otherwise (the network proxy is not rebuilt). */
    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message) {
        if (!Bukkit.getServer().isOutgoingChannelRegistered(plugin, channel))
            throw new IllegalArgumentException(plugin.getName() + " did not register the outgoing channel " + channel);
        pluginMessages.add(message);
    }
}
