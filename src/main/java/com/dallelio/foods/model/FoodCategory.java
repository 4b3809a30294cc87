/*
 * Category record, serializable so it can travel as an intent extra to FoodListActivity.
 */
package com.dallelio.foods.model;

import java.io.Serializable;

public class FoodCategory implements Serializable{
  public long id;
  public String name;
  public String description;
  public String image_url;
}
