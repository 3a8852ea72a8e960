/*
 * Builds a written book from the plugin's terms config, gives it to players who lack one, and
 * shows it by putting it in the main hand for a moment. openTermsBook saves the held slot and
 * item, swaps in the book, opens it and schedules a restore one tick later. That restore is also
 * kept in pendingRestores, keyed by player id, so restoreHeldItem can run it if the player quits
 * before the tick. createTermsBook and giveTermsBook read the same terms.book-title key, so the
 * ownership check matches the title a new book gets.
 */
package com.prividor.gnotas.utils;

import com.prividor.gnotas.GnotasPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class BookUtils {

    // Hand restores still waiting for their tick, so a player who quits first gets the item back
    private static final Map<UUID, Runnable> pendingRestores = new HashMap<>();

    private BookUtils() {}

    public static ItemStack createTermsBook(GnotasPlugin plugin) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        // With no meta, a blank book with no title or pages is returned.
        if (meta == null) return book;

        String title = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("terms.book-title", "&6Termos de Servico"));
        String author = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("terms.book-author", "Administracao"));

        meta.setTitle(title);
        // Only the author has its color codes stripped; the title keeps them.
        meta.setAuthor(ChatColor.stripColor(author));

        List<String> configPages = plugin.getConfig().getStringList("terms.book-pages");
        List<String> pages = new ArrayList<>();
        for (String page : configPages) {
            String formatted = ChatColor.translateAlternateColorCodes('&',
                    page.replace("\\n", "\n"));
            pages.add(formatted);
        }

        meta.setPages(pages);
        book.setItemMeta(meta);
        return book;
    }

    public static void giveTermsBook(Player player, GnotasPlugin plugin) {
        // Any written book whose title equals the translated configured title counts as already
        // owned, so a second copy is never added.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.WRITTEN_BOOK && item.hasItemMeta()) {
                if (item.getItemMeta() instanceof BookMeta bm) {
                    String expectedTitle = ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("terms.book-title", "&6Termos de Servico"));
                    if (expectedTitle.equals(bm.getTitle())) {
                        plugin.debug("Jogador " + player.getName() + " ja tem o livro de termos.");
                        return;
                    }
                }
            }
        }

        ItemStack book = createTermsBook(plugin);
        // addItem returns the items that did not fit; this is non-empty only when no slot can take
        // the book, and those items are dropped at the player's location.
        Map<Integer, ItemStack> overflow = player.getInventory().addItem(book);
        if (!overflow.isEmpty()) {
            for (ItemStack item : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
            player.sendMessage(ChatColor.YELLOW + "Seu inventario estava cheio! O livro de termos foi dropado proximo a voce.");
        }
    }

    public static void openTermsBook(Player player, GnotasPlugin plugin) {
        int heldSlot = player.getInventory().getHeldItemSlot();
        // The clone is what the restore puts back, because the hand slot is overwritten with the
        // book on the next line.
        ItemStack currentItem = player.getInventory().getItemInMainHand().clone();

        ItemStack book = createTermsBook(plugin);
        player.getInventory().setItemInMainHand(book);
        player.openBook(book);

        Runnable restore = () -> {
            // The slot is selected before the item is set, so the item goes back to the original
            // hotbar slot even if the player scrolled in the meantime.
            player.getInventory().setHeldItemSlot(heldSlot);
            player.getInventory().setItemInMainHand(currentItem);
        };
        // A second open before the tick replaces the earlier pending restore for this player.
        pendingRestores.put(player.getUniqueId(), restore);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) {
                // Remove with two arguments drops the entry only if it is still this restore. If
                // the player is offline, the entry stays for restoreHeldItem.
                pendingRestores.remove(player.getUniqueId(), restore);
                restore.run();
            }
        }, 1L);
    }

    /**
     * Devolve o item que o livro ainda ocupa na mão; chamado quando o jogador sai antes do tick.
     */
    public static void restoreHeldItem(Player player) {
        // Removing before running means each stored restore runs at most once.
        Runnable restore = pendingRestores.remove(player.getUniqueId());
        if (restore != null) restore.run();
    }
}
