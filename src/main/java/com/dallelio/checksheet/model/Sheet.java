/*
 * Serializable record of one check sheet; each new instance starts with a random UUID, the current
 * time, category id -1 and an empty tag list.
 */
package com.dallelio.checksheet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Sheet implements Serializable {
    public String uuid = UUID.randomUUID().toString();
    public Date check_date = new Date();
    public String url;
    public int category_id = -1;
    public String hospital;
    public List<String> tags = new ArrayList<>();
    public String comment;
}
