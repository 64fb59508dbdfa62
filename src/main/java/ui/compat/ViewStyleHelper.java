package ui.compat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.PointerIcon;
import android.view.View;

import com.hihonor.fensabex.R;

import effect.HoverDrawable;
import widget.ViewAttachListener;

public class ViewStyleHelper implements ViewAttachListener {
    public static final int[] autoSizeAttrs = {R.attr.hwAutoSizeMinTextSize, R.attr.hwAutoSizeStepGranularity, R.attr.hwAutoSizeTextType, R.attr.useAndroidAutoSize};
    public static final int[] clickEffectAttrs = {R.attr.hwClickEffect, R.attr.hwClipToOutline, R.attr.hwParallaxStyle};

    /**
     * Reads TYPE_VENDOR_ANIMATION by reflection. If the platform lacks the field, the method falls
     * back to the default system icon type and never makes the helper call.
     */
    public static PointerIcon createAnimatedPointerIcon(View view, int i, int i2, int i3, int i4) {
        int type;
        try {
            type = (Integer) PointerIcon.class.getField("TYPE_VENDOR_ANIMATION").get(null);
        } catch (Exception unused) {
            return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_DEFAULT);
        }
        // The four int arguments are passed on in order after the looked-up type and a fixed scale
        // of 1.0f.
        Object object = CompatUtils.invokeMethod(null, "getAnimateIcon", new Class[]{View.class, Integer.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{view, type, 1.0f, i, i2, i3, i4}, PointerIcon.class);
        // Any result that is not a PointerIcon, including null, gets the same default fallback.
        return object instanceof PointerIcon ? (PointerIcon) object : PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_DEFAULT);
    }

    public static int getThemeFlags(Context context) {
        // Only the night-mode bits of uiMode are compared. NIGHT_NO selects the second flag set.
        // NIGHT_YES and every other value, including 0, return the first.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            return 234881023;
        }
        return nightMode == Configuration.UI_MODE_NIGHT_NO ? 117440512 : 234881023;
    }

    public static StateListDrawable createStateDrawable(Context context, float radius, int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        HoverDrawable hoverDrawable = new HoverDrawable(radius, color, context);
        hoverDrawable.initPaint();
        hoverDrawable.initShape();
        // The hover drawable is registered for this one state pair only. In any other state the
        // list draws nothing.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_hovered}, hoverDrawable);
        stateListDrawable.setEnterFadeDuration(100);
        stateListDrawable.setExitFadeDuration(50);
        return stateListDrawable;
    }

    /**
     * Returns the given context unchanged when attribute attr resolves in its theme. Otherwise it
     * wraps the context with theme themeResId.
     */
    public static Context resolveThemeContext(Context context, int attr, int themeResId) {
        if (!context.getTheme().resolveAttribute(attr, new TypedValue(), false)) {
            context = new ContextThemeWrapper(context, themeResId);
        }
        return context;
    }

    /**
     * Attach, detach and reset do nothing.
     */
    @Override
    public void attach(View view) {
    }

    @Override
    public void detach() {
    }

    public void reset() {
    }
}
