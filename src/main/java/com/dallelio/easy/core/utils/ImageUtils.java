package com.dallelio.easy.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class ImageUtils {

    /**
     * Starts the system crop of a square outputX x outputY; the result answers the cropped bitmap
     * as the extra "data".
     */
    public static void cropPhoto(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
        activity.startActivityForResult(buildCropIntent(uri, outputX, outputY), requestCode);
    }

    public static void cropPhoto(Fragment fragment, Uri uri, int outputX, int outputY, int requestCode) {
        fragment.startActivityForResult(buildCropIntent(uri, outputX, outputY), requestCode);
    }

    private static Intent buildCropIntent(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        return intent;
    }
}
