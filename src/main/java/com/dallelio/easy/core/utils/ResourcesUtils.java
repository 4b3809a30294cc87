/*
 * Looks up resource ids by name and type in the calling context's own package, and turns string
 * resources into text, including a display name for enum constants.
 */
package com.dallelio.easy.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

public class ResourcesUtils {
    private static final String LAYOUT = "layout";
    private static final String STRING = "string";
    private static final String ID = "id";


    public static String getEnumShowName(@NonNull Context context, Enum<?> enumType) {
        // The key is the enum's simple class name, an underscore and the constant name, so
        // constant RED of enum Color looks up string Color_RED; a missing string gives null.
        return getString(context, enumType.getClass().getSimpleName() + "_" + enumType.name());
    }

    public static String getString(@NonNull Context context, String key) {
        int resId = ResourcesUtils.getStringResourcesId(context, key);
        // getIdentifier returns 0 for an unknown name, which becomes null here instead of a
        // getString call on an invalid id.
        if (resId == 0) {
            return null;
        }
        return context.getString(resId);
    }

    public static int getLayoutResourcesId(@NonNull Context context, @NonNull String layoutName) {
        return getResourcesIdByType(context, layoutName, LAYOUT);
    }

    /**
     * @param context
     * @param stringName
     * @return 找不到或者为空，返回0；否则返回string id
     */
    public static int getStringResourcesId(@NonNull Context context, @NonNull String stringName) {
        return getResourcesIdByType(context, stringName, STRING);
    }

    public static int getIdResourcesId(@NonNull Context context, @NonNull String idName) {
        return getResourcesIdByType(context, idName, ID);
    }

    public static int getResourcesIdByType(@NonNull Context context, @NonNull String resourceName, @NonNull String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(resourceName, type, packageName);
    }
}
