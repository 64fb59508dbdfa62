package com.hihonor.fensabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;

import com.hihonor.lens.provider.MagicTextContentProvider;
import com.hihonor.parallelspace.filemanager.dragtrans.MigrateFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;

/**
 * Does the screenshot service's part on this host: builds the intent it sends, does the device's
 * part that Robolectric lacks, starts CropActivity and acts as the user's finger.
 */
final class CropHost {
    static final String PS_SERVICE = "com.hihonor.parallelspace.filemanager.dragtrans.MigrateFileService";
    static final File PS_FOLDER = new File("target/parallelspace");
    private static final ThreadPoolExecutor TASKS = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    static ActivityController<CropActivity> controller;
    private static boolean started;

    /**
     * The screenshot as the system hands it over: ARGB_8888 with an alpha channel. The display
     * takes its size, turned by 90 degrees when it is landscape.
     */
    static Bitmap screenshot(String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file).copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        RuntimeEnvironment.setQualifiers("w" + bitmap.getWidth() + "dp-h" + bitmap.getHeight() + "dp-mdpi");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(
                bitmap.getWidth() > bitmap.getHeight() ? Surface.ROTATION_90 : Surface.ROTATION_0);
        return bitmap;
    }

    static Gesture gesture(String file) throws IOException {
        ArrayList<GesturePoint> points = new ArrayList<>();
        long time = 0;
        for (String line : Files.readAllLines(new File(file).toPath())) {
            String[] xy = line.trim().split("\\s+");
            if (xy.length >= 2) {
                points.add(new GesturePoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), time += 10));
            }
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    static Intent intent(Bitmap screenshot, Gesture gesture, String pkg, String activity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.putExtra("com.qeexo.syswideactions.screenshot.bitmap", screenshot);
        intent.putExtra("com.qeexo.syswideactions.gesture", gesture);
        intent.putExtra("com.qeexo.syswideactions.screenshot.packagename", pkg);
        intent.putExtra("com.qeexo.syswideactions.screenshot.activityname", activity);
        return intent;
    }

    /**
     * The device's part: the parallel-space service (when saving there), the lens switch, the
     * storage's free space and background tasks that can be waited for.
     */
    static void device(boolean saveToPs) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        // The window gets a real surface, as from the window manager on a device: a drag needs it.
        ShadowView.setUseRealDrawTraversals(true);
        if (saveToPs) {
            Settings.Secure.putInt(app.getContentResolver(), "parallel_space_userid", 10);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.hihonor.parallelspace", PS_SERVICE), new MigrateFileService(app, PS_FOLDER));
        }
        Robolectric.setupContentProvider(MagicTextContentProvider.class, "com.hihonor.lens.provider.MagicTextContentProvider");
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
    }

    /**
     * The device is still in its setup (OOBE).
     */
    static void oobe() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "user_setup_complete", 0);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 1);
    }

    /**
     * Starts CropActivity through its lifecycle; one that finishes in onCreate goes no further.
     */
    static CropActivity start(Intent intent) {
        controller = Robolectric.buildActivity(CropActivity.class, intent).create();
        started = !controller.get().isFinishing();
        if (started) {
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        }
        settle();
        return controller.get();
    }

    static void close() {
        if (controller != null && started) {
            controller.pause().stop();
        }
        if (controller != null) {
            controller.destroy();
            settle();
        }
        controller = null;
    }

    /**
     * Lets the main looper, the background tasks, the text recognition and the device's sound
     * service run to their end.
     */
    static void settle() {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 12; i++) {
            boolean busy = TASKS.getActiveCount() > 0 || !TASKS.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle() || (controller != null
                    && controller.get().getMagicTextController() != null
                    && controller.get().getMagicTextController().isProcessing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (DisplayHelper.soundPool != null && !shadowOf(DisplayHelper.soundPool)
                    .wasPathPlayed("/system/media/audio/ui/camera_click.ogg")) {
                shadowOf(DisplayHelper.soundPool).notifyPathLoaded("/system/media/audio/ui/camera_click.ogg", true);
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Turns the device to landscape: the display rotates by 90 degrees and the system starts the
     * screen again in the new orientation. Returns the screen that shows then.
     */
    static CropActivity rotate(CropActivity activity) {
        View decor = activity.getWindow().getDecorView();
        RuntimeEnvironment.setQualifiers("w" + decor.getHeight() + "dp-h" + decor.getWidth() + "dp-land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        return configurationChange(activity);
    }

    /**
     * The display changes size, as a foldable's does when it folds or unfolds. Returns the screen
     * that shows then.
     */
    static CropActivity resize(CropActivity activity, int width, int height) {
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-" + (width > height ? "land" : "port"));
        return configurationChange(activity);
    }

    /**
     * The system tells the screen of the new configuration; a screen it starts again gets its
     * window shown and focused.
     */
    private static CropActivity configurationChange(CropActivity activity) {
        controller.configurationChange();
        if (controller.get() != activity) {
            controller.visible().windowFocusChanged(true);
        }
        settle();
        return controller.get();
    }

    /**
     * What the system tells the window of a drag (its start, its end); result is whether a target
     * took it.
     */
    static void dragEvent(CropActivity activity, int action, boolean result) {
        activity.getWindow().getDecorView().dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(action).setResult(result).build());
        settle();
    }

    static View view(CropActivity activity, String name) throws ReflectiveOperationException {
        return activity.findViewById(R.id.class.getField(name).getInt(null));
    }

    static void touch(CropActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger down and up at the view's centre, on the screen.
     */
    static void tap(CropActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /**
     * A finger moved on the crop view from (x1, y1) to (x2, y2), in the crop view's coordinates.
     */
    static void drag(CropActivity activity, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        View crop = activity.findViewById(R.id.background_image);
        crop.getLocationOnScreen(at);
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1);
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, at[0] + x1 + (x2 - x1) * i / 10, at[1] + y1 + (y2 - y1) * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2);
        settle();
    }

    /**
     * A long press inside the frame; the finger lifts once the save it starts is done, or before
     * it when liftEarly.
     */
    static void longPress(CropActivity activity, boolean liftEarly) {
        int[] at = new int[2];
        View crop = activity.findViewById(R.id.background_image);
        crop.getLocationOnScreen(at);
        float x = at[0] + ((CropView) crop).getCropRect().exactCenterX();
        float y = at[1] + ((CropView) crop).getCropRect().exactCenterY();
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        if (liftEarly) {
            touch(activity, MotionEvent.ACTION_UP, x, y);
        }
        settle();
        if (!liftEarly) {
            touch(activity, MotionEvent.ACTION_UP, x, y);
        }
        settle();
    }

    /**
     * The media store's images, each as its id, display name and mime type.
     */
    static List<String[]> images() {
        List<String[]> images = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            while (cursor.moveToNext()) {
                images.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        return images;
    }

    static Bitmap image(String id) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void render(CropActivity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
