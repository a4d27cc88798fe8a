package com.sellevan.common;

import android.content.Context;

/**
 * Looks up the app's resources by name, for code that has no R class of the app.
 */
public class ResourcesHelper {
    /**
     * The string resource of that name in the app's package; throws Resources.NotFoundException
     * when there is none.
     */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
