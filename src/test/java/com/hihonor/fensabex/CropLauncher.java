/*
 * Runs by hand rather than asserting: system properties choose the screenshot, gesture, source
 * app, parallel-space saving, setup mode and debug path, and -Dpress lists the steps. Each step is
 * matched by prefix to a drag, long press, drag end, rotation, resize, restart, toolbar item or
 * named view, and the screen is rendered again after each one. intent builds a fresh launch intent
 * for every start, report drains and prints what the run produced, and describe turns one intent
 * into a line.
 */
package com.hihonor.fensabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.DragEvent;

import com.hihonor.fensabex.magictext.CapsuleButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * The start: runs CropActivity as the system screenshot service starts it, presses what -Dpress
 * names, renders the screen to target/crop-screen.png and prints what came out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropLauncher {
    @Test
    public void launch() throws Exception {
        File screen = new File("target/crop-screen.png");
        // The same saveToPS flag sets the device mode here and adds the intent extra in intent().
        boolean saveToPs = Boolean.getBoolean("saveToPS");
        CropHost.device(saveToPs);
        if (Boolean.getBoolean("oobe")) {
            CropHost.oobe();
        }
        CropActivity activity = CropHost.start(intent());
        // Rendered once before any step, so the file shows the opening screen even with no steps.
        CropHost.render(activity, screen);
        // Splits only at commas followed by a lowercase letter, so "drag:10,20,30,40,rotate" gives
        // "drag:10,20,30,40" and "rotate"; the numbers inside a step stay together, and an empty
        // -Dpress yields one empty step.
        for (String step : System.getProperty("press", "").split(",(?=[a-z])")) {
            // Steps after the screen has started finishing are skipped, not run on it.
            if (step.isEmpty() || activity.isFinishing()) {
                continue;
            }
            System.out.println("press " + step);
            if (step.startsWith("drag:")) {
                // drag:x1,y1,x2,y2 takes four numbers in crop view pixels, from the start point to
                // the end point.
                String[] xy = step.substring(5).split(",");
                CropHost.drag(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
            } else if (step.startsWith("longpress")) {
                // "longpress:early" lifts before the drag begins; any other longpress step holds
                // into the drag.
                CropHost.longPress(activity, step.equals("longpress:early"));
            } else if (step.equals("dragend")) {
                // Starts and ends a drag with no drop, which deletes the image a held long press
                // stored.
                CropHost.dragEvent(activity, DragEvent.ACTION_DRAG_STARTED, false);
                CropHost.dragEvent(activity, DragEvent.ACTION_DRAG_ENDED, false);
            } else if (step.equals("rotate")) {
                // rotate, resize and restart replace the activity, so later steps act on the new
                // one.
                activity = CropHost.rotate(activity);
            } else if (step.startsWith("resize:")) {
                // resize:960x600 gives width then height.
                String[] size = step.substring(7).split("x");
                activity = CropHost.resize(activity, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            } else if (step.equals("restart")) {
                CropHost.close();
                activity = CropHost.start(intent());
            } else if (step.startsWith("hw_toolbar_") || step.equals("home")) {
                // Toolbar steps are R.id field names read by reflection, so a misspelt name throws
                // NoSuchFieldException; home maps to the platform home item.
                shadowOf(activity).clickMenuItem(step.equals("home") ? android.R.id.home : R.id.class.getField(step).getInt(null));
                CropHost.settle();
            } else {
                // Any other step is a view name looked up by CropHost.view and tapped.
                CropHost.tap(activity, CropHost.view(activity, step));
            }
            CropHost.render(activity, screen);
        }
        report(activity);
    }

    /**
     * The intent the screenshot service sends, with a new screenshot each time.
     */
    private static Intent intent() throws Exception {
        // An empty -Dgesture= passes no gesture and removes the extra, which makes the screen
        // finish at once.
        String gesture = System.getProperty("gesture", "stubs/sample/gesture.txt");
        Intent intent = CropHost.intent(CropHost.screenshot(System.getProperty("screenshot", "stubs/sample/screenshot.png")),
                gesture.isEmpty() ? null : CropHost.gesture(gesture),
                System.getProperty("package", "com.example.notes"), System.getProperty("activity", "com.example.notes.MainActivity"));
        if (gesture.isEmpty()) {
            intent.removeExtra("com.qeexo.syswideactions.gesture");
        }
        if (Boolean.getBoolean("saveToPS")) {
            intent.putExtra("IsSaveToPS", true);
        }
        if (System.getProperty("debugpath") != null) {
            // Made absolute so the screen finds the file whatever its working directory.
            intent.putExtra("com.hihonor.fensabex.debug_path", new File(System.getProperty("debugpath")).getAbsolutePath());
        }
        return intent;
    }

    private static void report(CropActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CropView crop = activity.findViewById(R.id.background_image);
        // Guarded because findViewById can return null.
        if (crop != null) {
            System.out.println("crop mode " + crop.getCropMode() + ", frame " + crop.getCropRect().toShortString());
        }
        if (activity.getMagicTextController() != null) {
            CapsuleButton capsule = activity.findViewById(R.id.editor_foot_bar_magictext_textview_land);
            System.out.println("magic text capsule " + (capsule.isShown() ? "shows: " + capsule.getText() : "hidden"));
        }
        // Each getNextStartedActivity call removes one start, so this loop prints and empties the
        // whole queue.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + describe(started));
            // A chooser's wrapped intent is printed on its own line.
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                System.out.println("  chooser for: " + describe(inner));
            }
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + describe(broadcast));
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowWindowManagerGlobal.getLastDragClipData() != null) {
            System.out.println("drag started: " + ShadowWindowManagerGlobal.getLastDragClipData().getItemAt(0).getUri());
        }
        System.out.println("setting fensabex_guide_recommend: "
                + Settings.System.getString(app.getContentResolver(), "fensabex_guide_recommend"));
        if (DisplayHelper.soundPool != null) {
            System.out.println("click sound played: " + shadowOf(DisplayHelper.soundPool).wasPathPlayed("/system/media/audio/ui/camera_click.ogg"));
        }
        for (String[] image : CropHost.images()) {
            Bitmap bitmap = CropHost.image(image[0]);
            System.out.println("media store image: " + image[1] + " " + image[2] + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        System.out.println("screen rendered to target/crop-screen.png; finished: " + activity.isFinishing());
    }

    private static String describe(Intent intent) {
        // String.valueOf prints "null" for an intent without an action instead of throwing.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        text.append(" type=").append(intent.getType()).append(" data=").append(intent.getData());
        if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // The wrapped intent is skipped here since report prints it separately.
                if (!Intent.EXTRA_INTENT.equals(key)) {
                    text.append(' ').append(key).append('=').append(extras.get(key));
                }
            }
        }
        return text.toString();
    }
}
