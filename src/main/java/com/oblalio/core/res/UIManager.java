package com.oblalio.core.res;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code needs no R class of the host game.
 */
public class UIManager {
    public static int getLayout(Context ctx, String name) {
        // getIdentifier returns 0 when the name is missing. getString then throws
        // Resources.NotFoundException.
        return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
    }

    public static int getID(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }
}
