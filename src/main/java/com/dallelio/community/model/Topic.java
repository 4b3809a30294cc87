/*
 * Holds one topic row from a list reply, with its last author, counts, flags, first and last post
 * ids and preview images, and works out which name to show for its author.
 */
package com.dallelio.community.model;

import com.dallelio.easy.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class Topic {

    public long id;
    public String title;
    public long forum_id;
    public String last_author_name;
    public long last_author_id;
    public int post_count;
    public int views;
    public Date date_created_timestamp;
    public boolean locked;
    public boolean important;
    public boolean unread;
    public long first_post_id;
    public long last_post_id;
    public String username;
    public String user_nickname;
    public long user_id;
    public String summary;
    public ArrayList<String> images;
    public String date_created;
    public String last_updated;

    /**
     * Uses the nickname when StringUtils reports it not blank, otherwise the username.
     */
    public String getAuthorName() {
        return StringUtils.isNotBlank(user_nickname) ? user_nickname : username;
    }
}
