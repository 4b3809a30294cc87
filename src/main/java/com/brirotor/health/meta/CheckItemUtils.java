/*
 * Loads the check item definitions from the bundled JSON asset and attaches translations. It then
 * hands the categories back either as objects or as maps for list display.
 */
package com.brirotor.health.meta;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckItemUtils {

	public interface Categories {
		public static final int SGN = 0;
		public static final int NCG = 1;
		public static final int NDBDL = 2;
		public static final int XY = 3;
		public static final int XCG = 4;
		public static final int TZ = 5;
		public static final int DJZ = 6;
		public static final int GGN = 7;
		public static final int XT = 8;
		public static final int NSX = 9;
	}

	public static List<CheckItemCategory> getCheckItemCategories(
			Context context) {
		// Each call reopens the asset and reloads the translations; nothing is cached.
		try {
			
			InputStream json = context.getAssets().open("check_items.json");
			CheckItemsParser parser = new CheckItemsParser();
			CheckItemsManager manager = parser.parse(json);
			I18nLoader i18nLoader  = new I18nLoader();
			I18nManager i18n = i18nLoader.load(context);
			// Translations must be attached before returning, because getLabel dereferences the
			// manager.
			manager.setI18n(i18n);
			return manager.getCategories();
		} catch (IOException e) {
			// A missing or unreadable asset surfaces as an unchecked exception wrapping the
			// IOException.
			throw new RuntimeException("", e);
		}
	}
	
	public static List<Map<String, Object>> getCheckItemCategoryMapList(
			Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (CheckItemCategory recordCat : getCheckItemCategories(context)) {
			// Each map holds the translated label under catName and the category itself under
			// recordCat.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("catName", recordCat.getLabel());
			map.put("recordCat", recordCat);
			list.add(map);
		}

		return list;
	}
}
