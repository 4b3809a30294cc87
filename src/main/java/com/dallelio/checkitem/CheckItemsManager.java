/*
 * Root of the check-item configuration. Gson parses JSON into a list of categories, using
 * CheckItemDeserializer for each CheckItem value, and each item is then linked to its category.
 * Translation is attached afterwards through setI18nManager, which passes the manager on to the
 * categories and their items.
 */
package com.dallelio.checkitem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.dallelio.checkitem.gson.CheckItemDeserializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

public class CheckItemsManager implements Serializable {

	private static final long serialVersionUID = -7876156742753592153L;

	private List<CheckItemCategory> categories;

	public List<CheckItemCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<CheckItemCategory> categories) {
		this.categories = categories;
	}

	protected void afterPropertiesInit() {
		for (CheckItemCategory category : categories) {
			category.afterPropertiesInit();
		}
	}

	/**
	 * Returns the first category with the given id, or null when none matches.
	 */
	public CheckItemCategory getCategoryById(int id) {
		CheckItemCategory result = null;
		for (CheckItemCategory category : categories) {
			if (category.getId() == id) {
				result = category;
				break;
			}
		}
		return result;
	}

	public void setI18nManager(I18nManager i18nManager) {
		for (CheckItemCategory category : categories) {
			category.setI18nManager(i18nManager);
		}
	}

	public static CheckItemsManager parse(InputStream in) {
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(CheckItem.class, new CheckItemDeserializer()).create();
		CheckItemsManager checkItemsManager = gson.fromJson(new JsonReader(new InputStreamReader(in)), CheckItemsManager.class);
		// This runs right after parsing because Gson fills fields by reflection and does not set
		// the items' category back-references.
		checkItemsManager.afterPropertiesInit();
		return checkItemsManager;
	}

}
