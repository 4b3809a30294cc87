/*
 * Gson target for article JSON, where the articles field name must match the JSON key.
 */
package com.brirotor.health.article;

import java.util.ArrayList;
import java.util.List;

public class HealthArticleGroup {
	private List<HealthArticle> articles = new ArrayList<HealthArticle>();

	public List<HealthArticle> getArticles() {
		return articles;
	}

	public void setArticles(List<HealthArticle> articles) {
		this.articles = articles;
	}
	

}
