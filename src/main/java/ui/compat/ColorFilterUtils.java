package ui.compat;

import android.graphics.drawable.Drawable;

/**
 * Greys a drawable out like the disabled text beside it.
 */
public final class ColorFilterUtils {
    public static void applyColorFilter(Drawable drawable) {
        drawable.setAlpha(128);
    }
}
