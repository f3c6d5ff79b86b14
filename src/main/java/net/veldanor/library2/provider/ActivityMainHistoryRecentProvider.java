/*
 * Records past search queries as recent-search suggestions under a fixed authority string.
 */
package net.veldanor.library2.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Search suggestions provider caching the query-history
 */
public class ActivityMainHistoryRecentProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY =
            "net.veldanor.library2.provider.ActivityMainHistoryRecentProvider";

    public static final int MODE = DATABASE_MODE_QUERIES;

    public ActivityMainHistoryRecentProvider() {
        // DATABASE_MODE_QUERIES stores only the query text, with no second suggestion line.
        setupSuggestions(AUTHORITY, MODE);
    }
}
