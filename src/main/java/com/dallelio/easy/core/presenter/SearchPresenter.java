/*
 * Records each non-blank search query in the HISTORIES set that SearchHistoryPresenter reads, then
 * asks the view to show the results for it.
 */
package com.dallelio.easy.core.presenter;

import com.dallelio.easy.core.utils.PreferencesUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SearchPresenter {
    private SearchView searchView;
    private final String preferencesKey;

    public SearchPresenter(SearchView searchView, String preferencesKey) {
        this.searchView = searchView;
        this.preferencesKey = preferencesKey;
    }

    public void doSearch() {
        // Uses the view's current text; a blank query does nothing.
        doSearch(searchView.getQueryText());
    }
    
    /**
     * StringUtils.isBlank rejects null, "" and a whitespace-only query; a query is stored trimmed.
     */
    public void doSearch(String queryText){
        if (!StringUtils.isBlank(queryText)) {
            // Example: "  shoes " is stored and shown as "shoes". Repeating a stored query adds
            // nothing, because the history is a set.
            queryText = queryText.trim();
            Set<String> histories = PreferencesUtils.getStringSet(preferencesKey, SearchHistoryPresenter.HISTORIES);
            HashSet<String> newHistories = new HashSet<String>(histories);
            newHistories.add(queryText);
            PreferencesUtils.setStringSet(preferencesKey, SearchHistoryPresenter.HISTORIES, newHistories);
            searchView.showQueryResultView(queryText);
        }
    }


    public interface SearchView {
        void showQueryResultView(String queryText);

        String getQueryText();
    }
}
