package com.dallelio.easy.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class NotificationUtils {

    /**
     * The Intent a notification opens; the caller adds its extras and flags.
     */
    public static Intent buildNotificationIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }

    /**
     * args travels as the extra "args".
     */
    public static Intent buildNotificationIntent(Context context, Class<?> activityClass, Serializable args) {
        Intent intent = buildNotificationIntent(context, activityClass);
        intent.putExtra("args", args);
        return intent;
    }
}
