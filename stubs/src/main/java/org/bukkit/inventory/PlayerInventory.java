// Stand-in for the Bukkit API (no registry serves it): a player's slots and the one in hand.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

    ItemStack[] getContents();

    /** Returns the items that found no free slot, by their index in the arguments. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
