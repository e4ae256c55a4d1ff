/*
 * Recent-search suggestion provider that stores past queries under AUTHORITY in query-only mode.
 * ResultListFragment saves queries with these same two constants.
 */
package com.quatelix.achordingtabs;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
	
	public final static String AUTHORITY = "com.quatelix.achordingtabs.SearchSuggestionsProvider";
	
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public SearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
