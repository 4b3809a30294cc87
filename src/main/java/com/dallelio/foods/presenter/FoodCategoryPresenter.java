/*
 * Loads the food category list for a list view in one request, with no further pages.
 */
package com.dallelio.foods.presenter;

import com.dallelio.easy.core.http.HttpUtils;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.foods.Urls;
import com.dallelio.foods.model.FoodCategory;

import java.util.List;

public class FoodCategoryPresenter
    extends ListPresenterSupport<List<FoodCategory>, FoodCategory> {

  public FoodCategoryPresenter(ListViewSupport<List<FoodCategory>, FoodCategory> listView) {
    super(listView);
  }

  @Override
  protected Result doRefresh() {
    FoodCategoriesResponse response = HttpUtils.get(Urls.FOOD_CATEGORIES, FoodCategoriesResponse.class);
    Result result = new Result();
    result.result = response.items;
    result.success = true;
    result.noMoreData = true;
    return result;
  }

  @Override
  protected Result doLoadMore() {
    return new Result();
  }

  public static class FoodCategoriesResponse {
    public List<FoodCategory> items;
  }
}
