package com.weltador.ui.common;

import android.content.Context;

/**
 * Finds the SDK's resources by name, in the package of the app that embeds it.
 */
public class MHTResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
