/*
 * Loads the whole category list in one request through CommunityService and hands it to the
 * generic list presenter as a single, final page.
 */
package com.dallelio.community.presenter;

import android.content.Context;

import com.dallelio.community.CommunityService;
import com.dallelio.community.model.Category;
import com.dallelio.easy.core.presenter.ListPresenterSupport;

import java.util.Collections;
import java.util.List;

public class CategoryListPresenter extends ListPresenterSupport<List<Category>, Category> {

    private Context context;

    public CategoryListPresenter(Context context, ListViewSupport<List<Category>, Category> easyListView) {
        super(easyListView);
        this.context = context;
    }


    @Override
    protected boolean canNotRefreshAgain() {
        return true;
    }

    @Override
    protected Result doRefresh() {
        CommunityService communityService = new CommunityService();
        CommunityService.CategoriesResult categoriesResult = communityService.getCategories();
        Result data = new Result();
        // A null reply becomes a failed load with no result set. Otherwise a null category list is
        // replaced by an empty one, so a successful load never carries a null list. noMoreData is
        // true in both cases because the categories come in one page.
        data.success = categoriesResult != null;
        data.noMoreData = true;
        if (categoriesResult != null) {
            data.result = categoriesResult.categories == null ? Collections.<Category>emptyList() : categoriesResult.categories;
        }
        return data;
    }

    @Override
    protected Result doLoadMore() {
        Result data = new Result();
        data.success = true;
        data.noMoreData = true;
        return data;
    }

    @Override
    public void onClickItem(int position, Category data) {
    }
}
