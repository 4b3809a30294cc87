/*
 * Checks and requests Android runtime permissions for either an Activity or a support Fragment,
 * whichever constructor was used; each private helper takes the Activity path when one is set.
 * runWithCheckPermissions either posts the task at once when everything is granted or starts a
 * request. The host then receives the outcome in its own permission-result callback, where
 * runWithCheckRequestPermissionResult re-checks the grants and either runs the task or offers a
 * Snackbar leading to the app's settings screen.
 */
package com.dallelio.easy.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.dallelio.easy.commons.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private Context context;
    private Activity activity;
    private Fragment fragment;
    private Handler handler;

    public PermissionHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.context = activity;
    }

    public PermissionHelper(Fragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
        // The context is read once here, so the fragment must already be attached when this helper
        // is created.
        this.context = fragment.getContext();
    }

    /**
     * When permissions are missing the runnable is not run at all; the outcome arrives in the
     * host's result callback under requestCode. The rationale toast is shown at most once, if any
     * missing permission needs it.
     */
    public void runWithCheckPermissions(String[] requirePermissions, Runnable runnable, String rationale, int requestCode) {
        List<String> requestPermissions = getRequestPermissions(requirePermissions);
        if (CollectionUtils.isNotEmpty(requestPermissions)) {
            for (String permission : requestPermissions) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    Toast.makeText(context, rationale, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            requestPermissions(requestPermissions, requestCode);
        } else {
            // Posting rather than calling runs the task later on the handler's thread, even when
            // nothing needs requesting.
            handler.post(runnable);
        }
    }

    private void requestPermissions(List<String> requestPermissions, int requestCode) {
        String[] permissions = requestPermissions.toArray(new String[requestPermissions.size()]);
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    private boolean shouldShowRequestPermissionRationale(String permission) {
        return activity != null ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) :
                fragment.shouldShowRequestPermissionRationale(permission);
    }

    public boolean hasAllPermissions(String[] requirePermissions) {
        return CollectionUtils.isEmpty(getRequestPermissions(requirePermissions));
    }

    /**
     * Returns only the permissions not yet granted, in input order; an empty result means all are
     * held.
     */
    @NonNull
    public List<String> getRequestPermissions(String[] requirePermission) {
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : requirePermission) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        return requestPermissions;
    }

    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * True if any result is a denial; empty arrays, as delivered for an interrupted request, give
     * false. grantResults must be at least as long as permissions.
     */
    public boolean requestIsDenied(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rechecks the live grant state instead of the delivered results, so a permission granted
     * elsewhere still lets the task run.
     */
    public void runWithCheckRequestPermissionResult(String[] requirePermissions, View view, String noPermissionMessage, Runnable task) {
        if (hasAllPermissions(requirePermissions)) {
            handler.post(task);
        } else {
            Snackbar snackbar = Snackbar.make(view, noPermissionMessage, Snackbar.LENGTH_LONG);
            snackbar.setAction("授权", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAppSettings();
                }
            });
            snackbar.show();
        }
    }
}
