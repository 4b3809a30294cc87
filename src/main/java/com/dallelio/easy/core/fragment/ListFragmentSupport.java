/*
 * Abstract fragment showing a pull-to-refresh, load-more list driven by a ListPresenterSupport,
 * where D is a batch of data and T is one item. onCreate builds the presenter, and onViewCreated
 * wires the refresh layout, layout manager, scroll listener and subclass adapter before telling
 * the presenter the view exists. The presenter reports back through setRefreshComplete,
 * setRefreshEmpty, setRefreshFailed and setLoadMoreComplete, which switch between the list, an
 * empty message and a retry Snackbar. Swipe gestures, the retry action, reaching the end of the
 * list and item clicks all flow back into the presenter.
 */
package com.dallelio.easy.core.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.easy.core.R;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.widget.EasyRecyclerView;

public abstract class ListFragmentSupport<D, T, VH extends BindableViewHolder<T>>
        extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        ListAdapterSupport.OnClickItemListener<T>,
        ListPresenterSupport.ListViewSupport<D,T> {

    /**
     * Created in onCreate, before any view exists, so the same presenter serves every view this
     * fragment instance creates.
     */
    protected ListPresenterSupport<D, T> listPresenter;

    protected EasyRecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field because the scroll listener reads it to find the last visible position; its
     * concrete type decides whether load-more can fire.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected ListAdapterSupport<D, T, VH> adapter;
    /**
     * Made visible only by setRefreshEmpty; setRefreshComplete hides it, and setRefreshFailed
     * leaves it as it is.
     */
    private View emptyContainer;
    private TextView emptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listPresenter = createListPresenter();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.easy_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findView(R.id.recyclerView);
        swipeRefreshLayout = findView(R.id.refreshLayout);
        emptyContainer = findView(R.id.empty_container);
        emptyTextView = findView(R.id.empty_text_view);
        swipeRefreshLayout.setColorSchemeResources(getSwipeColorSchemeResources());
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(getItemAnimator());
        addItemDecoration(recyclerView);

        // 监听上拉加载
        recyclerView.addOnScrollListener(new DefaultOnScrollListener());

        // The adapter comes from the subclass, and this fragment registers as its click listener
        // so that item clicks reach the presenter through onClickItem.
        adapter = createAdapter();
        adapter.setOnClickItemListener(this);
        recyclerView.setAdapter(adapter);

        // Both the list and the empty message start hidden, so neither shows before the presenter
        // reports a first result.
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);

        // Called last, so any callback the presenter makes from here finds every view field and
        // the adapter already assigned.
        listPresenter.onViewCreated();
    }

    /**
     * Hook for subclasses to add item decorations; the default adds none.
     */
    protected void addItemDecoration(EasyRecyclerView recyclerView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        listPresenter.onResume();
    }

    protected abstract ListAdapterSupport<D, T, VH> createAdapter();

    protected abstract ListPresenterSupport<D, T> createListPresenter();

    @Override
    public void showRefreshDialog() {
        // Posted to the layout's message queue, so the spinner is switched on after pending layout
        // work rather than immediately, which also lets this be called right after the view is
        // created.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Colour resource ids the refresh spinner cycles through; subclasses override this to change
     * them.
     */
    protected int[] getSwipeColorSchemeResources() {
        return new int[]{
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        };
    }

    /**
     * Overridable; only LinearLayoutManager or GridLayoutManager instances let the scroll listener
     * trigger load-more.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getBaseContext());
    }

    @NonNull
    protected DefaultItemAnimator getItemAnimator() {
        return new DefaultItemAnimator();
    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe stays on until one of the refresh result callbacks
        // turns it off.
        listPresenter.refresh();
    }

    @Override
    public void disableRefreshView() {
        // Disables only the swipe gesture; a refresh can still start through the presenter or the
        // Snackbar retry action.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * 刷新数据成功，填充列表
     */
    @Override
    public void setRefreshComplete(final D datas, boolean noMoreData) {
        // Undoes setRefreshEmpty: the empty message is hidden and both the swipe layout and the
        // list become visible before the adapter receives the data.
        emptyContainer.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        adapter.refresh(datas, noMoreData);
    }

    @Override
    public void setRefreshEmpty() {
        // The swipe layout is hidden as well, so the pull gesture is not available while the empty
        // message shows.
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyTextView.setText(getEmptyText());
    }

    protected String getEmptyText() {
        return "对不起，暂时没有数据！";
    }

    /**
     * 加载列表失败
     */
    @Override
    public void setRefreshFailed(int errorCode, String message) {
        // A Snackbar needs a live view; when the activity is gone or finishing, the failure is
        // dropped and the spinner is left as it is.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced; its retry action
        // starts a new refresh through the presenter.
        Snackbar snackbar = Snackbar.make(swipeRefreshLayout,
                getRefreshFailedMessage(),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("立即重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPresenter.refresh();
            }
        });
        snackbar.show();
    }

    @NonNull
    protected String getRefreshFailedMessage() {
        return "加载列表数据失败！";
    }

    /**
     * Called by the scroll listener whenever the last item is visible during a downward scroll;
     * override to add a guard or change the behaviour.
     */
    protected void onLoadMore() {
        listPresenter.loadMore();
    }

    /**
     * 加载更多数据成功
     */
    @Override
    public void setLoadMoreComplete(final D datas, boolean noMoreData) {
        // Unlike a refresh, this changes no visibility and does not touch the spinner.
        adapter.addItems(datas, noMoreData);
    }

    @Override
    public void onClickItem(View view, int position, T item) {
        listPresenter.onClickItem(position, item);
    }

    public ListAdapterSupport<D, T, VH> getAdapter() {
        return adapter;
    }

    /**
     * Triggers load-more from scroll events alone; it reacts only to downward movement (dy greater
     * than 0) and ignores upward or sideways scrolling.
     */
    class DefaultOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 是否向下滚动
            if (dy > 0) {
                // Only linear and grid managers report a last visible position here; with any
                // other manager the method returns without loading more.
                int lastVisibleItemPosition;
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager manager = (GridLayoutManager) layoutManager;
                    lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                } else {
                    return;
                }
                // With 20 items, the trigger fires when position 19 is the last visible one; it
                // fires again on every further downward scroll event while that stays true, so
                // onLoadMore can run several times in a row.
                int totalItemCount = layoutManager.getItemCount();
                // 判断是否滚动到底部
                if (lastVisibleItemPosition == (totalItemCount - 1)) {
                    //加载更多功能的代码
                    ListFragmentSupport.this.onLoadMore();
                }
            }
        }
    }

    public ListPresenterSupport<D, T> getListPresenter() {
        return listPresenter;
    }
}
