/*
 * Full food record holding SimpleFood's fields plus nutrient amounts and text notes.
 */
package com.dallelio.foods.model;

public class DetailFood extends SimpleFood{
    /**
     * The nutrients use boxed Double, so a value can be null when absent, while is_liquid is a
     * primitive and falls back to false.
     */
    public Double calory;
    public Double fat;
    public Double carbohydrate;
    public Double kalium;
    public Double natrium;
    public Double iron;
    public Double vitamin_a;
    public Double cholesterol;
    public Double iodine;
    public Double lactoflavin;
    public Double calcium;
    public Double zinc;
    public Double magnesium;
    public Double thiamine;
    public Double vitamin_e;
    public Double copper;
    public Double purine;
    public Double manganese;
    public Double vitamin_c;
    public Double fiber_dietary;
    public Double niacin;
    public Double selenium;
    public String appraise;
    public String info;
    public boolean is_liquid;
    public String befit;
    public String eat;
    public String tabu;
}
