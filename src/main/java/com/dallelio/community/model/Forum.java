/*
 * Serializable record of one forum: its category, title, image fields, position, topic and post
 * counts, and unread and locked flags.
 */
package com.dallelio.community.model;

import java.io.Serializable;

public class Forum implements Serializable {

    public long id;
    public long category_id;
    public String title;
    public String image_url;
    public String image;
    public long position;
    public int topic_count;
    public int post_count;
    public boolean unread;
    public boolean locked;

}
