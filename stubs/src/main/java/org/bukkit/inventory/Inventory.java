// Stand-in for Paper's Inventory and PlayerInventory: item slots, their holder, and a player's held slot.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {
    public static final class PlayerInventory extends Inventory {
        public int heldSlot;

        public PlayerInventory() { super(null, 41, Component.empty()); }

        /**
         * Any slot is kept; Paper rejects one outside 0 to 8.
         */
        public void setHeldItemSlot(int slot) { heldSlot = slot; }
    }

    private final InventoryHolder holder;
    private final ItemStack[] items;
    public final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public void clear() { Arrays.fill(items, null); }
}
