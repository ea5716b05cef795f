// Stand-in for Paper's Mannequin: a player-shaped NPC and the settings it is spawned with.
package org.bukkit.entity;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import net.kyori.adventure.text.Component;

/**
 * Each setter here only stores its value in a public field, unlike Paper, where the setters change
 * the entity in its world.
 */
public class Mannequin extends Entity {
    public boolean immovable, invulnerable, silent, persistent = true, removeWhenFarAway = true, gravity = true, customNameVisible;
    public Component customName, description;
    public ResolvableProfile profile;

    public void setImmovable(boolean immovable) { this.immovable = immovable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public void customName(Component name) { customName = name; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public void setDescription(Component description) { this.description = description; }

    public void setProfile(ResolvableProfile profile) { this.profile = profile; }
}
