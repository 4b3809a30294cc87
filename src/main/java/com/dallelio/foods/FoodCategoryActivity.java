/*
 * Hosts the food category list fragment in a toolbar screen and runs the base class's network
 * check once the activity is created.
 */
package com.dallelio.foods;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.foods.view.FoodCategoryFragment;

public class FoodCategoryActivity extends ToolbarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkNetworkIsConnected();
  }

  @Override
  protected Fragment createFragment() {
    return new FoodCategoryFragment();
  }
}
