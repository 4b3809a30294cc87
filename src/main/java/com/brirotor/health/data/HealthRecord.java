/*
 * A plain record holding an id, a creation time, a category, content text and a hash, with
 * getters, setters and a copy method.
 */
package com.brirotor.health.data;

import java.io.Serializable;

/** One row of the RECORD table: createTime in seconds since epoch, categoryId 999 for a diary. */
public class HealthRecord implements Serializable, Cloneable {
	/**
	 * Kept fixed so that serialized streams still read back after changes to the class that keep
	 * its fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields use boxed types so any of them can be null, for example an id not yet assigned,
	 * and a no-argument construction leaves all of them null.
	 */
	private Integer id;
	private Long createTime;
	private Integer categoryId;
	private String content;
	private Integer hash;

	public HealthRecord() {
	}

	public HealthRecord(Integer id, Long createTime, Integer categoryId, String content, Integer hash) {
		this.id = id;
		this.createTime = createTime;
		this.categoryId = categoryId;
		this.content = content;
		this.hash = hash;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getHash() {
		return hash;
	}

	public void setHash(Integer hash) {
		this.hash = hash;
	}

	/**
	 * A shallow copy is enough here, because every field is an immutable Integer, Long or String,
	 * so the copy shares nothing that can change.
	 */
	@Override
	public HealthRecord clone() {
		try {
			return (HealthRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
