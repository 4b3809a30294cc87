/*
 * Check item for free-text values: it has no chart, every value converts to 0, and the label for
 * any value is empty.
 */
package com.dallelio.checkitem;

import com.dallelio.easy.commons.utils.StringUtils;

public class StringCheckItem extends CheckItem {

	private String default_value;

	public String getDefault_value() {
		return default_value;
	}

	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}

	@Override
	public String getDefaultStringValue() {
		// A blank default becomes the empty string, so callers never get null.
		return StringUtils.isNotBlank(default_value) ? default_value : "";
	}

	@Override
	public boolean canShowChart() {
		return false;
	}

	@Override
	public float convertValue(String value) {
		return 0;
	}

	@Override
	public String findLabelByValue(float value) {
		return "";
	}

}
