/*
 * Maps item ids to value strings and round-trips the whole map as Gson JSON through toString and
 * fromString.
 */
package com.dallelio.checkitem.entity;

import com.google.gson.Gson;

import java.util.HashMap;

public class CheckItemValueMap extends HashMap<Integer, String> {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static CheckItemValueMap fromString(String content) {
        return new Gson().fromJson(content, CheckItemValueMap.class);
    }
}
