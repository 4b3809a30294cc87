/*
 * One featured topic with its summary and image URLs, plus helpers for picking a cover image.
 */
package com.dallelio.community.model;

import com.dallelio.easy.commons.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;

public class FocusTopic {

    public long topic_id;
    public String topic_title;
    public String topic_summary;
    public ArrayList<String> images;
    public Date date_created;

    public boolean hasImage() {
        return CollectionUtils.isNotEmpty(images);
    }

    /**
     * Index 0 is read only when the images check passes; otherwise an empty string is returned.
     */
    public String getFirstImageUrl() {
        return CollectionUtils.isNotEmpty(images) ? images.get(0) : "";
    }

}
