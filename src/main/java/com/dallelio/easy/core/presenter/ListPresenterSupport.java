/*
 * Drives a list screen's refresh and load-more through AsyncTask. The subclass's doRefresh or
 * doLoadMore runs in the background, and the returned Result is applied to the ListViewSupport
 * view on the main thread. The status field stops a second refresh from starting while one runs,
 * and lets load-more start only when idle. The noMoreData flag from the last successful page holds
 * back further load-more requests. Subclasses supply both loading methods and may override
 * refreshOnCreate and canNotRefreshAgain.
 */
package com.dallelio.easy.core.presenter;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Collection;

public abstract class ListPresenterSupport<D, T> {
    enum Status {Refreshing, LoadMore, Normal}

    private Status status = Status.Normal;
    /**
     * Copied from each successful Result. While it is true, loadMore reports completion with no
     * new data instead of loading.
     */
    private boolean noMoreData = false;

    private ListViewSupport<D, T> listView;

    public ListPresenterSupport(ListViewSupport<D, T> listView) {
        this.listView = listView;
    }

    public void onViewCreated() {
        if (refreshOnCreate()) {
            refresh();
        }
    }

    /**
     * With refreshOnCreate false, the list reloads on every resume instead of once at creation.
     */
    public void onResume() {
        if (!refreshOnCreate()) {
            refresh();
        }
    }

    protected boolean refreshOnCreate() {
        return true;
    }

    public final void refresh() {
        // Only a running refresh blocks a new one; the dialog is shown before the background task
        // starts.
        if (status != Status.Refreshing) {
            status = Status.Refreshing;
            listView.showRefreshDialog();
            new RefreshTask().execute();
        }
    }

    protected boolean canNotRefreshAgain() {
        return false;
    }


    public final void loadMore() {
        // Ignored while any refresh or load-more task is running.
        if (status == Status.Normal) {
            if (noMoreData) {
                listView.setLoadMoreComplete(null, true);
            } else {
                status = Status.LoadMore;
                new LoadMoreTask().execute();
            }
        }
    }

    public void onClickItem(int position, T item) {
        listView.showItemDetail(position, item);
    }

    protected abstract Result doLoadMore();

    protected abstract Result doRefresh();

    /**
     * Collections and Cursors count as empty at size 0, null counts as empty, and any other object
     * counts as non-empty. Example: an empty ArrayList gives true and a String gives false.
     */
    public boolean isEmpty(D datas) {
        boolean empty = true;
        if (datas != null) {
            if (datas instanceof Collection) {
                return ((Collection) datas).size() == 0;
            } else if (datas instanceof Cursor) {
                return ((Cursor) datas).getCount() == 0;
            } else {
                empty = false;
            }
        }
        return empty;
    }

    class RefreshTask extends AsyncTask<Object, Object, Result> {

        @Override
        protected Result doInBackground(Object... params) {
            Result result = null;
            try {
                // Any exception from doRefresh becomes a null result, which is reported below as
                // code -1 with a fixed message.
                result = doRefresh();
            } catch (Exception e) {
                //DO NOTHING
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Reset first so that after a failure the user can refresh or load more again.
            status = ListPresenterSupport.Status.Normal;
            if (result != null && result.success) {
                noMoreData = result.noMoreData;
                if (isEmpty(result.result)) {
                    listView.setRefreshEmpty();
                } else {
                    listView.setRefreshComplete(result.result, result.noMoreData);
                }
                if (canNotRefreshAgain()) {
                    listView.disableRefreshView();
                }
            } else if (result != null) {
                // A Result with success false brings its own errorCode and message.
                // HttpListPresenter leaves these at 0 and null.
                listView.setRefreshFailed(result.errorCode, result.message);
            } else {
                listView.setRefreshFailed(-1, "读取数据失败！");
            }
        }
    }

    class LoadMoreTask extends AsyncTask<Object, Object, Result> {

        @Override
        protected Result doInBackground(Object... params) {
            Result result = null;
            try {
                result = doLoadMore();
            } catch (Exception e) {
                //DO NOTHING
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            status = ListPresenterSupport.Status.Normal;
            if (result != null && result.success) {
                noMoreData = result.noMoreData;
                listView.setLoadMoreComplete(result.result, result.noMoreData);
            }
            // A failed page is asked for again when the user next scrolls to the end of the list.
        }
    }

    public class Result {
        public D result;
        /**
         * The defaults describe a failed load with no further pages; loaders set success and
         * noMoreData themselves.
         */
        public boolean noMoreData = true;
        public boolean success = false;
        public int errorCode;
        public String message;
    }

    public interface ListViewSupport<D, T> {

        void showRefreshDialog();

        void setRefreshComplete(D result, boolean noMoreData);

        void setLoadMoreComplete(D result, boolean noMoreData);

        void setRefreshEmpty();

        void setRefreshFailed(int errorCode, String message);

        void showItemDetail(int position, T item);

        void disableRefreshView();
    }
}
