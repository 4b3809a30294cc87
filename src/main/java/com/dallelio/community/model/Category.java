/*
 * A category holds an ordered list of forums, and getForum reads one by its index in that list.
 */
package com.dallelio.community.model;

import java.util.ArrayList;
import java.util.List;

public class Category {

    public long id;
    public String title;
    public long position;

    public List<Forum> forums = new ArrayList<>();

    public Forum getForum(int position) {
        return forums.get(position);
    }

}
