/*
 * Check sheet endpoints: get and add share one URL, and the delete URL ends with a slash.
 */
package com.dallelio.checksheet;

public interface Urls {
    String GET_CHECK_SHEETS="https://api.labsheet.example/api/v1.0/check_sheet";
    String ADD_CHECK_SHEET="https://api.labsheet.example/api/v1.0/check_sheet";
    String DELETE_CHECK_SHEETS="https://api.labsheet.example/api/v1.0/check_sheet/";
}
