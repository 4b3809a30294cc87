/*
 * Sets up process-wide services when the app starts: check-item utilities, the image loader with a
 * disk cache, the HTTP helper, and Xiaomi push. Push registration happens only when the current
 * process is the app's main process. The push logger and the shared static handler are set up in
 * every process that creates this Application. getHandler exposes that handler to other classes.
 */
package com.dallelio.health;

import android.app.ActivityManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.easy.core.BaseApplication;
import com.dallelio.easy.core.http.HttpUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class DallelioApplication extends BaseApplication {

    public static final String TAG = "com.brirotor.health";

    private static MiPushMessageReceiver.DemoHandler handler;

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        CheckItemsManagerUtils.init(getBaseContext());
        // Images are cached under the app's own cache storage. UnlimitedDiscCache applies no size
        // limit, so the cache grows until it is cleared.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .build();
        ImageLoader.getInstance().init(config);
        HttpUtils.init(getBaseContext());
        registerMiPush();
    }

    private void registerMiPush() {
        // Registration is skipped in any other process of the app, so it runs once per app start
        // rather than once per process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        // Sends push SDK log output to Logcat at debug level under TAG. setTag does nothing, so
        // TAG is always used.
        Logger.setLogger(this, newLogger);
        // The handler is static, so it is created once per process and reused afterwards.
        // getHandler returns null until this has run.
        if (handler == null) {
            handler = new MiPushMessageReceiver.DemoHandler(getApplicationContext());
        }
    }

     /**
      * Returns true only when a running-process entry has this process's pid and a process name
      * equal to the package name, which is the default main process. A component in a separately
      * named process gets false.
      */
     private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(android.app.Activity.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static MiPushMessageReceiver.DemoHandler getHandler() {
        return handler;
    }

}
