// Stand-in for Paper's ItemMeta: an item's display name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataType;

public class ItemMeta {
    private final PersistentDataType.Container data = new PersistentDataType.Container();
    private Component displayName;
    private List<Component> lore = List.of();

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    /**
     * Empty when no lore is set; Paper returns null then.
     */
    public List<Component> lore() { return lore; }

    public void lore(List<Component> lore) { this.lore = List.copyOf(lore); }

    public PersistentDataType.Container getPersistentDataContainer() { return data; }
}
