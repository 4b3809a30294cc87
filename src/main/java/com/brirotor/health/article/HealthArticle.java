package com.brirotor.health.article;

/** An article of the articles service, as {"articles":[{id,name,content,type,url}]} gives it. */
public class HealthArticle {
	private Integer id;
	private String name;
	private String content;
	private Integer type;
	private String url;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public Integer getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
