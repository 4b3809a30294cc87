/*
 * Parses article JSON into a list of HealthArticle objects with Gson, then turns each article into
 * a map keyed by the property-name constants. The two methods are meant to run in that order: the
 * list from the first feeds the second.
 */
package com.brirotor.health.article;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleUtil {
	
	/**
	 * Map keys written by translateArticleToContextMapList, one per article field.
	 */
	public static final String ARTICLE_PROPERTY_NAME = "name";
	public static final String ARTICLE_PROPERTY_CONTENT = "content";
	public static final String ARTICLE_PROPERTY_ID = "id";
	public static final String ARTICLE_PROPERTY_TYPE = "type";
	public static final String ARTICLE_PROPERTY_URL = "url";

	
	public static List<HealthArticle> translateJsonToArticleList(String articleContent) {
		List<HealthArticle> articleList = new ArrayList<HealthArticle>();
		
		// Any parse failure is swallowed. Null input also ends here, because Gson returns null for
		// it. Both cases leave the empty list in place, so callers never get null back.
		try {
			Gson gson = new Gson();
		
			HealthArticleGroup article = gson.fromJson(articleContent, HealthArticleGroup.class);
			if (article != null && article.getArticles() != null) {
				articleList = article.getArticles();
			}
		} catch (Exception e) {}
		
		return articleList;
	}
	
	public static ArrayList<HashMap<String,Object>> translateArticleToContextMapList(List<HealthArticle> articleList) {
		ArrayList<HashMap<String ,Object>> categoryList = new ArrayList<HashMap<String ,Object>>();
		
        // The output keeps the input order and holds one map per article; an empty input list
        // gives an empty result.
        for (HealthArticle article: articleList){
        	HashMap<String ,Object> attrHashMap = new HashMap<String ,Object>();
    	    
    	    attrHashMap.put(ARTICLE_PROPERTY_NAME, article.getName());
    	    attrHashMap.put(ARTICLE_PROPERTY_CONTENT, article.getContent());
    	    attrHashMap.put(ARTICLE_PROPERTY_ID, article.getId());
    	    attrHashMap.put(ARTICLE_PROPERTY_TYPE, article.getType());
    	    attrHashMap.put(ARTICLE_PROPERTY_URL, article.getUrl());
    	    
    	    categoryList.add(attrHashMap);
        }
       
		return categoryList;

	}
}
