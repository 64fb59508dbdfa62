/*
 * Drives CropActivity end to end under Robolectric. Each test builds the launch intent from a
 * sample screenshot and a gesture file and starts the screen through CropHost. It then acts by
 * taps, drags, menu clicks or long presses and checks the frame, the media-store images, started
 * activities, broadcasts and toasts. setUp picks the ordinary device before each test, and
 * tearDown clears the parallel-space flag and the magic-text property and closes the host, so
 * nothing carries into the next test. A test that starts the screen again must call CropHost.close
 * between starts.
 */
package com.hihonor.fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import com.hihonor.fensabex.magictext.CapsuleButton;
import com.hihonor.fensabex.magictext.MagicTextIcon;

import fensabex.FensaBexModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * One test a job of the crop screen, started as the screenshot service starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropJobsTest {
    /**
     * Sample screenshot; savesTheCircleCropOnceAndFinishes also decodes it directly to compare a
     * saved pixel against the source.
     */
    static final String SHOT = "stubs/sample/screenshot.png";
    /**
     * Gesture file whose bounding box is the expected frame; its coordinates are read as a 360 by
     * 640 space, which is why the tests scale by view width over 360 and view height over 640.
     */
    static final String GESTURE = "stubs/sample/gesture.txt";
    static {
        // Read once, when CropActivity loads.
        System.setProperty("msc.config.screen_recording_sound", "true");
    }

    /**
     * The application the activity runs in; shadowOf(app) gives the queue of started activities
     * and the list of sent broadcasts the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test begins on the device set-up without parallel space; savesToParallelSpace
        // switches to true itself.
        CropHost.device(false);
    }

    @After
    public void tearDown() {
        // getInstance returns a shared manager, so its save flag is reset here and a later test
        // does not start with it on.
        ParallelSpaceManager.getInstance().setSaveEnabled(false);
        // Set only by the magic-text test, but system properties stay for the whole JVM, so it is
        // cleared after every test.
        System.clearProperty("msc.honorlens.magictext_capability");
        CropHost.close();
    }

    /**
     * Starts with the default intent; CropRulesTest uses this too.
     */
    static CropActivity start() throws Exception {
        return CropHost.start(intent());
    }

    static Intent intent() throws Exception {
        // The source activity name reaches the saved file name: com.example.notes.Main comes out
        // as com_example_notes_Main in the name pattern checked when saving.
        return CropHost.intent(CropHost.screenshot(SHOT), CropHost.gesture(GESTURE), "com.example.notes", "com.example.notes.Main");
    }

    static CropView crop(CropActivity activity) {
        return activity.findViewById(R.id.background_image);
    }

    private Intent chooserTarget() {
        // getNextStartedActivity takes the first queued start off the queue, so each call consumes
        // one; the start must be a chooser, and the intent it wraps is returned.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A normal start frames the gesture in free mode and shows share; a start missing the gesture
     * or the bitmap finishes at once.
     */
    @Test
    public void opensWithTheGestureFramedAndFinishesWithoutItsExtras() throws Exception {
        CropActivity activity = start();
        assertFalse(activity.isFinishing());
        CropView crop = crop(activity);
        assertEquals(FensaBexModel.CropMode.FREE, crop.getCropMode());
        RectF gesture = CropHost.gesture(GESTURE).getBoundingBox();
        // Worked example: with a 720-pixel-wide view the scale is 2, so a gesture left of 40 is
        // expected at frame left 80, give or take 8.
        float scale = crop.getWidth() / 360f;
        Rect frame = crop.getCropRect();
        assertEquals(gesture.left * scale, frame.left, 8);
        assertEquals(gesture.right * scale, frame.right, 8);
        // Height is scaled on its own by height over 640, since the view need not keep the
        // screenshot's aspect ratio.
        assertEquals(gesture.top * crop.getHeight() / 640f, frame.top, 8);
        assertNotNull(crop.getCropPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_hot_area_share).getVisibility());
        // Closed before the next start so the second screen does not run beside the first.
        CropHost.close();

        Intent noGesture = intent();
        // Without the gesture extra there is no frame to draw, and the screen is expected to be
        // finishing right after start.
        noGesture.removeExtra("com.qeexo.syswideactions.gesture");
        assertTrue(CropHost.start(noGesture).isFinishing());
        CropHost.close();
        Intent noBitmap = intent();
        // The key stays in the intent but holds null, which must also end the screen.
        noBitmap.putExtra("com.qeexo.syswideactions.screenshot.bitmap", (Bitmap) null);
        assertTrue(CropHost.start(noBitmap).isFinishing());
    }

    @Test
    public void framesTheDebugPathFile() throws Exception {
        File file = File.createTempFile("path", ".txt");
        // Five x y points, one per line, closing back at the first: a rectangle from x 40 to 300
        // and y 100 to 500 that replaces the gesture as the frame.
        Files.writeString(file.toPath(), "40 100\n300 100\n300 500\n40 500\n40 100\n");
        Intent intent = intent();
        intent.putExtra("com.hihonor.fensabex.debug_path", file.getAbsolutePath());
        CropView crop = crop(CropHost.start(intent));
        // With a 720-pixel view the scale is 2, so the frame should run from 80 to 600, within 6.
        float scale = crop.getWidth() / 360f;
        assertEquals(40 * scale, crop.getCropRect().left, 6);
        assertEquals(300 * scale, crop.getCropRect().right, 6);
    }

    @Test
    public void choosesTheShapeAndRemembersIt() throws Exception {
        CropActivity activity = start();
        // Tapping the circular hot area selects circle mode and colours only its label with the
        // active dark colour.
        CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_circular));
        assertEquals(FensaBexModel.CropMode.CIRCLE, crop(activity).getCropMode());
        int selected = app.getColor(R.color.magic_toolbar_text_actived_dark);
        assertEquals(selected, ((TextView) activity.findViewById(R.id.id_shape_circular_text)).getCurrentTextColor());
        assertFalse(selected == ((TextView) activity.findViewById(R.id.id_shape_normal_text)).getCurrentTextColor());
        CropHost.close();
        // A fresh start after close still opens in circle mode, so the shape choice outlasts the
        // screen.
        assertEquals(FensaBexModel.CropMode.CIRCLE, crop(start()).getCropMode());
    }

    @Test
    public void adjustsTheFrameByItsCorner() throws Exception {
        CropActivity activity = start();
        // Copied so the expectation keeps the frame as it was before the drag.
        Rect frame = new Rect(crop(activity).getCropRect());
        // Only the grabbed corner moves: left by 20 and top by 30, while right and bottom stay
        // put.
        CropHost.drag(activity, frame.left, frame.top, frame.left - 20, frame.top - 30);
        assertEquals(new Rect(frame.left - 20, frame.top - 30, frame.right, frame.bottom), crop(activity).getCropRect());
    }

    @Test
    public void savesTheCircleCropOnceAndFinishes() throws Exception {
        CropActivity activity = start();
        CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_circular));
        // Save is clicked twice, yet one image and one notice must result.
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_save);
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_save);
        CropHost.settle();
        // Row fields as used here: 0 is the id put into content URIs and image(), 1 the display
        // name, and 2 the MIME type.
        List<String[]> images = CropHost.images();
        assertEquals(1, images.size());
        // Name pattern: eight-digit date, six-digit time, then the source activity name with dots
        // turned into underscores.
        assertTrue(images.get(0)[1].matches("Screenshot_\\d{8}_\\d{6}_com_example_notes_Main\\.png"));
        assertEquals("image/png", images.get(0)[2]);
        Bitmap saved = CropHost.image(images.get(0)[0]);
        // toBitmapRect maps the view frame into screenshot pixels, and the saved width must match
        // it within 2.
        Rect frame = activity.toBitmapRect(crop(activity).getCropRect());
        assertEquals(frame.width(), saved.getWidth(), 2);
        // A corner pixel of a circle crop lies outside the circle and must be fully transparent.
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        int center = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(255, Color.alpha(center));
        Bitmap shot = BitmapFactory.decodeFile(SHOT);
        // The centre pixel must equal the screenshot pixel at the frame centre, so the crop is
        // neither scaled nor recoloured there.
        assertEquals(shot.getPixel(frame.centerX(), frame.centerY()), center);
        long notices = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.systemui.action.SCREEN_SHOT_NOTIFY".equals(i.getAction())).count();
        assertEquals(1, notices);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesTheCropAndStaysButNotDuringSetup() throws Exception {
        CropActivity activity = start();
        CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_share));
        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the external images URI with the stored id appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CropHost.images().get(0)[0]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(activity.isFinishing());
        CropHost.close();

        // Device setup is made incomplete, and share must then start no activity at all.
        CropHost.oobe();
        activity = start();
        CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_share));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editsTheFullScreenshotInTheEditorOrFallsBack() throws Exception {
        CropActivity activity = start();
        // With no system editor installed, edit falls back to a chooser around ACTION_EDIT.
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_edit);
        CropHost.settle();
        assertEquals(Intent.ACTION_EDIT, chooserTarget().getAction());
        CropHost.close();

        // Registering this editor with a default-category filter for its EDIT action and JPEG type
        // makes edit send the screenshot there instead.
        ComponentName editor = new ComponentName("com.hihonor.HnMultiScreenShot", "com.hihonor.HnMultiScreenShot.Editor");
        IntentFilter filter = new IntentFilter("com.hihonor.screenshot.editor.EDIT", "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(editor, filter);
        activity = start();
        // Heart shape is chosen first; the editor gets it as crop mode 3, plus the crop rect and
        // 100 path points under the keys spelled as they are.
        CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_heart));
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_edit);
        CropHost.settle();
        Intent edit = chooserTarget();
        assertEquals("com.hihonor.screenshot.editor.EDIT", edit.getAction());
        assertEquals("image/jpeg", edit.getType());
        assertEquals(3, edit.getIntExtra("crop_mode_from_smart_shot", -1));
        assertNotNull(edit.getParcelableExtra("crop_rect_from_smart_shot"));
        assertEquals(100, edit.getParcelableArrayListExtra("path_from_smart_short").size());
        // Index 1 is read because the list already holds an earlier image; this one is a JPEG of
        // the full 360-pixel-wide screenshot, not the crop.
        String[] saved = CropHost.images().get(1);
        assertEquals("image/jpeg", saved[2]);
        assertEquals(360, CropHost.image(saved[0]).getWidth());
        assertTrue(activity.isFinishing());
        CropHost.close();

        // During setup, edit starts nothing and the screen stays open.
        CropHost.oobe();
        activity = start();
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_edit);
        CropHost.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFinishesWithoutSaving() throws Exception {
        CropActivity activity = start();
        // The home item acts as cancel: the screen finishes and no image is stored.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        CropHost.settle();
        assertTrue(activity.isFinishing());
        assertTrue(CropHost.images().isEmpty());
    }

    @Test
    public void dragsTheCropOutOrDeletesItWhenLiftedFirstOrRefused() throws Exception {
        // A long press lifted before the drag begins stores nothing and starts no drag.
        CropHost.longPress(start(), true);
        assertTrue(CropHost.images().isEmpty());
        assertNull(ShadowWindowManagerGlobal.getLastDragClipData());
        CropHost.close();

        CropActivity activity = start();
        // A long press held into a drag stores one image and starts a drag whose clip carries that
        // image's URI.
        CropHost.longPress(activity, false);
        assertEquals(1, CropHost.images().size());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CropHost.images().get(0)[0]),
                ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getUri());
        // While the drag runs, the normal shape label drops to the unselected colour; ending the
        // drag this way deletes the stored image and restores the label.
        CropHost.dragEvent(activity, DragEvent.ACTION_DRAG_STARTED, false);
        int unselected = app.getColor(R.color.magic_toolbar_text_dark);
        assertEquals(unselected, ((TextView) activity.findViewById(R.id.id_shape_normal_text)).getCurrentTextColor());
        CropHost.dragEvent(activity, DragEvent.ACTION_DRAG_ENDED, false);
        assertTrue(CropHost.images().isEmpty());
        assertFalse(unselected == ((TextView) activity.findViewById(R.id.id_shape_normal_text)).getCurrentTextColor());
    }

    @Test
    public void savesToParallelSpace() throws Exception {
        // Parallel-space device; its folder is emptied first so the final count sees only this
        // save.
        CropHost.device(true);
        if (CropHost.PS_FOLDER.exists()) {
            for (File copy : CropHost.PS_FOLDER.listFiles()) {
                copy.delete();
            }
        }
        Intent intent = intent();
        // Saving to parallel space hides share, refuses the drag with a toast, and writes the save
        // to the folder with a success toast.
        intent.putExtra("IsSaveToPS", true);
        CropActivity activity = CropHost.start(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.id_hot_area_share).getVisibility());
        CropHost.longPress(activity, false);
        assertEquals(app.getString(R.string.parallelspace_does_not_support_drag), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.hw_toolbar_save);
        CropHost.settle();
        assertEquals(app.getString(R.string.parallelspace_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CropHost.PS_FOLDER.listFiles().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readsTheTextInTheCrop() throws Exception {
        // Magic-text capability is read at start, so it is set before either screen is built.
        System.setProperty("msc.honorlens.magictext_capability", "true");
        // An earlier screen ends after this one has started.
        ActivityController<CropActivity> earlier = Robolectric.buildActivity(CropActivity.class, intent()).setup();
        CropActivity activity = start();
        earlier.pause().stop().destroy();
        MagicTextIcon icon = activity.findViewById(R.id.magicicon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        CropHost.tap(activity, icon);
        // The plain sample has no readable text, so the tap gives the no-OCR toast and leaves the
        // icon off.
        assertEquals(app.getString(R.string.magictext_no_ocr), ShadowToast.getTextOfLatestToast());
        assertFalse(icon.isActivated());
        CropHost.close();

        Bitmap shot = CropHost.screenshot(SHOT);
        Canvas canvas = new Canvas(shot);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // A white box with black text is drawn onto the screenshot so the recogniser has something
        // to read.
        canvas.drawRect(100, 250, 270, 340, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        canvas.drawText("Hello", 125, 310, paint);
        activity = CropHost.start(CropHost.intent(shot, CropHost.gesture(GESTURE), "com.example.notes", "com.example.notes.Main"));
        icon = activity.findViewById(R.id.magicicon);
        CropHost.tap(activity, icon);
        assertTrue(icon.isActivated());
        // The engine's second log line carries the recognised text.
        assertTrue(ShadowLog.getLogsForTag("MagicTextEngine").get(1).msg.contains("Hello"));
        CapsuleButton capsule = activity.findViewById(R.id.editor_foot_bar_magictext_textview_land);
        assertTrue(capsule.isShown());
        assertEquals(app.getString(R.string.magictext_select_all), capsule.getText().toString());
        CropHost.tap(activity, capsule);
        assertEquals(app.getString(R.string.magictext_deselect), capsule.getText().toString());
        // Taps in quick succession are ignored (see
        // magicTextIgnoresQuickTapsAndEndsOnAnotherShape), so the capsule only returns to
        // select-all after this pause.
        Thread.sleep(500);
        CropHost.tap(activity, capsule);
        assertEquals(app.getString(R.string.magictext_select_all), capsule.getText().toString());
    }

    /**
     * In a sandbox of its own, so that DisplayHelper loads there with the foldable's property.
     */
    @Test
    @Config(instrumentedPackages = "com.hihonor.android.fsm")
    public void turnsToTheLandscapeLayoutAndFinishesAFoldableOnAScreenSizeChange() throws Exception {
        // Marks the device as a foldable before start and is cleared in finally, so the property
        // never leaks to other tests.
        System.setProperty("msc.config.fold_disp", "1");
        try {
            CropActivity activity = start();
            CropHost.tap(activity, activity.findViewById(R.id.id_hot_area_circular));
            // rotate hands back a new activity, and circle mode must survive the change.
            activity = CropHost.rotate(activity);
            CropView crop = crop(activity);
            assertEquals(FensaBexModel.CropMode.CIRCLE, crop.getCropMode());
            View bar = activity.findViewById(R.id.bottom_bar);
            int[] barAt = new int[2];
            int[] cropAt = new int[2];
            bar.getLocationOnScreen(barAt);
            crop.getLocationOnScreen(cropAt);
            // A bar taller than wide sits at the side, and the crop view must end at or before the
            // bar's left edge.
            assertTrue(bar.getHeight() > bar.getWidth());
            assertTrue(cropAt[0] + crop.getWidth() <= barAt[0]);
            RectF gesture = CropHost.gesture(GESTURE).getBoundingBox();
            assertEquals(gesture.left * crop.getWidth() / 360f, crop.getCropRect().left, 3);
            assertEquals(gesture.top * crop.getHeight() / 640f, crop.getCropRect().top, 3);
            assertFalse(activity.isFinishing());

            // On a foldable, a resize to 960 by 600 must finish the screen.
            CropHost.resize(activity, 960, 600);
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("msc.config.fold_disp");
        }
    }

    @Test
    public void playsTheShutterSoundOnceLoaded() throws Exception {
        start();
        // Loading the screen plays the camera click through DisplayHelper's sound pool.
        assertTrue(shadowOf(DisplayHelper.soundPool).wasPathPlayed("/system/media/audio/ui/camera_click.ogg"));
    }

    @Test
    public void transformsTheGallerysColourSpace() throws Exception {
        // A Display P3 screenshot from the gallery must be converted: the passed bitmap is
        // recycled and the model keeps an sRGB one.
        Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888, true, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        CropHost.screenshot(SHOT);
        Intent intent = CropHost.intent(shot, CropHost.gesture(GESTURE), "com.android.gallery3d", "Gallery");
        CropHost.start(intent);
        assertTrue(shot.isRecycled());
        assertEquals(ColorSpace.get(ColorSpace.Named.SRGB), FensaBexModel.getScreenshotBitmap().getColorSpace());
    }

    @Test
    public void writesTheGuideSettingOnResume() throws Exception {
        start();
        // Resuming writes the guide setting as the string false.
        assertEquals("false", Settings.System.getString(app.getContentResolver(), "fensabex_guide_recommend"));
    }

    @Test
    public void sendsTheDecisionRequestOnResume() throws Exception {
        start();
        // The first DecisionClient log line is the request, which names the intelliShot type.
        assertTrue(ShadowLog.getLogsForTag("DecisionClient").get(0).msg.contains("type=intelliShot"));
    }

    @Test
    public void startsTheApplication() {
        // The sandbox runs FensaBexApplication, and its first log line is onCreate.
        assertTrue(app instanceof FensaBexApplication);
        assertEquals("onCreate", ShadowLog.getLogsForTag("FensaBexApplication").get(0).msg);
    }
}
