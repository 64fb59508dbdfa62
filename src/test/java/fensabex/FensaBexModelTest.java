/*
 * Tests how FensaBexModel names a screenshot from static package and activity names. name() sets
 * both statics, initialises the model with a freshly built activity and reads the name back, so
 * each call replaces the previous state.
 */
package fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FensaBexModelTest {
    private static String name(String pkg, String activityName) {
        FensaBexModel.setPackageName(pkg);
        FensaBexModel.setActivityName(activityName);
        FensaBexModel.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        return FensaBexModel.getScreenshotName();
    }

    @Test
    public void namesTheScreenshotByTimePackageAndActivity() {
        // The pattern is "Screenshot_", eight digits, "_", six digits, then the package with dots
        // turned into underscores and the activity's text after its last dot.
        assertTrue(name("a.b.c", "com.x.Main").matches("Screenshot_\\d{8}_\\d{6}_a_b_c_Main"));
        assertTrue(name("a.b.c", "Main").endsWith("_a_b_c_Main"));
        // Nothing follows the last dot of "png.", so the activity part is empty; a null package or
        // activity likewise adds nothing.
        assertTrue(name("a.b.c", "png.").endsWith("_a_b_c_"));
        assertTrue(name(null, "Main").endsWith("__Main"));
        assertTrue(name("a", null).endsWith("_a_"));
    }

    @Test
    public void capsTheNameInBytesThenInLength() {
        // A 100-character ASCII activity name is cut so the whole name is 82 characters.
        assertEquals(82, name("a", "x".repeat(100)).length());
        // Each of these characters takes three UTF-8 bytes. The name stays within 225 bytes and is
        // still cut to 82 characters.
        String wide = name("a", "中".repeat(100));
        assertTrue(wide.getBytes(StandardCharsets.UTF_8).length <= 225);
        assertEquals(82, wide.length());
    }
}
