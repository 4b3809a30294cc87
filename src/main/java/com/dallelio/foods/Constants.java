/*
 * Holds the preferences key under which food search history is kept.
 */
package com.dallelio.foods;

public interface Constants {
  public String FOOD_SEARCH = "food-search";
}
