/*
 * Static helpers that query this app's package, processes, tasks and network through system
 * services, plus a per-install id and a prompt that leads to network settings. Each method takes
 * the Context or Activity it works on; only getAppUserId keeps state, stored under APP_USER_ID in
 * the private "system" preferences file.
 */
package com.dallelio.easy.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.R;

import java.util.List;
import java.util.UUID;

public class SystemUtils {
    public static final String SYSTEM = "system";
    public static final String APP_USER_ID = "app_user_id";


    /**
     * Result of getAppRunningStatus, derived from the importance of this app's process.
     */
    public static enum AppRunningStatus {
        Background, Foreground, NotRunning;
    }

    /**
     * yes if this app is debugging
     *
     * @param context
     * @return
     */
    public static boolean isDebug(Context context) {
        // Reads a boolean resource, so the value comes from the build's resources, not from the
        // debuggable flag.
        return context.getResources().getBoolean(R.bool.debug);
    }

    /**
     * 用户安装这个app后创建的app id
     * @param context
     * @return
     */
    public static String getAppUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SYSTEM, Context.MODE_PRIVATE);
        String app_user_id = preferences.getString(APP_USER_ID, null);
        // A missing or blank id is replaced by a new random UUID and saved, so later calls return
        // the same value while that preference exists.
        if (StringUtils.isBlank(app_user_id)) {
            app_user_id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(APP_USER_ID, app_user_id);
            // apply is asynchronous; the new id is returned at once, before the write is
            // persisted.
            editor.apply();
        }
        return app_user_id;
    }

    /**
     * 版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // -1 is returned when the package manager cannot find this package.
        int versionCode = -1;
        PackageInfo packInfo;
        try {
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static boolean isPkgInstalled(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            // A NameNotFoundException means the package is absent and falls through to false.
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void showNetworkSettingsDialog(final Activity activity,
                                                 final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("网络设置提示")
                .setMessage("网络连接不可用,是否进行设置?")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        // The result comes back to the activity's onActivityResult under
                        // requestCode.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling finishes the calling activity as well as closing the dialog.
                        activity.finish();
                    }
                }).show();
    }

    public static boolean isNetConnect(Context context) {
        try {
            // Any exception while querying is logged and reported as not connected.
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    // Both isConnected and the CONNECTED state are required; a null service or no
                    // active network also yields false.
                    if (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Calling getDeviceId requires the READ_PHONE_STATE permission.
        return telephonyManager.getDeviceId();
    }

    /**
     * 根据本app进程的 importance 判断运行状态
     *
     * @param context
     * @return
     */
    public static AppRunningStatus getAppRunningStatus(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Stays NotRunning when no process name equals this package name.
        AppRunningStatus status = AppRunningStatus.NotRunning;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.d(SystemUtils.class.getSimpleName(), "Importance: " + appProcess.importance);
                // Lower importance numbers mean more visible processes: below IMPORTANCE_SERVICE
                // counts as foreground, below IMPORTANCE_EMPTY as background, anything else as not
                // running; e.g. a visible process (200) is Foreground, a cached one (400)
                // Background, an empty one (500) NotRunning.
                if (appProcess.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    status = AppRunningStatus.Foreground;
                } else if (appProcess.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) {
                    status = AppRunningStatus.Background;
                } else {
                    status = AppRunningStatus.NotRunning;
                }
                // Only the first process whose name equals the package name is examined.
                return status;
            }
        }
        return status;
    }

    /**
     * 活动任务栈最上面的当前activity
     *
     * @param context
     * @return
     */
    public static ComponentName getTopActivity(Context context) {

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android M onward only this app's own tasks from getAppTasks are scanned; older
        // versions scan all running tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                if (taskInfo != null && taskInfo.topActivity != null
                        && context.getPackageName().equals(taskInfo.topActivity.getPackageName())) {
                    return taskInfo.topActivity;
                }
            }
        } else {
            // Integer.MAX_VALUE asks for every running task; the first whose top activity belongs
            // to this package wins.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                ComponentName componentName = runningTaskInfo.topActivity;
                if (componentName != null
                        && context.getPackageName().equals(componentName.getPackageName())) {
                    return componentName;
                }
            }
        }

        // null when no task has a top activity in this package.
        return null;
    }

}
