/*
 * Food search screen that stores history under the food-search preferences key; each query builds
 * a search URL for FoodListFragment.
 */
package com.dallelio.foods;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.SearchActivity;
import com.dallelio.foods.view.FoodListFragment;
import com.dallelio.foods.view.FoodSearchHistoryFragment;

public class FoodSearchActivity extends SearchActivity {

  @Override
  protected String getPreferencesKey() {
    return Constants.FOOD_SEARCH;
  }

  @NonNull
  @Override
  protected Fragment createSearchHistoryFragment() {
    return new FoodSearchHistoryFragment();
  }

  @NonNull
  @Override
  protected Fragment createQueryResultFragment(String queryText) {
    // Uri.encode escapes the query text, so "green tea" becomes q=green%20tea.
    String queryUrl = "http://api.food-data.example/api/v1.0/foods?q=" + Uri.encode(queryText);
    return FoodListFragment.createFragment(queryUrl);
  }
}
