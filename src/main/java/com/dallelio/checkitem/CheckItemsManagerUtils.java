/*
 * Keeps one process-wide CheckItemsManager, which init builds from the check_items.json asset and
 * the translation files in the i18n asset folder. init must run before any getter, because the
 * getters use the static manager without a null check.
 */
package com.dallelio.checkitem;

import android.content.Context;
import android.content.res.AssetManager;

import com.dallelio.easy.commons.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckItemsManagerUtils {

	private static CheckItemsManager checkItemsManager;

	public static List<CheckItemCategory> getCategories() {
		return checkItemsManager.getCategories();
	}

	public static CheckItemCategory getCategory(int categoryId) {
		return checkItemsManager.getCategoryById(categoryId);
	}

	/**
	 * An unknown category id makes getCategoryById return null, so this line then throws a
	 * NullPointerException; an unknown item id returns null.
	 */
	public static CheckItem getCheckItem(int categoryId, int checkItemId) {
		return checkItemsManager.getCategoryById(categoryId).getCheckItemById(checkItemId);
	}

	public static void init(Context context) {
		initCheckItemsManager(context);
	}

	private static void initCheckItemsManager(Context context) {
		InputStream stream = null;
		try {
			stream = context.getAssets().open("check_items.json");
			checkItemsManager = CheckItemsManager.parse(stream);
			I18nManager i18nManager = initI18nManager(context);
			checkItemsManager.setI18nManager(i18nManager);
		} catch (Exception e) {
			// Any failure while reading or parsing is rethrown as an unchecked exception, so a bad
			// asset makes init fail.
			throw new RuntimeException("", e);
		} finally {
			IOUtils.close(stream);
		}
	}

	public static I18nManager initI18nManager(Context context) throws IOException {
		final AssetManager assetManager = context.getAssets();

		final Map<String, InputStream> streams = new HashMap<>();

		try {
			for (final String file : assetManager.list("i18n")) {
				final InputStream is = assetManager.open("i18n/" + file);
				// The key is the file name up to its first dot, so zh_CN.json becomes zh_CN. A
				// name with no dot makes substring throw.
				streams.put(file.substring(0, file.indexOf(".")), is);
			}
			return I18nManager.parse(streams, context.getString(R.string.default_locale));
		} finally {
			IOUtils.close(streams.values());
		}
	}

}
