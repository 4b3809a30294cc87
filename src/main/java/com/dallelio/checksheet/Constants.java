/*
 * Holds the storage bucket name and the runtime permissions needed for photo upload.
 */
package com.dallelio.checksheet;

public interface Constants {
    String BUCKET_NAME = "dallelio-check-sheet";
    String[] REQUIRE_PERMISSIONS=new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE"};
}
