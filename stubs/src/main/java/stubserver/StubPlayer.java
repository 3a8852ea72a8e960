// Stand-in for a Minecraft server's player (none can be had here): prints what it is sent, and holds
// 36 inventory slots, of which the first 9 are the hot bar.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayer implements Player, PlayerInventory {

    private final StubServer server;
    private final String name;
    private final ItemStack[] contents = new ItemStack[36];
    private int heldSlot;
    boolean online;
    boolean playedBefore;

    StubPlayer(StubServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** The player as saved at quit, with the same inventory and held slot, no longer new to the server. */
    StubPlayer(StubPlayer saved) {
        this(saved.server, saved.name);
        System.arraycopy(saved.contents, 0, contents, 0, contents.length);
        heldSlot = saved.heldSlot;
        playedBefore = true;
    }

    /** The same id for the same name, as an offline-mode server gives, so it outlives a restart. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(name, permission);
    }

    @Override
    public PlayerInventory getInventory() {
        return this;
    }

    @Override
    public World getWorld() {
        return server;
    }

    @Override
    public Location getLocation() {
        return new Location(server, 0.5, 64, 0.5);
    }

    @Override
    public void openBook(ItemStack book) {
        server.print(name, "book opened: " + book);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print(name, "title: " + title + " / " + subtitle);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound is printed: the location, volume and pitch are ignored.
        server.print(name, "sound: " + sound);
    }

    @Override
    public ItemStack[] getContents() {
        return contents.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> overflow = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            // Each item goes whole into the first empty or air slot, without stacking onto
            // matching items, and the slot keeps the very object passed in. Bukkit's addItem first
            // merges items into partial stacks of the same kind.
            while (slot < contents.length && contents[slot] != null && contents[slot].getType() != Material.AIR) {
                slot++;
            }
            if (slot == contents.length) {
                overflow.put(i, items[i]);
            } else {
                contents[slot] = items[i];
                server.print(name, "item received: " + items[i]);
            }
        }
        return overflow;
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        // Any slot number is accepted here, while Bukkit rejects a held slot outside 0 to 8 with
        // an IllegalArgumentException.
        heldSlot = slot;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return contents[heldSlot] != null ? contents[heldSlot] : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        contents[heldSlot] = item;
    }
}
