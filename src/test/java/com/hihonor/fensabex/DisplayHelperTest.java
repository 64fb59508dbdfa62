/*
 * Checks DisplayHelper's static readers one by one: each test writes Robolectric's secure or
 * global settings, StatFs figures or a configuration and compares the helper's answer before and
 * after. A fresh sandbox starts with no settings, which gives the default answers checked first.
 */
package com.hihonor.fensabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DisplayHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void setupIsIncompleteWhileEitherSettingIsZero() {
        // With nothing written, the device counts as set up.
        assertFalse(DisplayHelper.isOobeMode(context));
        Settings.Secure.putInt(resolver, "user_setup_complete", 1);
        // Setup complete but not provisioned is still setup mode; both values must be 1 to leave
        // it.
        Settings.Secure.putInt(resolver, "device_provisioned", 0);
        assertTrue(DisplayHelper.isOobeMode(context));
        Settings.Secure.putInt(resolver, "device_provisioned", 1);
        assertFalse(DisplayHelper.isOobeMode(context));
    }

    @Test
    public void navigationSettingsAreRead() {
        // With no setting the navigation bar counts as hidden; navigationbar_is_min set to 1 makes
        // it not hidden.
        assertTrue(DisplayHelper.isNavbarHidden(context));
        Settings.Global.putInt(resolver, "navigationbar_is_min", 1);
        assertFalse(DisplayHelper.isNavbarHidden(context));
        Settings.Global.putInt(resolver, "enable_navbar", 1);
        assertFalse(DisplayHelper.isNavbarHidden(context));
        // Gesture navigation is on by default, and a 0 turns it off.
        assertTrue(DisplayHelper.isGestureNavigation(context));
        Settings.Secure.putInt(resolver, "secure_gesture_navigation", 0);
        assertFalse(DisplayHelper.isGestureNavigation(context));
        assertFalse(DisplayHelper.hasNotchStatus(context));
        // Notch status 2 counts as having one, while the unset default does not.
        Settings.Secure.putInt(resolver, "display_notch_status", 2);
        assertTrue(DisplayHelper.hasNotchStatus(context));
    }

    @Test
    public void storageIsLowUnderFiftyMebibytes() {
        // At 4096-byte blocks, 12800 blocks is exactly 50 MiB and counts as enough, while 12543
        // blocks is below it and counts as low.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12543, 12543);
        assertTrue(DisplayHelper.isStorageLow());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12800, 12800);
        assertFalse(DisplayHelper.isStorageLow());
    }

    @Test
    public void darkThemeFollowsTheNightBit() {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Only the night bit changes, so this context is dark while the default one is not.
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        assertTrue(DisplayHelper.isDarkTheme(context.createConfigurationContext(config)));
        assertFalse(DisplayHelper.isDarkTheme(context));
    }
}
