/*
 * Root object the JSON is parsed into; it holds the category list and fans a translation manager
 * out to each category, which passes it on to its items.
 */
package com.brirotor.health.meta;

import java.io.Serializable;
import java.util.List;

public class CheckItemsManager  implements Serializable{

	private static final long serialVersionUID = -7876156742753592153L;

	private List<CheckItemCategory> categories;

	public List<CheckItemCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<CheckItemCategory> categories) {
		this.categories = categories;
	}

	public void setI18n(I18nManager i18n) {
		for (CheckItemCategory category : this.categories) {
			category.setI18n(i18n);
		}
	}
}
