// Stand-in for Paper's ItemStack: a material and its item meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    public final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public boolean hasItemMeta() { return meta != null; }

    public ItemMeta getItemMeta() { return meta != null ? meta : new ItemMeta(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta; }
}
