/*
 * Turns on the app-wide debug flag at process start when a file named helth_debug_f5 exists at the
 * root of external storage.
 */
package com.brirotor.health;

import android.app.Application;
import android.os.Environment;

import com.brirotor.health.common.SystemConfigure;

import java.io.File;

public class HealthApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "helth_debug_f5");
        if ( f.exists() ) {
            //If the debug file exists we enable the debug messages
            SystemConfigure.sEnableDebug = true;
        }

    }

}
