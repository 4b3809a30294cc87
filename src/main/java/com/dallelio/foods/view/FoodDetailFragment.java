/*
 * Shows one food's nutrition details, driven by FoodDetailPresenter through the FoodDetailView
 * callbacks. createFragment stores the chosen SimpleFood in the arguments, and getSimpleFood hands
 * it back to the presenter. The presenter is built in onCreate, but it is only told about the view
 * at the end of onViewCreated, after every view field is assigned. This order matters because its
 * callbacks write directly into those fields. showSimpleInfo fills a quick preview, while
 * showDetail fills every nutrient row, comment, health-light flag and text block.
 */
package com.dallelio.foods.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.foods.R;
import com.dallelio.foods.model.DetailFood;
import com.dallelio.foods.model.SimpleFood;
import com.dallelio.foods.presenter.FoodDetailPresenter;

public class FoodDetailFragment extends BaseFragment implements FoodDetailPresenter.FoodDetailView {

  /**
   * This is the argument key shared by createFragment and getSimpleFood.
   */
  public static final String FOOD = "food";

  public static FoodDetailFragment createFragment(SimpleFood food) {
    FoodDetailFragment fragment = new FoodDetailFragment();
    Bundle args = new Bundle();
    // The food is stored as Serializable, so getSimpleFood must cast it back to SimpleFood.
    args.putSerializable(FOOD, food);
    fragment.setArguments(args);
    return fragment;
  }

  private FoodDetailPresenter presenter;

  private ImageView imageView;
  private TextView titleView;
  private TextView tagsView;
  private TextView proteinValueView;
  private TextView proteinCommentView;
  private TextView natriumValueView;
  private TextView natriumCommentView;
  private TextView kaliumValueView;
  private TextView kaliumCommentView;
  private TextView purineValueView;
  private TextView purineCommentView;
  private TextView cholesterolValueView;
  private TextView cholesterolCommentView;
  private TextView carbohydrateValueView;
  private TextView carbohydrateCommentView;

  private ImageView healthLightFlagView;
  private TextView healthLightTitleView;
  private TextView appraiseView;
  private TextView befitView;
  private TextView tabuView;
  private ProgressDialog progressDialog;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The presenter is created here so it already exists when onViewCreated calls it.
    presenter = new FoodDetailPresenter(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_food_detail, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    imageView = findView(R.id.img);
    titleView = findView(R.id.title);
    tagsView = findView(R.id.tags);
    proteinValueView = findView(R.id.protein_value);
    proteinCommentView = findView(R.id.protein_comment);
    natriumValueView = findView(R.id.natrium_value);
    natriumCommentView = findView(R.id.natrium_comment);
    kaliumValueView = findView(R.id.kalium_value);
    kaliumCommentView = findView(R.id.kalium_comment);
    purineValueView = findView(R.id.purine_value);
    purineCommentView = findView(R.id.purine_comment);
    cholesterolValueView = findView(R.id.cholesterol_value);
    cholesterolCommentView = findView(R.id.cholesterol_comment);
    carbohydrateValueView = findView(R.id.carbohydrate_value);
    carbohydrateCommentView = findView(R.id.carbohydrate_comment);

    healthLightFlagView = findView(R.id.health_light_flag);
    healthLightTitleView = findView(R.id.health_light_title);
    appraiseView = findView(R.id.appraise);
    befitView = findView(R.id.befit);
    tabuView = findView(R.id.tabu);
    // This call must stay after all the lookups, or callbacks arriving from the presenter would
    // hit null views.
    presenter.onViewCreated();
  }

  @Override
  public SimpleFood getSimpleFood() {
    // This only works when the fragment was built by createFragment; otherwise getArguments
    // returns null.
    return (SimpleFood) getArguments().getSerializable(FOOD);
  }

  @Override
  public void showGetFoodDetailFailed(Exception e) {
    // The exception is not shown to the user; a fixed toast message is shown instead.
    Toast.makeText(getContext(), "读取食物详细信息失败", Toast.LENGTH_LONG).show();
  }

  @Override
  public void showSimpleInfo(SimpleFood food) {

    // Only the image, title, tags and protein value are set here, and the other nutrient rows keep
    // their layout defaults until showDetail runs.
    ImageLoader.getInstance().displayImage(food.large_image_url, imageView);
    titleView.setText(food.name);
    tagsView.setText(food.getTags());
    proteinValueView.setText(valueText(food.protein, "克"));
  }

  @Override
  public void showLoadProgress() {
    // The dialog cannot be cancelled by the user, so it stays until dismissLoadProgress closes it
    // through this stored reference.
    progressDialog = ProgressDialog.show(getContext(),null, "努力加载中……", false, false);
  }

  @Override
  public void dismissLoadProgress() {
    // The null check lets a dismiss that arrives before any show do nothing instead of crashing.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void showDetail(DetailFood detailFood) {
    ImageLoader.getInstance().displayImage(detailFood.large_image_url, imageView);
    titleView.setText(detailFood.name);
    tagsView.setText(detailFood.getTags());
    proteinValueView.setText(valueText(detailFood.protein, "克"));
    setComment(proteinCommentView, detailFood.tags, "蛋白");
    natriumValueView.setText(valueText(detailFood.natrium));
    setComment(natriumCommentView, detailFood.tags, "钠");
    kaliumValueView.setText(valueText(detailFood.kalium));
    setComment(kaliumCommentView, detailFood.tags, "钾");
    purineValueView.setText(valueText(detailFood.purine));
    setComment(purineCommentView, detailFood.tags, "嘌呤");
    cholesterolValueView.setText(valueText(detailFood.cholesterol));
    setComment(cholesterolCommentView, detailFood.tags, "胆固醇");
    carbohydrateValueView.setText(valueText(detailFood.carbohydrate, "克"));
    setComment(carbohydrateCommentView, detailFood.tags, "碳水");
    // Only values 1, 2 and 3 pick an icon and label; any other value leaves both views unchanged.
    switch (detailFood.health_light) {
      case 1:
        healthLightFlagView.setImageResource(R.drawable.health_light_1);
        healthLightTitleView.setText("推荐");
        break;
      case 2:
        healthLightFlagView.setImageResource(R.drawable.health_light_2);
        healthLightTitleView.setText("适量");
        break;
      case 3:
        healthLightFlagView.setImageResource(R.drawable.health_light_3);
        healthLightTitleView.setText("少吃");
        break;
    }
    appraiseView.setText(detailFood.appraise);
    befitView.setText(detailFood.befit);
    tabuView.setText(detailFood.tabu);
  }

  /**
   * Clears the comment first, then shows the first tag that contains the nutrient name, and sets
   * its colour from a "高" or "低" marker in the tag. For example, tags {"高蛋白", "低钠"} with name "蛋白"
   * show "高蛋白" in the health_light_3 colour. A matching tag with neither marker keeps the current
   * colour, and no match leaves the text empty.
   */
  private void setComment(TextView commentView, String[] tags, String name) {
    commentView.setText("");
    for (String tag : tags) {
      if (tag.contains(name)) {
        commentView.setText(tag);
        if (tag.contains("高")) {
          commentView.setTextColor(getResources().getColor(R.color.health_light_3));
        } else if (tag.contains("低")) {
          commentView.setTextColor(getResources().getColor(R.color.health_light_1));
        }
        break;
      }
    }
  }

  /**
   * Nutrient values passed without a unit default to the "毫克" unit string.
   */
  private static String valueText(Double value) {
    return valueText(value, "毫克");
  }

  private static String valueText(Double value, String unit) {
    // A missing value shows "--"; otherwise Double's own formatting is used, so 12.5 with "克"
    // gives "12.5克" and 3.0 gives "3.0克".
    return value == null ? "--" : value + unit;
  }
}
