/*
 * Lists the foods of one category. The FoodCategory passed as a serializable extra titles the
 * toolbar, and its id picks what FoodListFragment shows; the network check runs after creation.
 */
package com.dallelio.foods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.foods.model.FoodCategory;
import com.dallelio.foods.view.FoodListFragment;

public class FoodListActivity extends ToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkNetworkIsConnected();
  }

  @Override
  protected void initActionBar(ActionBar actionBar) {
    super.initActionBar(actionBar);
    FoodCategory category = getFoodCategory();
    actionBar.setTitle(category.name);
  }

  private FoodCategory getFoodCategory() {
    // The key is a bare literal, so callers that start this activity must put the category under
    // exactly "category".
    return (FoodCategory) getIntent().getSerializableExtra("category");
  }

  @Override
  protected Fragment createFragment() {
    long categoryId = getFoodCategory().id;
    return FoodListFragment.createFragment(categoryId);
  }
}
