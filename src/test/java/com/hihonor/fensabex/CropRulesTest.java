/*
 * Checks the rules the crop screen rests on: setUp starts a screen, keeps its activity and crop
 * view, and copies the starting frame, which every frame test measures against, and tearDown
 * closes it. The frame tests drag in crop view pixels and compare exact rectangles. saved runs
 * FinishFensaBexTask directly and reads back the file the model points to. The magic-text test
 * restarts the screen with the capability on and drives the controller.
 */
package com.hihonor.fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.hihonor.fensabex.magictext.CapsuleButton;
import com.hihonor.fensabex.magictext.MagicTextIcon;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import magictext.MagicTextController;
import magictext.ResultAcceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The rules the crop screen's jobs rest on: the frame's hits and clamping, the save's crop
 * region and results, and the magic-text session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropRulesTest {
    static {
        // Read once, when CropActivity loads.
        System.setProperty("msc.config.screen_recording_sound", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CropActivity activity;
    private CropView crop;
    private Rect frame;

    @Before
    public void setUp() throws Exception {
        CropHost.device(false);
        activity = CropJobsTest.start();
        crop = CropJobsTest.crop(activity);
        // Copied so later drags cannot change the reference values.
        frame = new Rect(crop.getCropRect());
    }

    @After
    public void tearDown() {
        System.clearProperty("msc.honorlens.magictext_capability");
        CropHost.close();
    }

    private void drag(float x1, float y1, float x2, float y2) {
        CropHost.drag(activity, x1, y1, x2, y2);
    }

    @Test
    public void frameFollowsTheEdgeOrTheInsideAndClampsToTheView() {
        // Grabbing the left edge moves only the left side by 15; the 40-pixel vertical part of the
        // drag is ignored.
        drag(frame.left, frame.centerY(), frame.left + 15, frame.centerY() + 40);
        assertEquals(new Rect(frame.left + 15, frame.top, frame.right, frame.bottom), crop.getCropRect());
        frame = new Rect(crop.getCropRect());
        drag(frame.centerX(), frame.bottom, frame.centerX(), frame.bottom - 25);
        assertEquals(new Rect(frame.left, frame.top, frame.right, frame.bottom - 25), crop.getCropRect());
        frame = new Rect(crop.getCropRect());
        // A drag from inside moves the whole frame by the drag, here 20 right and 10 down.
        drag(frame.centerX(), frame.centerY(), frame.centerX() + 20, frame.centerY() + 10);
        Rect moved = new Rect(frame);
        moved.offset(20, 10);
        assertEquals(moved, crop.getCropRect());
        // A drag starting at (2, 2), outside the frame and its edges, leaves it unchanged.
        drag(2, 2, 40, 40);
        assertEquals(moved, crop.getCropRect());
        // Moved 500 to the left, the frame stops at left 0 and keeps its width.
        drag(moved.centerX(), moved.centerY(), moved.centerX() - 500, moved.centerY());
        assertEquals(0, crop.getCropRect().left);
        assertEquals(moved.width(), crop.getCropRect().width());
        // A corner dragged to (2000, 2000) is clamped to the view's width and height.
        drag(crop.getCropRect().right, crop.getCropRect().bottom, 2000, 2000);
        assertEquals(crop.getWidth(), crop.getCropRect().right);
        assertEquals(crop.getHeight(), crop.getCropRect().bottom);
    }

    @Test
    public void cropRectIsOrderedAndClampedOnlyAtTheFarEdges() {
        // Swapped sides are put in order: (50, 10, 20, 40) becomes (20, 10, 50, 40).
        crop.setCropRect(new Rect(50, 10, 20, 40), false);
        assertEquals(new Rect(20, 10, 50, 40), crop.getCropRect());
        // Without clamping, right stays at 5000; with clamping, only right and bottom are cut to
        // the view and the -5 left and top stay.
        crop.setCropRect(new Rect(-5, -5, 5000, 5000), false);
        assertEquals(5000, crop.getCropRect().right);
        crop.setCropRect(new Rect(-5, -5, 5000, 5000), true);
        assertEquals(new Rect(-5, -5, crop.getWidth(), crop.getHeight()), crop.getCropRect());
    }

    private Bitmap saved(Rect bitmapRect) throws Exception {
        // Each call saves the given screenshot region and decodes what the model's screenshot URI
        // then holds.
        new FinishFensaBexTask(activity, crop, bitmapRect, null, 2).execute();
        CropHost.settle();
        try (InputStream in = app.getContentResolver().openInputStream(fensabex.FensaBexModel.getScreenshotUri())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveClampsTheRegionAndGrowsAnEmptyOne() throws Exception {
        // On the 360 by 640 screenshot, x 300 to 400 and y 600 to 700 are cut to 300 to 360 and
        // 600 to 640, giving 60 by 40.
        Bitmap edge = saved(new Rect(300, 600, 400, 700));
        assertEquals(60, edge.getWidth());
        assertEquals(40, edge.getHeight());
        // A region starting at -20 keeps its full 60-pixel width.
        Bitmap before = saved(new Rect(-20, 0, 40, 30));
        assertEquals(60, before.getWidth());
        // An empty region at (10, 10) grows to a single pixel.
        Bitmap point = saved(new Rect(10, 10, 10, 10));
        assertEquals(1, point.getWidth());
        assertEquals(1, point.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowStorageSavesNothingAndReportsIt() {
        // Registers 10 free blocks of 100, so the helper reports low storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_save);
        CropHost.settle();
        List<Integer> results = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.systemui.action.SCREEN_SHOT_NOTIFY".equals(i.getAction()))
                .map(i -> i.getIntExtra("result", -1)).collect(Collectors.toList());
        // Two notices are sent, with results 3 and then 1, yet no image is stored and the screen
        // still finishes.
        assertEquals(List.of(3, 1), results);
        assertTrue(CropHost.images().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void magicTextIgnoresQuickTapsAndEndsOnAnotherShape() throws Exception {
        // The setUp screen is closed first so the restart reads the capability property.
        CropHost.close();
        System.setProperty("msc.honorlens.magictext_capability", "true");
        activity = CropJobsTest.start();
        MagicTextController controller = activity.getMagicTextController();
        CapsuleButton capsule = activity.findViewById(R.id.editor_foot_bar_magictext_textview_land);
        // A result is fed straight in, without recognition, so the capsule has text to select.
        new ResultAcceptor(controller).accept("Hello");
        MagicTextController.onDoubleTapButton(controller);
        // The second double tap comes too soon after the first and is ignored, so the capsule
        // stays on deselect.
        MagicTextController.onDoubleTapButton(controller);
        assertEquals(app.getString(R.string.magictext_deselect), capsule.getText().toString());

        MagicTextIcon icon = activity.findViewById(R.id.magicicon);
        icon.toggle();
        // Waits at most 100 times 20 ms, 2 seconds, for processing to stop before the mode
        // changes.
        for (int i = 0; i < 100 && controller.isProcessing(); i++) {
            Thread.sleep(20);
        }
        controller.setModeId(R.id.id_hot_area_share);
        assertTrue(icon.isActivated());
        // Share keeps magic text on, while switching to the square shape turns it off and resets
        // the capsule to select-all.
        controller.setModeId(R.id.id_hot_area_square);
        assertFalse(icon.isActivated());
        assertEquals(app.getString(R.string.magictext_select_all), capsule.getText().toString());
    }
}
