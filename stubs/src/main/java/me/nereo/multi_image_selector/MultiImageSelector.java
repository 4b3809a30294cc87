// Stand-in for multi-image-selector's MultiImageSelector: starts MultiImageSelectorActivity; the picked paths come back as extra "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class MultiImageSelector {
    private final Intent intent;

    private MultiImageSelector(Context context) {
        intent = new Intent(context, MultiImageSelectorActivity.class);
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector(context);
    }

    public MultiImageSelector showCamera(boolean show) {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, show);
        return this;
    }

    public MultiImageSelector single() {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, false);
        return this;
    }

    public MultiImageSelector multi() {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, true);
        return this;
    }

    public MultiImageSelector count(int count) {
        intent.putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count);
        return this;
    }

    /** The paths shown as already picked. */
    public MultiImageSelector origin(ArrayList<String> images) {
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, images);
        return this;
    }

    /**
     * Unlike the library, which first checks storage-read permission and starts nothing without
     * it, this stub always starts the activity.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
