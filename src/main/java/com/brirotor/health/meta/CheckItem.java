package com.brirotor.health.meta;

import java.io.Serializable;

/**
 * One item of a check category, read from check_items.json; the "type" field picks the subclass
 * (see gson.CheckItemDeserializer).
 */
public abstract class CheckItem extends CodeAndLabelSupport implements Serializable {

	private static final long serialVersionUID = 4718311805920372131L;

	private int id;

	public int getId() {
		return id;
	}

	public abstract String getDefaultStringValue();

	public abstract boolean canShowChart();

	public abstract double convertValue(String value);

	public abstract String findLabelByValue(String value);
}
