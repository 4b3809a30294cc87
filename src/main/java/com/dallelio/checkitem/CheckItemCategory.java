/*
 * Holds one category of check items loaded from JSON. It finds items by id, links each item back
 * to its category, passes the translation manager down to its items and groups items for display.
 * Both afterPropertiesInit and setI18nManager walk check_items, so that list must be set before
 * either is called.
 */
package com.dallelio.checkitem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckItemCategory extends CodeAndLabelSupport implements Serializable {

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
	 * Linear scan that returns the first item whose id matches, or null when none does.
	 */
	public CheckItem getCheckItemById(int id) {
		CheckItem result = null;
		for (CheckItem checkItem : check_items) {
			if (checkItem.getId() == id) {
				result = checkItem;
				break;
			}
		}
		return result;
	}

	public void afterPropertiesInit() {
		for (CheckItem checkItem : check_items) {
			checkItem.setCategory(this);
		}
	}

	public void setI18nManager(I18nManager i18nManager) {
		super.setI18nManager(i18nManager);
		for (CheckItem checkItem : check_items) {
			checkItem.setI18nManager(i18nManager);
		}
	}

	/**
	 * Items whose group is Integer.MIN_VALUE count as ungrouped. The grouped lists come first, in
	 * HashMap order, and each keeps its items in their original order; each ungrouped item then
	 * follows as a one-element list. Example: A(group 1), B(ungrouped), C(group 1) gives [[A, C],
	 * [B]].
	 */
	public List<List<CheckItem>> getGroupedCheckItems() {
		Map<Integer, List<CheckItem>> groupedCheckItemMap = new HashMap<>();
		List<CheckItem> ungroupedCheckItems = new ArrayList<>();
		for (CheckItem checkItem : getCheck_items()) {
			int group = checkItem.getGroup();
			if (group == Integer.MIN_VALUE) {
				ungroupedCheckItems.add(checkItem);
				continue;
			}
			List<CheckItem> checkItems = groupedCheckItemMap.get(group);
			if (checkItems == null) {
				checkItems = new ArrayList<>();
				groupedCheckItemMap.put(group, checkItems);
			}
			checkItems.add(checkItem);
		}

		List<List<CheckItem>> groupedCheckItemList = new ArrayList<>();
		for (List<CheckItem> checkItems : groupedCheckItemMap.values()) {
			groupedCheckItemList.add(checkItems);
		}

		for (CheckItem checkItem : ungroupedCheckItems) {
			groupedCheckItemList.add(Arrays.asList(checkItem));
		}

		return groupedCheckItemList;
	}

}
