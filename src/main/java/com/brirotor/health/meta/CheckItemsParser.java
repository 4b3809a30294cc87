/*
 * Turns the check item JSON stream into a CheckItemsManager.
 */
package com.brirotor.health.meta;

import com.brirotor.health.meta.gson.CheckItemDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

public class CheckItemsParser {

	public CheckItemsManager parse(InputStream json) {
		// The custom deserializer is bound to CheckItem only, so each item's type field picks its
		// concrete subclass.
		Gson gson = new GsonBuilder().registerTypeAdapter(CheckItem.class,
				new CheckItemDeserializer()).create();
		return gson.fromJson(new JsonReader(new InputStreamReader(json)),
				CheckItemsManager.class);
	}
}
