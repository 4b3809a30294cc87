/*
 * Abstract fragment showing up to ten hot-query slots and a swipeable list of past searches, both
 * filled by a SearchHistoryPresenter through the SearchHistoryView callbacks. The presenter is
 * built in onCreate from a preferences key, onViewCreated finds the views and wires the click
 * handlers, and onStart hands control to the presenter. Tapping a hot query or a history entry
 * passes its text to the hosting activity when that activity implements Queriable. A row's
 * background click asks the presenter to remove that entry, and the clear buttons ask it to clear
 * all history.
 */
package com.dallelio.easy.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.R;
import com.dallelio.easy.core.presenter.SearchHistoryPresenter;
import com.dallelio.easy.core.widget.EasyRecyclerView;
import com.dallelio.easy.core.widget.SwipeLayout;
import com.dallelio.easy.core.widget.SwipeListHelper;

import java.util.List;

public abstract class SearchHistoryFragment extends BaseFragment implements SearchHistoryPresenter.SearchHistoryView {

    private SearchHistoryPresenter presenter;
    /**
     * Created in onViewCreated from the history list, and each history row's SwipeLayout is bound
     * to it, so row holders must only be created after that point.
     */
    private SwipeListHelper swipeListHelper;

    /**
     * Ten hot-query slot ids in display order; slot i shows the i-th query passed to
     * showHotQueries.
     */
    private static final int[] hotQueryViewIdList = {
            R.id.hot_1,
            R.id.hot_2,
            R.id.hot_3,
            R.id.hot_4,
            R.id.hot_5,
            R.id.hot_6,
            R.id.hot_7,
            R.id.hot_8,
            R.id.hot_9,
            R.id.hot_10
    };
    /**
     * showHotQueries indexes this array with i / 2 - 1 for even i from 2 upward; with ten slots
     * that gives indices 0 to 3, so its length must keep pace with the slot array.
     */
    private static final int[] hotQueryDividerIdList = {
            R.id.divider_1,
            R.id.divider_2,
            R.id.divider_3,
            R.id.divider_4
    };
    private View historyTitleView;
    private View historyDividerView1;
    private View historyDividerView2;
    private EasyRecyclerView historyListView;
    private View trashContainerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchHistoryPresenter(this, getPreferencesKey());
    }

    /**
     * Reads the key from the fragment arguments, so the fragment must be created with arguments
     * holding preferencesKey unless a subclass overrides this method.
     */
    protected String getPreferencesKey() {
        return getArguments().getString("preferencesKey");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyTitleView = findView(R.id.history_title);
        historyDividerView1 = findView(R.id.history_divider_1);
        historyDividerView2 = findView(R.id.history_divider_2);
        historyListView = findView(R.id.history_list);
        swipeListHelper = new SwipeListHelper(historyListView);
        trashContainerView = findView(R.id.trash_container);

        // One listener is shared by the text and the icon, so both clear all history through the
        // presenter.
        View.OnClickListener clearHistoryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearHistory();
            }
        };
        findView(R.id.clear_history).setOnClickListener(clearHistoryListener);
        findView(R.id.clear_history_icon).setOnClickListener(clearHistoryListener);

        // Each slot's listener reads the text when the slot is clicked, so it always follows
        // whatever showHotQueries last set.
        for (int id : hotQueryViewIdList) {
            final TextView textView = findView(id);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    query(textView.getText().toString());
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so any show callback the presenter makes from here
        // finds the views already set up.
        presenter.onStart();
    }

    /**
     * Contract the hosting activity implements to receive a chosen query; a host without it gets
     * no callback.
     */
    public interface Queriable {
        void query(String query);
    }

    @Override
    public void showHotQueries(List<String> queries) {
        // The title and its divider depend only on whether the list is empty; the slots below are
        // updated either way.
        if (CollectionUtils.isEmpty(queries)) {
            findView(R.id.hot_title).setVisibility(View.GONE);
            findView(R.id.hot_divider).setVisibility(View.GONE);
        } else {
            findView(R.id.hot_title).setVisibility(View.VISIBLE);
            findView(R.id.hot_divider).setVisibility(View.VISIBLE);
        }
        // Turns false at the first empty slot and stays false; because filled slots form a prefix,
        // it is true exactly when slot i is filled.
        boolean visible = true;
        for (int i = 0; i < hotQueryViewIdList.length; i++) {
            TextView view = findView(hotQueryViewIdList[i]);
            if (i < queries.size()) {
                view.setText(queries.get(i));
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                visible = false;
            }
            // Fires for i = 2, 4, 6 and 8, which map to divider indices 0 to 3. With five queries,
            // slots 0 to 4 show, the dividers at i = 2 and 4 show, those at i = 6 and 8 hide, and
            // any query past the tenth is ignored.
            if (i % 2 == 0 && i / 2 >= 1) {
                int id = hotQueryDividerIdList[i / 2 - 1];
                View divider = findView(id);
                if (visible) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showHistories(final List<String> histories) {
        // A new layout manager and adapter are set on every call, so the list always shows the
        // list passed most recently.
        if (CollectionUtils.isEmpty(histories)) {
            setHistoryViewVisibility(View.GONE);
        } else {
            setHistoryViewVisibility(View.VISIBLE);
            historyListView.setLayoutManager(new LinearLayoutManager(getContext()));
            historyListView.setItemAnimator(new DefaultItemAnimator());
            HistoryAdapter adapter = new HistoryAdapter(getContext(), histories);
            historyListView.setAdapter(adapter);
        }
    }

    /**
     * Shows or hides every part of the history section together; takes a View visibility constant.
     */
    private void setHistoryViewVisibility(int visible) {
        historyTitleView.setVisibility(visible);
        historyDividerView1.setVisibility(visible);
        historyDividerView2.setVisibility(visible);
        trashContainerView.setVisibility(visible);
        historyListView.setVisibility(visible);
    }

    /**
     * Plain adapter over the history list as passed in; it keeps that list reference rather than a
     * copy.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        private List<String> histories;
        private LayoutInflater inflater;

        HistoryAdapter(Context context, List<String> histories) {
            this.inflater = LayoutInflater.from(context);
            this.histories = histories;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.fragment_search_history_list_item, parent, false);

            return new HistoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            holder.bind(histories.get(position));
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        HistoryViewHolder(View itemView) {
            super(itemView);
            // Each row's SwipeLayout is registered with the fragment-wide helper once, when the
            // holder is created, not on every bind.
            SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            swipeListHelper.bind(swipeLayout);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(final String history) {
            nameView.setText(history);
            // Listeners are set again on every bind because holders are recycled; each one
            // captures the current history string, so a recycled row never acts on its old entry.
            itemView.findViewById(R.id.foreground).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    query(history);
                }
            });
            // Tapping the row's background view removes this entry through the presenter rather
            // than running a query.
            itemView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.remove(history);
                }
            });

        }
    }

    /**
     * Does nothing when the host is not Queriable, including when the fragment is detached and
     * getActivity returns null.
     */
    private void query(String query) {
        if (getActivity() instanceof Queriable) {
            ((Queriable) getActivity()).query(query);
        }
    }
}
