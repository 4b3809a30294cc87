/*
 * Subclasses supply a preferences key and two fragment factories. createFragment puts the history
 * fragment, with the key in its arguments, in the container. Submitting the box, or picking a
 * history entry through query, goes to SearchPresenter, which calls showQueryResultView to bring
 * in the result fragment.
 */
package com.dallelio.easy.core.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;

import com.dallelio.easy.core.R;
import com.dallelio.easy.core.fragment.SearchHistoryFragment;
import com.dallelio.easy.core.presenter.SearchPresenter;

/**
 * A search box in the toolbar over the history fragment; a query is remembered under
 * getPreferencesKey and its result fragment replaces the history (Back returns to it).
 */
public abstract class SearchActivity extends ToolbarActivity
        implements SearchHistoryFragment.Queriable, SearchPresenter.SearchView {

    private SearchPresenter presenter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which installs the history fragment through
        // createFragment. getPreferencesKey is therefore called before any view exists and must
        // not depend on one.
        presenter = new SearchPresenter(this, getPreferencesKey());
        super.onCreate(savedInstanceState);
        searchView = findView(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.doSearch();
                // Returning true marks the submit as handled, so the SearchView does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView; nothing is searched until
                // submit.
                return false;
            }
        });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_search;
    }

    protected abstract String getPreferencesKey();

    @NonNull
    protected abstract Fragment createSearchHistoryFragment();

    @NonNull
    protected abstract Fragment createQueryResultFragment(String queryText);

    @Override
    protected Fragment createFragment() {
        Fragment fragment = createSearchHistoryFragment();
        // Keeps any arguments the subclass already set and adds the key, so the history fragment
        // uses the same key as the presenter.
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putString("preferencesKey", getPreferencesKey());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void query(String query) {
        // Passing false fills the box without submitting, so the search runs once, through the
        // explicit doSearch(query) call.
        searchView.setQuery(query, false);
        presenter.doSearch(query);
    }

    @Override
    public void showQueryResultView(String queryText) {
        // Clearing focus hides the soft keyboard that would cover the results.
        searchView.clearFocus();
        // Each search adds a back-stack entry, so after two searches Back shows the first result
        // and a second Back shows the history.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), createQueryResultFragment(queryText))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public String getQueryText() {
        return searchView.getQuery().toString();
    }
}
