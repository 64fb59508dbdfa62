/*
 * Tests ViewStyleHelper with real drawing (NATIVE graphics mode). It checks the hover state
 * drawable, theme flags per night mode, when a context gets a theme wrapper, and the pointer icon
 * fallback.
 */
package ui.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.PointerIcon;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import effect.HoverDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewStyleHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hoverStateDrawsARoundedRectangleInItsColour() {
        // Builds a state drawable with corner radius 8 and a red colour.
        StateListDrawable drawable = ViewStyleHelper.createStateDrawable(context, 8f, Color.RED);
        // The enabled and hovered state selects the HoverDrawable; setState returns true because
        // the current drawable changes.
        assertTrue(drawable.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_hovered}));
        // Finishes any state-change fade at once, so the draw below is at full strength.
        drawable.jumpToCurrentState();
        assertTrue(drawable.getCurrent() instanceof HoverDrawable);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        drawable.getCurrent().setBounds(0, 0, 40, 20);
        drawable.getCurrent().draw(new Canvas(bitmap));
        // The centre is solid red, while the corner (0,0) lies outside the rounded corner of
        // radius 8 and stays transparent.
        assertEquals(Color.RED, bitmap.getPixel(20, 10));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        drawable.setState(new int[] {android.R.attr.state_enabled});
        // With only the enabled state no item matches, so nothing is current.
        assertNull(drawable.getCurrent());
    }

    @Test
    public void themeFlagsFollowTheNightMode() {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.uiMode = Configuration.UI_MODE_NIGHT_NO;
        // Pins the exact flag values returned for a light and for a night configuration.
        assertEquals(117440512, ViewStyleHelper.getThemeFlags(context.createConfigurationContext(config)));
        config.uiMode = Configuration.UI_MODE_NIGHT_YES;
        assertEquals(234881023, ViewStyleHelper.getThemeFlags(context.createConfigurationContext(config)));
    }

    @Test
    public void themeContextIsWrappedOnlyWhenTheAttributeIsMissing() {
        Context themed = new ContextThemeWrapper(context, android.R.style.Theme_Material);
        // Theme_Material defines colorPrimary, so the themed context comes back unchanged.
        assertSame(themed, ViewStyleHelper.resolveThemeContext(themed, android.R.attr.colorPrimary, 0));
        // The application's theme lacks CapsuleIcon, so the context is wrapped with the given
        // style.
        Context wrapped = ViewStyleHelper.resolveThemeContext(context, com.hihonor.fensabex.R.attr.CapsuleIcon,
                android.R.style.Theme_Material);
        assertTrue(wrapped instanceof ContextThemeWrapper);
    }

    @Test
    public void pointerIconFallsBackToTheSystemIcon() {
        // The helper still returns an icon, and 1000 is PointerIcon.TYPE_ARROW, the system arrow.
        PointerIcon icon = ViewStyleHelper.createAnimatedPointerIcon(new View(context), 1, 2, 3, 4);
        assertNotNull(icon);
        assertEquals(1000, icon.getType());
    }
}
