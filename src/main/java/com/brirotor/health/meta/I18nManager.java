/*
 * Holds translation tables keyed by locale name and resolves a label key for the device's current
 * locale.
 */
package com.brirotor.health.meta;

import com.brirotor.health.common.StringUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public class I18nManager implements Serializable {

	private static final long serialVersionUID = -4392918058968684516L;

	private Map<String, Map<String, String>> items;

	private String default_locale;

	public I18nManager(Map<String, Map<String, String>> items,
			String default_locale) {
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
		// Tries the full locale, then its language, then the configured default; for a device in
		// en_US with tables en and zh_CN, en_US misses and en is used.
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

		// A missing table or a blank translation falls back to the key itself, so untranslated
		// labels show their raw key.
		if (StringUtil.isBlank(finalValue)) {
			finalValue = label;
		}

		return finalValue;
	}
}
