/*
 * API endpoints for foods and categories; the two that end in a slash take an id appended, as
 * FoodDetailPresenter does with FOOD_DETAIL plus the food id.
 */
package com.dallelio.foods;

public interface Urls {
  /**
   * 食物详情
   */
  public static final String FOOD_DETAIL = "http://api.food-data.example/api/v1.0/foods/";

  /**
   * 热门查询
   */
  public static final String HOT_QUERIES = "http://api.food-data.example/api/v1.0/foods/hot-queries";

  public static final String FOOD_LIST_BY_CATEGORY = "http://api.food-data.example/api/v1.0/food_categories/";

  public static final String FOOD_CATEGORIES = "http://api.food-data.example/api/v1.0/food_categories";
}
