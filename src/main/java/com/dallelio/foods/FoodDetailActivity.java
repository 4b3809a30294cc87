/*
 * Shows one food's details. The SimpleFood passed as an intent extra under FOOD sets the toolbar
 * title and is handed to FoodDetailFragment.
 */
package com.dallelio.foods;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.foods.model.SimpleFood;
import com.dallelio.foods.view.FoodDetailFragment;

public class FoodDetailActivity extends ToolbarActivity {
  public static final String FOOD = "food";

  @Override
  protected void initActionBar(ActionBar actionBar) {
    super.initActionBar(actionBar);
    setTitle(getSimpleFood().name);
  }

  @Override
  protected Fragment createFragment() {
    return FoodDetailFragment.createFragment(getSimpleFood());
  }

  /**
   * Reads the extra again on each call instead of caching it, so both callers see the same intent
   * data.
   */
  private SimpleFood getSimpleFood() {
    return (SimpleFood) getIntent().getSerializableExtra(FOOD);
  }
}
