/*
 * A Gson deserializer for the abstract CheckItem type that picks a concrete subclass from the JSON
 * "type" field and delegates the rest of parsing to Gson for that class.
 */
package com.dallelio.checkitem.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dallelio.checkitem.CheckItem;

import java.lang.reflect.Type;

public class CheckItemDeserializer implements JsonDeserializer<CheckItem> {
    @Override
    public CheckItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The element must be a JSON object; anything else fails this cast with a
        // ClassCastException, not a JsonParseException.
        JsonObject jsonObject = (JsonObject) jsonElement;
        // If "type" is absent, get returns null and this line throws before the class lookup.
        String itemType = jsonObject.get("type").getAsString();
        String packageName = "com.dallelio.checkitem.";
        // For example, type "number" gives com.dallelio.checkitem.NumberCheckItem; type must be
        // non-empty.
        String className = packageName + itemType.substring(0, 1).toUpperCase() + itemType.substring(1) + "CheckItem";
        CheckItem checkItem = null;
        // Any failure here, such as no matching class, is thrown as a parse error.
        try {
            Class clazz = Class.forName(className);
            // Parses the same element again, now as the concrete class, so its fields are filled
            // by the context's normal rules.
            checkItem = jsonDeserializationContext.deserialize(jsonElement, clazz);
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
        return checkItem;
    }
}
