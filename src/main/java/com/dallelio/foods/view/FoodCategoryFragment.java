/*
 * Shows the food categories as a three-column grid and routes taps to other screens.
 * FoodCategoryPresenter supplies the data, and the inner adapter and view holder render each cell.
 * The overridden hooks give the ListFragmentSupport base class its presenter, adapter, grid layout
 * and dividers. Tapping a cell opens FoodListActivity with that category attached. The options
 * menu adds a search item that opens FoodSearchActivity.
 */
package com.dallelio.foods.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.easy.core.DividerGridItemDecoration;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BaseListAdapter;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.widget.EasyRecyclerView;
import com.dallelio.foods.FoodListActivity;
import com.dallelio.foods.FoodSearchActivity;
import com.dallelio.foods.R;
import com.dallelio.foods.model.FoodCategory;
import com.dallelio.foods.presenter.FoodCategoryPresenter;

import java.util.List;

public class FoodCategoryFragment extends ListFragmentSupport<List<FoodCategory>, FoodCategory, BindableViewHolder<FoodCategory>> {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this flag Android never calls onCreateOptionsMenu or onOptionsItemSelected for this
    // fragment, so the search item would not appear.
    setHasOptionsMenu(true);
  }

  @Override
  protected ListPresenterSupport<List<FoodCategory>, FoodCategory> createListPresenter() {
    // The fragment passes itself as the presenter's view, so the presenter can report back through
    // the overridden list callbacks such as showItemDetail.
    return new FoodCategoryPresenter(this);
  }

  @Override
  protected ListAdapterSupport<List<FoodCategory>, FoodCategory, BindableViewHolder<FoodCategory>> createAdapter() {
    return new FoodCategoryListAdapter(getContext());
  }

  @Override
  public RecyclerView.LayoutManager createLayoutManager() {
    // A span count of 3 lays cells out three per row, so seven categories fill rows of 3, 3 and 1.
    return new GridLayoutManager(getContext(), 3);
  }

  @Override
  protected void addItemDecoration(EasyRecyclerView recyclerView) {
    // The divider drawable comes from app resources and is drawn between grid cells instead of the
    // default separators.
    recyclerView.addItemDecoration(new DividerGridItemDecoration(
        getContext(), getResources().getDrawable(R.drawable.food_category_grid_divider)));
  }

  @Override
  public void showItemDetail(int position, FoodCategory item) {
    Intent intent = new Intent(getContext(), FoodListActivity.class);
    // The extra key "category" must match what the receiving activity reads, and FoodCategory must
    // be Serializable or Parcelable for this putExtra overload to compile.
    intent.putExtra("category", item);
    startActivity(intent);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The base menu is built first, and the search entry is then added to that same menu.
    inflater.inflate(R.menu.food_search_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true consumes the search click, and every other item falls through to the base
    // handling.
    if (item.getItemId() == R.id.search) {
      Intent searchFood = new Intent(getContext(), FoodSearchActivity.class);
      startActivity(searchFood);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Holds the two child views of one grid cell so that rebinding does not repeat the findViewById
   * lookups.
   */
  class FoodCategoryViewHolder extends BindableViewHolder<FoodCategory> {
    private final ImageView imageView;
    private final TextView titleView;

    public FoodCategoryViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.img);
      titleView = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void bindView(int position, FoodCategory item) {
      // Because holders are recycled, each bind must set both the image and the title, or a cell
      // would show the previous category's data.
      ImageLoader.getInstance().displayImage(item.image_url, imageView);
      titleView.setText(item.name);
    }
  }

  class FoodCategoryListAdapter extends BaseListAdapter<FoodCategory, BindableViewHolder<FoodCategory>> {
    public FoodCategoryListAdapter(Context context) {
      super(context);
    }

    @Override
    public BindableViewHolder<FoodCategory> onCreateViewHolder(ViewGroup parent, int viewType) {
      // Passing the parent supplies layout params, and attachToRoot is false because RecyclerView
      // attaches the row itself; inflater is a field inherited from BaseListAdapter.
      View itemView = inflater.inflate(R.layout.fragment_food_category_list_item, parent, false);
      return new FoodCategoryViewHolder(itemView);
    }
  }

}
