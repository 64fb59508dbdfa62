package ui.compat;

import android.content.Context;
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
     * back to system icon type 1000 and never makes the helper call.
     */
    public static PointerIcon createAnimatedPointerIcon(View view, int i, int i2, int i3, int i4) {
        int i5;
        try {
            i5 = (Integer) PointerIcon.class.getField("TYPE_VENDOR_ANIMATION").get(null);
        } catch (Exception unused) {
            return PointerIcon.getSystemIcon(view.getContext(), 1000);
        }
        // The four int arguments are passed on in order after the looked-up type and a fixed scale
        // of 1.0f.
        Object object = CompatUtils.invokeMethod(null, "getAnimateIcon", new Class[]{View.class, Integer.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{view, Integer.valueOf(i5), Float.valueOf(1.0f), Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4)}, PointerIcon.class);
        // Any result that is not a PointerIcon, including null, gets the same type-1000 fallback.
        return object instanceof PointerIcon ? (PointerIcon) object : PointerIcon.getSystemIcon(view.getContext(), 1000);
    }

    public static int getThemeFlags(Context context) {
        // Only the bits in mask 48 of uiMode are compared. Value 16 selects the second flag set.
        // 32 and every other value, including 0, return the first.
        int i = context.getResources().getConfiguration().uiMode & 48;
        if (i == 32) {
            return 234881023;
        }
        return i == 16 ? 117440512 : 234881023;
    }

    public static StateListDrawable createStateDrawable(Context context, float f, int i) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        HoverDrawable hoverDrawable = new HoverDrawable(f, i, context);
        hoverDrawable.initPaint();
        hoverDrawable.initShape();
        // The hover drawable is registered for this one state pair only. In any other state the
        // list draws nothing.
        stateListDrawable.addState(new int[]{16842910, 16843623}, hoverDrawable);
        stateListDrawable.setEnterFadeDuration(100);
        stateListDrawable.setExitFadeDuration(50);
        return stateListDrawable;
    }

    /**
     * Returns the given context unchanged when attribute i resolves in its theme. Otherwise it
     * wraps the context with theme i2.
     */
    public static Context resolveThemeContext(Context context, int i, int i2) {
        if (!context.getTheme().resolveAttribute(i, new TypedValue(), false)) {
            context = new ContextThemeWrapper(context, i2);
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
