/*
 * Pairs a check item id with its entered value; the id is fixed at construction, the value can be
 * replaced, and Serializable lets it travel inside a serialized record.
 */
package com.brirotor.health.record;

import java.io.Serializable;

public class CheckItemRecord implements Serializable {

    private static final long serialVersionUID = -7254400996892126368L;
    private int checkItemId; // CheckItemId
    private String value; // CheckItemValue

    public CheckItemRecord(int checkItemId, String value) {
        this.checkItemId = checkItemId;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public String getValue() {
        return value;
    }

}
