package com.dallelio.checkitem;

import java.io.Serializable;

/**
 * One item of a check category, read from check_items.json; the "type" field picks the subclass
 * (see CheckItemDeserializer).
 */
public abstract class CheckItem extends CodeAndLabelSupport implements Serializable {

	private static final long serialVersionUID = 2367462947360012431L;

	private int id;

	private String unit;

	private String hint;

	/**
	 * Integer.MIN_VALUE means the item stands in no group.
	 */
	private int group = Integer.MIN_VALUE;

	private CheckItemCategory category;

	public int getId() {
		return id;
	}

	public String getUnit() {
		return unit == null ? "" : unit;
	}

	public String getHint() {
		return hint;
	}

	public int getGroup() {
		return group;
	}

	public void setCategory(CheckItemCategory category) {
		this.category = category;
	}

	public int getCategoryId() {
		return category.getId();
	}

	public abstract String getDefaultStringValue();

	public abstract boolean canShowChart();

	public abstract float convertValue(String value);

	public abstract String findLabelByValue(float value);

	public String findLabelByValue(String value) {
		return value;
	}

	public boolean isNeedAlarm(String value) {
		return false;
	}
}
