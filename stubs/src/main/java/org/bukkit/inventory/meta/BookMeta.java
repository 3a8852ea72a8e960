// Stand-in for the Bukkit API (no registry serves it): a written book's title, author and pages.
package org.bukkit.inventory.meta;

import java.util.List;

public class BookMeta extends ItemMeta {

    private String title;
    private String author;
    private List<String> pages = List.of();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPages(List<String> pages) {
        this.pages = List.copyOf(pages);
    }

    @Override
    public String toString() {
        return "\"" + title + "\" by " + author + ", " + pages.size() + " pages: " + String.join(" | ", pages).replace("\n", " ");
    }
}
