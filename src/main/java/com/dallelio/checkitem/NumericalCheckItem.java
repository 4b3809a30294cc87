/*
 * Check item for numeric readings with an optional normal range. The range is used to build the
 * input hint, to flag readings outside it and, together with parsing, to turn text into chart
 * values.
 */
package com.dallelio.checkitem;

import com.dallelio.easy.commons.utils.StringUtils;

public class NumericalCheckItem extends CheckItem {

	private static final long serialVersionUID = 6506505182984381620L;

	/**
	 * Both bounds start at the same value, so an item given no bounds has min_value == max_value,
	 * which getHint and isNeedAlarm treat as having no range.
	 */
	private double min_value = Double.MIN_VALUE;

	private double max_value = Double.MIN_VALUE;

	private double default_value;

	public double getMin_value() {
		return min_value;
	}

	public void setMin_value(double min_value) {
		this.min_value = min_value;
	}

	public double getMax_value() {
		return max_value;
	}

	public void setMax_value(double max_value) {
		this.max_value = max_value;
	}

	public double getDefault_value() {
		return default_value;
	}

	public void setDefault_value(double default_value) {
		this.default_value = default_value;
	}

	@Override
	public String getDefaultStringValue() {
		return Double.toString(default_value);
	}

	@Override
	public boolean canShowChart() {
		return true;
	}

	@Override
	public float convertValue(String value) {
		// Input that cannot be parsed, null included, charts as 0.
		float f = 0f;
		try {
			f = Float.parseFloat(value);
		} catch (Exception e) {
			// not a number: fall back to 0
		}
		return f;
	}

	@Override
	public String getHint() {
		String hint = super.getHint();
		if (!StringUtils.isNotBlank(hint)) {
			// When no hint is set, equal bounds show only the unit. Otherwise min 3.5, max 5.5 and
			// unit mmol/L give "3.5-5.5 mmol/L".
			if (min_value == max_value) {
				hint = getUnit();
			} else {
				StringBuilder hintBuilder = new StringBuilder();
				hintBuilder.append(min_value).append("-").append(max_value);
				if (StringUtils.isNotBlank(getUnit())) {
					hintBuilder.append(" ").append(getUnit());
				}
				hint = hintBuilder.toString();
			}
		}
		return hint;
	}

	@Override
	public String findLabelByValue(float value) {
		return Float.toString(value);
	}

	@Override
	public boolean isNeedAlarm(String value) {
		// A null or non-numeric value never alarms, and neither does any value when there is no
		// range. A value outside [min, max] alarms, and an in-range value is passed to
		// CheckItem.isNeedAlarm; with range 3.5-5.5, 6.0 alarms.
		if (value != null) {
			try {
				double v = Double.parseDouble(value);
			  if (getMin_value() == getMax_value()) {
					return false;
				}
				if (v < getMin_value() || v > getMax_value()) {
					return true;
				}
			} catch (NumberFormatException e) {
				return false;
			}
			return super.isNeedAlarm(value);
		}
		return false;
	}

}
