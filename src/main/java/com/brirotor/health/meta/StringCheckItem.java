/*
 * Free-text check item: the stored value is its own label, it converts to 0 and is never charted.
 */
package com.brirotor.health.meta;

import com.brirotor.health.common.StringUtil;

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
		// A blank or null default becomes an empty string, so callers never get null.
		return StringUtil.isNotBlank(default_value) ? default_value : "";
	}

	@Override
	public boolean canShowChart() {
		return false;
	}

	@Override
	public double convertValue(String value) {
		return 0;
	}

	@Override
	public String findLabelByValue(String value) {
		return value;
	}

}
