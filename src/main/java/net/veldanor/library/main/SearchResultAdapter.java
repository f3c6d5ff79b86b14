/*
 * Fills BookRowsAdapter rows from search result items with the library_item_search_result layout.
 * It puts each item's title on the first line and its author field on the second.
 */
package net.veldanor.library.main;

import java.util.List;

import net.veldanor.library.R;
import net.veldanor.library2.retrofit.Bean;

/**
 * Rows of the search results, each its title and author.
 */
public class SearchResultAdapter extends BookRowsAdapter<Bean.Search.Item> {

    public SearchResultAdapter(List<Bean.Search.Item> data) {
        super(R.layout.library_item_search_result, data);
    }

    @Override
    String title(Bean.Search.Item item) {
        return item.title;
    }

    @Override
    String second(Bean.Search.Item item) {
        return item.author;
    }
}
