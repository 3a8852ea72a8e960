// Stand-in for the Bukkit API (no registry serves it): the data an item carries beside its type.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
