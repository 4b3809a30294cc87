/*
 * Shows a paged list of foods fetched over HTTP. Both createFragment overloads put a first-page
 * URL into the arguments, and the category overload builds that URL from an id.
 * createListPresenter reads the URL back and gives it to an HttpListPresenter that parses
 * SimpleFood items. Rows come from a LoadMoreAdapter subclass and are separated by vertical
 * dividers. Tapping a row opens FoodActivity for that food.
 */
package com.dallelio.foods.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.HttpListPresenter;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.view.LoadMoreAdapter;
import com.dallelio.easy.core.widget.DividerItemDecoration;
import com.dallelio.easy.core.widget.EasyRecyclerView;
import com.dallelio.foods.FoodActivity;
import com.dallelio.foods.R;
import com.dallelio.foods.model.SimpleFood;

import java.util.List;

public class FoodListFragment extends ListFragmentSupport<List<SimpleFood>, SimpleFood, BindableViewHolder<SimpleFood>> {

  public static final String FIRST_PAGE_URL = "first_page_url";

  public static FoodListFragment createFragment(long categoryId) {
    // The category id becomes the last path segment of the fixed categories endpoint, so id 12
    // yields a URL ending in "/12".
    String firstPageUrl = "http://api.nutrition-app.example/api/v1.0/food_categories/" + categoryId;
    return createFragment(firstPageUrl);
  }

  public static FoodListFragment createFragment(String firstPageURL) {
    FoodListFragment fragment = new FoodListFragment();
    Bundle args = new Bundle();
    args.putString(FIRST_PAGE_URL, firstPageURL);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected ListPresenterSupport<List<SimpleFood>, SimpleFood> createListPresenter() {
    // The URL is read from the arguments rather than a field, so it only exists if the fragment
    // was built through createFragment.
    String firstPageUrl = getArguments().getString(FIRST_PAGE_URL);
    // SimpleFood.class gives the presenter the element type to produce from each response.
    return new HttpListPresenter<>(this, SimpleFood.class, firstPageUrl);
  }

  @Override
  protected ListAdapterSupport<List<SimpleFood>, SimpleFood, BindableViewHolder<SimpleFood>> createAdapter() {
    return new FoodListAdapter(getContext());
  }

  @Override
  protected void addItemDecoration(EasyRecyclerView recyclerView) {
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
  }

  @Override
  public void showItemDetail(int position, SimpleFood item) {
    Intent intent = new Intent(getContext(), FoodActivity.class);
    // FoodActivity.FOOD is used as the key so the receiving activity and this sender share one
    // constant.
    intent.putExtra(FoodActivity.FOOD, item);
    startActivity(intent);
  }

  class FoodListAdapter extends LoadMoreAdapter<SimpleFood> {


    FoodListAdapter(Context context) {
      super(context);
    }

    @Override
    protected BindableViewHolder<SimpleFood> onCreateAdapterItemViewHolder(ViewGroup viewGroup, int viewType) {
      // attachToRoot is false because RecyclerView attaches rows itself, and the parent is passed
      // only for layout params.
      View itemView = inflater.inflate(R.layout.fragment_food_list_item, viewGroup, false);
      return new FoodViewHolder(itemView);
    }

  }

  class FoodViewHolder extends BindableViewHolder<SimpleFood> {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView tagsView;

    FoodViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.img);
      titleView = (TextView) itemView.findViewById(R.id.title);
      tagsView = (TextView) itemView.findViewById(R.id.tags);
    }

    @Override
    public void bindView(int position, SimpleFood item) {
      // Every field is rebound on each call because holders are recycled across foods.
      ImageLoader.getInstance().displayImage(item.large_image_url, imageView);
      titleView.setText(item.name);
      tagsView.setText(item.getTags());
    }
  }

}
