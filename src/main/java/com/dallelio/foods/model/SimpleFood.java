/*
 * Summary food record that is passed between screens as a serializable intent extra.
 */
package com.dallelio.foods.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class SimpleFood implements Serializable{
    public long id;
    public String code;
    public String name;
    public String[] tags;        // 食物的标签
    public long category_id;
    public int health_light;     // 健康指数
    public Double weight;        // 重量
    public Double protein;       // 蛋白质的含量
    public String large_image_url;

    /**
     * Joins tags with commas, so {"fruit","low-fat"} gives "fruit,low-fat", and returns an empty
     * string when tags is null.
     */
    public String getTags() {
        return tags == null ? "" : StringUtils.join(tags, ",");
    }
}
