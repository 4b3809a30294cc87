/*
 * Translates a label for the device locale using per-locale string maps, which parse reads from
 * JSON streams keyed by locale name. parse reads the streams but does not close them; the caller
 * closes them.
 */
package com.dallelio.checkitem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallelio.easy.commons.utils.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class I18nManager implements Serializable {

	private static final long serialVersionUID = -4392918058968684516L;

	private Map<String, Map<String, String>> items;

	private String default_locale;

	public I18nManager(Map<String, Map<String, String>> items, String default_locale) {
		super();
		this.items = items;
		this.default_locale = default_locale;
	}

	public Map<String, Map<String, String>> getItems() {
		return items;
	}

	public String getDefault_locale() {
		return default_locale;
	}

	public void setItems(Map<String, Map<String, String>> items) {
		this.items = items;
	}

	public void setDefault_locale(String default_locale) {
		this.default_locale = default_locale;
	}

	public String getLabel(String label) {
		// The lookup tries the full locale string first, then the language alone, then
		// default_locale. For example, a zh_CN device with only a zh map uses zh. A missing or
		// blank translation returns the input label unchanged.
		Locale locale = Locale.getDefault();
		Map<String, String> labelMap = items.get(locale.toString());
		if (labelMap == null) {
			labelMap = items.get(locale.getLanguage());
		}
		if (labelMap == null) {
			labelMap = items.get(default_locale);
		}
		String finalValue = null;
		if (labelMap != null) {
			finalValue = labelMap.get(label);
		}
		return StringUtils.isBlank(finalValue)?label:finalValue;
	}

	public static I18nManager parse(Map<String, InputStream> files, String defaultLocale) {
		Map<String, Map<String, String>> result = new HashMap<>();

		for (Map.Entry<String, InputStream> entry : files.entrySet()) {
			InputStream in = entry.getValue();
			// Each stream must hold one flat JSON object that maps string keys to string values.
			Map<String, String> map = new Gson().fromJson(new InputStreamReader(in), new TypeToken<Map<String, String>>(){}.getType());
			result.put(entry.getKey(), map);
		}
		return new I18nManager(result, defaultLocale);
	}
}
