/*
 * Reuses SearchHistoryFragment unchanged, overriding only getHotsUrl to return the fixed food
 * hot-queries endpoint.
 */
package com.dallelio.foods.view;

import com.dallelio.easy.core.fragment.SearchHistoryFragment;

public class FoodSearchHistoryFragment extends SearchHistoryFragment {
  @Override
  public String getHotsUrl() {
    return "http://api.nutrition-app.example/api/v1.0/foods/hot-queries";
  }
}
