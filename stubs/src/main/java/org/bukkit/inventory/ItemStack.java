// Stand-in for the Bukkit API (no registry serves it): an item, with a copy of its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes show only once it is set back. A written book has a book's meta, air none. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : type == Material.WRITTEN_BOOK ? new BookMeta() : null;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() {
        return type + (meta != null ? " " + meta : "");
    }
}
