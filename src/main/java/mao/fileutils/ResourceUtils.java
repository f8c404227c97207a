package mao.fileutils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;

/**
 * Resource look-ups that need no context from the caller.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The colour a theme attribute names, resolved against the current activity's theme (the
     * application's when no activity is current).
     */
    public static int getAttrColor(int attr) {
        Context context = ThemedActivity.current != null ? ThemedActivity.current : BaseApp.getInstance();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A colour resource is read through the resources; a literal colour is the data itself.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The string resource, formatted with args when there are any.
     */
    public static String getString(int id, Object... args) {
        if (args == null || args.length == 0) {
            return BaseApp.getAppResources().getString(id);
        }
        return BaseApp.getAppResources().getString(id, args);
    }
}
