/*
 * Loads pages of sheets for a list view by supplying the refresh and load-more steps to
 * ListPresenterSupport. Refresh fetches the first page from a fixed URL; load-more follows the
 * next_page_url remembered from the last page parsed, so it depends on an earlier refresh.
 */
package com.dallelio.checksheet.presenter;

import android.support.annotation.NonNull;

import com.dallelio.checksheet.Urls;
import com.dallelio.checksheet.model.Sheet;
import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.Collections;
import java.util.List;

public class SheetListPresenter extends ListPresenterSupport<List<Sheet>, Sheet>{
    public static class SheetListResult {
        public int count;
        public List<Sheet> sheets;
        public String next_page_url;
        public String prev_page_url;
    }
    private String nextPageUrl;
    public SheetListPresenter(ListViewSupport<List<Sheet>, Sheet> listView) {
        super(listView);
    }

    @Override
    protected Result doRefresh() {
        SheetListResult sheetListResult = HttpUtils.get(Urls.GET_CHECK_SHEETS, SheetListResult.class);
        return toResult(sheetListResult);
    }

    @Override
    protected Result doLoadMore() {
        SheetListResult sheetListResult = HttpUtils.get(nextPageUrl, SheetListResult.class);
        return toResult(sheetListResult);
    }

    /**
     * A null parse result means failure; otherwise a missing sheet list becomes empty, and a null
     * next_page_url both marks the end and clears the stored next page URL.
     */
    @NonNull
    private Result toResult(SheetListResult sheetListResult) {
        Result result = new Result();
        if (sheetListResult == null) {
            result.success = false;
        } else {
            result.success = true;
            result.result = sheetListResult.sheets == null ? Collections.<Sheet>emptyList() : sheetListResult.sheets;
            result.noMoreData = (sheetListResult.next_page_url == null);
            this.nextPageUrl = sheetListResult.next_page_url;
        }
        return result;
    }
}
