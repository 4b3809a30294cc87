/*
 * Shows saved search histories and hot queries, both stored as string sets in preferences under
 * preferencesKey with the keys HISTORIES and HOTS. On start the cached hots appear at once, and a
 * fresh list is fetched from the view's hots URL. The response replaces the cache but is shown
 * only if the cache was empty. SearchPresenter adds to the same HISTORIES set that clearHistory
 * and remove change here.
 */
package com.dallelio.easy.core.presenter;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.http.ResponseCallback;
import com.dallelio.easy.core.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchHistoryPresenter {
    public static final String HISTORIES = "histories";
    public static final String HOTS = "hots";
    
    private SearchHistoryView searchHistoryView;
    private final String preferencesKey;

    public SearchHistoryPresenter(SearchHistoryView searchHistoryView, String preferencesKey) {
        this.searchHistoryView = searchHistoryView;
        this.preferencesKey = preferencesKey;
    }

    public void onStart() {
        Set<String> histories = PreferencesUtils.getStringSet(preferencesKey, HISTORIES);
        // Histories are stored as a set, so they hold no duplicates and their display order is the
        // set's iteration order.
        searchHistoryView.showHistories(new ArrayList<String>(histories));
        showHots();
    }

    private void showHots() {
        final String hotsUrl = searchHistoryView.getHotsUrl();
        // A blank URL shows an empty hot list and skips both the cache and the request.
        if(StringUtils.isBlank(hotsUrl)){
            searchHistoryView.showHotQueries(Collections.<String>emptyList());
        }else{
            final Set<String> hots = PreferencesUtils.getStringSet(preferencesKey, HOTS);
            // Captured before the request so the callback knows whether anything was already on
            // screen. Example: with three cached hots, a later response is stored but only shown
            // on the next start.
            final boolean isEmpty = CollectionUtils.isEmpty(hots);
            searchHistoryView.showHotQueries(new ArrayList<String>(hots));
            
            HttpUtils.asyncGet(hotsUrl, HotQueriesResponse.class, new ResponseCallback<HotQueriesResponse>(){
                @Override
                public void onFailure(Exception e) {
                //do nothing
                }

                @Override
                public void onSuccess(HotQueriesResponse response) {
                    // Replaces the whole cached set, even when the response holds fewer items.
                    PreferencesUtils.setStringSet(preferencesKey, HOTS, new HashSet<String>(response.items));
                    if(isEmpty && CollectionUtils.isNotEmpty(response.items)){
                        searchHistoryView.showHotQueries(response.items);
                    }
                }
            });
        }
    }

    public void clearHistory() {
        PreferencesUtils.remove(preferencesKey, HISTORIES);
        searchHistoryView.showHistories(Collections.<String>emptyList());
    }
    
    public void remove(String history){
        Set<String> histories = PreferencesUtils.getStringSet(preferencesKey, HISTORIES);
        // Works on a copy of the stored set and writes the copy back. A history that is not stored
        // leaves the contents unchanged, but the set is still rewritten and shown again.
        Set<String> newHistories = new HashSet<String>(histories);
        newHistories.remove(history);
        PreferencesUtils.setStringSet(preferencesKey, HISTORIES, newHistories);
        searchHistoryView.showHistories(new ArrayList<String>(newHistories));
    }

    public interface SearchHistoryView {
        void showHistories(List<String> histories);

        void showHotQueries(List<String> hots);
        
        /**
         * if return null, will not get hots from remote.
         */
        String getHotsUrl();

    }
    
    public static class HotQueriesResponse{
        public List<String> items;
    }
}
