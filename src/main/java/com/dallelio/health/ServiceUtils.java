/*
 * Static generic lookup keyed by a class; getService returns null for any argument.
 */
package com.dallelio.health;

import android.content.Context;

public abstract class ServiceUtils {

    public static <T> T getService(Context context, Class<T> name) {
        return null;
    }
}
