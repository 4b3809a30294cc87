/*
 * Picks the concrete CheckItem subclass from each JSON object's type field and lets Gson fill it
 * by reflection.
 */
package com.brirotor.health.meta.gson;

import com.brirotor.health.meta.CheckItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CheckItemDeserializer implements JsonDeserializer<CheckItem> {

	@Override
	public CheckItem deserialize(JsonElement jsonElement, Type type,
			JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		String checkItemType = ((JsonObject) jsonElement).get("type")
				.getAsString();

		// Capitalises the first letter and appends CheckItem, so type string becomes
		// StringCheckItem; the class must sit in the meta package.
		String typeClassName = "com.brirotor.health.meta."
				+ checkItemType.substring(0, 1).toUpperCase()
				+ checkItemType.substring(1) + "CheckItem";

		CheckItem item = null;
		// Deserializing as the subclass does not re-enter this adapter, which is bound to
		// CheckItem alone; lookup and field errors become JsonParseException.
		try {
			Class<?> itemCls = Class.forName(typeClassName);
			item = (CheckItem) jsonDeserializationContext.deserialize(
					jsonElement, itemCls);
		} catch (Exception e) {
			throw new JsonParseException(e);
		}
		
		return item;
	}
}
