/*
 * Lists the runtime permissions the community features ask for: camera and reading external
 * storage.
 */
package com.dallelio.community;

import android.Manifest;

public interface Constants {

    String[] REQUIRE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

}
