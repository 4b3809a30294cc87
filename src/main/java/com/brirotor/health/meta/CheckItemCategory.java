/*
 * Groups check items under a code and label and answers which of them can be charted. The i18n
 * manager handed to setI18n is passed down to every item, and the chart queries ask each item's
 * canShowChart in list order.
 */
package com.brirotor.health.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckItemCategory extends CodeAndLabelSupport implements
		Serializable {

	private static final long serialVersionUID = -7870068136042906426L;

	private int id;

	private List<CheckItem> check_items;

	private String comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<CheckItem> getCheck_items() {
		return check_items;
	}

	public void setCheck_items(List<CheckItem> check_items) {
		this.check_items = check_items;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The index goes straight to the list, so an out-of-range index throws.
	 */
	public CheckItem getCheckItem(int index) {
		return getCheck_items().get(index);
	}

	public int getCheckItemSize() {
		return getCheck_items().size();
	}

	@Override
	public void setI18n(I18nManager i18n) {
		super.setI18n(i18n);

		// Items get the same manager so their labels resolve against the same translations; the
		// item list must already be set.
		for (CheckItem checkItem : check_items) {
			checkItem.setI18n(i18n);
		}
	}

	public boolean canShowChart() {
		boolean found = false;

		// Stops at the first chartable item, so an empty list yields false.
		for (CheckItem check_item : check_items) {
			found = check_item.canShowChart();
			if (found) {
				break;
			}
		}

		return found;
	}

	public List<CheckItem> getCanShowChartItems() {
		List<CheckItem> canShowChartItems = new ArrayList<CheckItem>();

		for (CheckItem check_item : check_items) {
			if (check_item.canShowChart()) {
				canShowChartItems.add(check_item);
			}
		}

		return canShowChartItems;
	}

	public int getCanShowChartItemsSize() {
		int canShowChartItemsSize = 0;

		for (CheckItem check_item : check_items) {
			if (check_item.canShowChart()) {
				canShowChartItemsSize++;
			}
		}

		return canShowChartItemsSize;
	}
}
