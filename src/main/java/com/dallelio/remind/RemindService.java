/*
 * Reschedules every remind alarm through RemindUtils.init as soon as it is created, then stops
 * itself; it cannot be bound.
 */
package com.dallelio.remind;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemindService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RemindUtils.init(getBaseContext());
        stopSelf();
    }
}
