/*
 * Endpoint URLs for fetching, adding and deleting check records.
 */
package com.brirotor.health;

public interface Urls {
    String GET_RECORDS = "http://api.health-app.example/check_records/get_records";
    String ADD_RECORDS = "http://api.health-app.example/check_records/add_record";
    String DELETE_RECORDS ="http://api.health-app.example/check_records/delete_records";
}
