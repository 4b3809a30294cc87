/*
 * Holds one health record whose content is a set of check item values, kept as a list of
 * CheckItemRecord and exchanged with the base HealthRecord as a JSON object keyed by check item
 * id. setContent parses a JSON string into a fresh list, and getContent rebuilds the string from
 * the current list on every call. The five-argument constructor hands the base an empty content
 * and then parses the real content through setContent. getCheckItemValue looks up one value by id,
 * and clone copies the header fields while sharing the same list.
 */
package com.brirotor.health.record;

import android.util.Log;

import com.brirotor.health.common.CollectionUtils;
import com.brirotor.health.common.StringUtil;
import com.brirotor.health.data.HealthRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckItemCategoryRecord extends HealthRecord {
    private static final long serialVersionUID = 7139341895023967601L;
    private List<CheckItemRecord> records;

    public CheckItemCategoryRecord() {
    }

    public CheckItemCategoryRecord(Integer id, Long createTime, Integer categoryId, String content, Integer hash) {
        // The base gets an empty content here, and the call below parses the real string into the
        // records list.
        super(id, createTime, categoryId, "", hash);
        this.setContent(content);
    }

    public List<CheckItemRecord> getRecords() {
        return records;
    }

    public void setRecords(List<CheckItemRecord> records) {
        this.records = records;
    }

    /**
     * Returns the value of the first entry whose id matches, or an empty string when the list is
     * null or empty or has no such id; for ids [3, 5] and checkItemId 7 the result is empty.
     */
    public String getCheckItemValue(int checkItemId) {
        String value = "";
        if (!CollectionUtils.isEmpty(this.records)) {
            for (CheckItemRecord checkItemRecord : records) {
                if (checkItemRecord.getCheckItemId() == checkItemId) {
                    value = checkItemRecord.getValue();
                    break;
                }
            }
        }
        return value;
    }

    @Override
    public String getContent() {
        // Builds a JSON object mapping each id, as a decimal string, to its value: items (3,"120")
        // and (5,"80") give {"3":"120","5":"80"}. A later entry with the same id overwrites an
        // earlier one, and a null or empty list or a JSONException yields an empty string.
        String content = "";
        if (!CollectionUtils.isEmpty(this.records)) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (CheckItemRecord checkItemRecord : this.records) {
                    jsonObject.put(Integer.toString(checkItemRecord.getCheckItemId()), checkItemRecord.getValue());
                }
                content = jsonObject.toString();
            } catch (JSONException e) {
            }
        }
        return content;
    }

    @Override
    public void setContent(String content) {
        // The list is replaced on every call, so a blank string leaves it empty and a parse
        // failure keeps only the entries read before the failure.
        this.records = new ArrayList<>();
        if (!StringUtil.isBlank(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String jsonKey = iterator.next().toString();
                    // Each JSON key is read back as the integer check item id, and its value is
                    // read as a string.
                    int checkItemId = Integer.valueOf(jsonKey);
                    String value = jsonObject.getString(jsonKey);
                    CheckItemRecord checkItemRecord = new CheckItemRecord(checkItemId, value);
                    records.add(checkItemRecord);
                }
            } catch (JSONException e) {
                Log.w(CheckItemRecordUtils.class.getSimpleName(), "parse json string to CheckItemRecord List failed.", e);
            }
        }
    }

    @Override
    public CheckItemCategoryRecord clone() {
        // The copy gets the same id, category, create time and hash. The records list is the same
        // object, so changing an item through either record shows in both, while setRecords on
        // either record only swaps that record's own reference.
        CheckItemCategoryRecord checkItemCategoryRecord = new CheckItemCategoryRecord();

        checkItemCategoryRecord.setId(this.getId());
        checkItemCategoryRecord.setCategoryId(this.getCategoryId());
        checkItemCategoryRecord.setCreateTime(this.getCreateTime());
        //setRecords will reset the records, but not new one
        checkItemCategoryRecord.setRecords(this.getRecords());
        checkItemCategoryRecord.setHash(this.getHash());

        return checkItemCategoryRecord;
    }
}
