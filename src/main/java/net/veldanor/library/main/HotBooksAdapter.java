package net.veldanor.library.main;

import java.util.List;

import net.veldanor.library.R;
import net.veldanor.library2.retrofit.Bean;

/**
 * Rows of the hot books, each its title and how often it was asked for.
 */
public class HotBooksAdapter extends BookRowsAdapter<Bean.Hot.Item> {

    public HotBooksAdapter(List<Bean.Hot.Item> data) {
        super(R.layout.library_item_hot_books, data);
    }

    @Override
    String title(Bean.Hot.Item item) {
        return item.title;
    }

    @Override
    String second(Bean.Hot.Item item) {
        // Shown as the word for heat followed by the count, so a count of 42 shows "热度 42".
        return "热度 " + item.count;
    }
}
