/*
 * Drives text recognition on a crop screen. bind finds the icon, the capsule button and the button
 * layout, and queues engine creation; after that, the icon's active state starts or ends a
 * recognition session. Activation marks the controller busy and queues startSession on the
 * executor. startSession cuts the screenshot to the crop region, attaches the engine to the
 * content view and asks it to recognize. The result returns through ResultAcceptor, is posted to
 * the UI thread and is shown by showResult, while dispatchTouch forwards touches and the capsule
 * button switches the engine's select-all state. bind wires listeners only when queryGlobalAbility
 * has already set globalEnabled.
 */
package magictext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.ToastEx;
import com.hihonor.fensabex.CropActivity;
import com.hihonor.fensabex.CropSession;
import com.hihonor.fensabex.CropView;
import com.hihonor.fensabex.ParallelSpaceManager;
import com.hihonor.fensabex.R;
import fensabex.FensaBexModel.CropMode;
import com.hihonor.fensabex.magictext.CapsuleButton;
import com.hihonor.fensabex.magictext.MagicTextIcon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import engine.MagicTextEngine;
import fensabex.BitmapHelper;
import fensabex.PathHelper;
import fensabex.FensaBexModel;
import util.Logger;

/**
 * Links the recognition engine to the crop screen. Each instance has its own executor;
 * globalEnabled is static, so it is shared by every instance, and only the controller bound last
 * clears it.
 */
public final class MagicTextController {
    /**
     * Controller bound most recently; release clears this field and globalEnabled only when called
     * on that same instance.
     */
    private static MagicTextController boundController;
    /**
     * Replaced on each bind; initEngine and startSession run on it in submission order, off the UI
     * thread.
     */
    private ExecutorService executor;
    /**
     * Written only by queryGlobalAbility and read by bind.
     */
    private static boolean globalEnabled;
    /**
     * Active state as last passed to setActive; while true, dispatchTouch shifts every touch and
     * reports it handled.
     */
    private boolean active;
    private CropActivity activity;
    private CapsuleButton capsuleButton;
    /**
     * Written by initEngine on the executor thread and read on the UI thread.
     */
    private volatile MagicTextEngine engine;
    private CropView cropView;
    private CropSession cropSession;
    /**
     * True from setActive(true) until onRecognitionDone; while true, icon clicks are ignored and
     * setModeId leaves the session alone.
     */
    private boolean processing;
    private LinearLayout buttonLayout;
    /**
     * Time of the last capsule click, ignored clicks included.
     */
    private long lastClickTime;
    private TimeJsonConsumer timeConsumer;
    /**
     * Hot-area id of the current crop mode; setModeId compares against it, while setCropMode
     * writes it with no side effects.
     */
    private int modeId;
    private MagicTextIcon magicTextIcon;
    /**
     * True while the capsule label shows the deselect text; selectAll sets it to false.
     */
    private boolean textSelectedAll;
    /**
     * Last non-empty recognition result; capsule clicks do nothing until showResult sets it.
     */
    private String recognizedText;
    private ResultAcceptor resultAcceptor;
    /**
     * Returned by engine.attach in startSession and passed to every later engine call for that
     * session.
     */
    private String sessionId;
    private TextAcceptor textAcceptor;
    /**
     * The layout listener added by the latest startSession, kept so that the next session can
     * remove it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public MagicTextController(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    public static void setActive(MagicTextController magicTextController, boolean active) {
        if (active) {
            // The icon must already be bound here; its background becomes the drawable, which is
            // started if it is an AnimationDrawable.
            MagicTextIcon icon = magicTextController.magicTextIcon;
            Drawable drawable = icon.getContext().getDrawable(R.drawable.ic_magictext);
            icon.setBackground(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            // Set before the task is queued, so an icon click that arrives before the result
            // cannot toggle the icon back.
            magicTextController.processing = true;
            if (magicTextController.executor != null) {
                // The executor is single-threaded and bind queued initEngine first, so startSession
                // runs after the engine exists.
                magicTextController.executor.execute(new UiTask(0, magicTextController));
            }
        } else {
            // Deactivation hides the guides, resets the label, hides both controls and dismisses
            // the engine session; each step is skipped for a null left by release.
            CropView crop = magicTextController.cropView;
            if (crop != null) {
                crop.setGuidesVisible(false);
            }
            MagicTextIcon icon = magicTextController.magicTextIcon;
            if (icon != null) {
                icon.setRecognized(false);
                magicTextController.selectAll();
            }
            View layout = magicTextController.buttonLayout;
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
            }
            View button = magicTextController.capsuleButton;
            if (button != null) {
                button.setVisibility(View.INVISIBLE);
            }
            if (magicTextController.engine != null) {
                magicTextController.engine.dismiss(magicTextController.sessionId);
            }
        }
        magicTextController.active = active;
    }

    /**
     * Called through TextAcceptor with the engine's current text. Null or "" resets the label to
     * select-all; any other text shows deselect and sets textSelectedAll.
     */
    public static void onTextChanged(MagicTextController magicTextController, String text) {
        if (TextUtils.isEmpty(text)) {
            magicTextController.selectAll();
        } else {
            CapsuleButton button = magicTextController.capsuleButton;
            if (button != null) {
                button.setLabel(R.string.magictext_deselect);
                magicTextController.textSelectedAll = true;
            }
        }
    }

    /**
     * Runs on the executor thread through ControllerTask type 0; the volatile write makes the
     * engine visible to the UI-thread reads.
     */
    public static void initEngine(MagicTextController magicTextController, Activity activity) {
        magicTextController.engine = new MagicTextEngine(activity);
        if (magicTextController.engine != null) {
            magicTextController.engine.init(activity);
        }
    }

    /**
     * Capsule-button click handler; it does nothing until a result has been shown.
     */
    public static void onDoubleTapButton(MagicTextController magicTextController) {
        if (magicTextController.recognizedText != null && magicTextController.activity != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Clicks within 500 ms of the previous one are ignored
            boolean tooSoon = currentTimeMillis - magicTextController.lastClickTime < 500;
            // Updated even for ignored clicks, so of clicks at 0, 300 and 600 ms only the first
            // runs, because each gap is 300 ms.
            magicTextController.lastClickTime = currentTimeMillis;
            if (!tooSoon) {
                // A select-all label becomes deselect with the flag true; a deselect label goes
                // back to select-all with the flag false.
                if (!magicTextController.textSelectedAll) {
                    CapsuleButton button = magicTextController.capsuleButton;
                    if (button != null) {
                        button.setLabel(R.string.magictext_deselect);
                        magicTextController.textSelectedAll = true;
                    }
                } else {
                    magicTextController.selectAll();
                }
                // Sends the flag as it stands after the flip, so the engine's selection follows
                // the label.
                magicTextController.engine.setSelectAll(magicTextController.sessionId, magicTextController.textSelectedAll);
            }
        }
    }

    /**
     * toggle is refused while processing is true; setActive(true) sets it and onRecognitionDone
     * clears it.
     */
    public static void onIconClicked(MagicTextController magicTextController) {
        if (!magicTextController.processing) {
            magicTextController.magicTextIcon.toggle();
        }
    }

    /**
     * Called from the layout listener that startSession adds; it sends the crop view's on-screen
     * rect for the current session, but never an empty one.
     */
    public static void updateCropRect(MagicTextController magicTextController) {
        Rect cropRect = magicTextController.cropView.getCropRectOnScreen();
        if (!cropRect.isEmpty()) {
            magicTextController.engine.updateCropRect(magicTextController.sessionId, cropRect, cropRect);
        }
    }

    /**
     * Runs on the UI thread through ControllerTask type 1, and returns at once if release has
     * cleared the icon.
     */
    public static void showResult(MagicTextController magicTextController, String text) {
        MagicTextIcon icon = magicTextController.magicTextIcon;
        if (icon != null) {
            try {
                icon.setRecognized(true);
                // Non-empty text registers the text callback and shows the controls and guides.
                // Empty text toggles the icon and shows a short toast.
                if (!TextUtils.isEmpty(text)) {
                    magicTextController.recognizedText = text;
                    magicTextController.engine.setTextCallback(magicTextController.textAcceptor, magicTextController.sessionId);
                    magicTextController.buttonLayout.setVisibility(View.VISIBLE);
                    magicTextController.capsuleButton.setVisibility(View.VISIBLE);
                    magicTextController.cropView.setGuidesVisible(true);
                } else {
                    magicTextController.magicTextIcon.toggle();
                    Context context = magicTextController.activity;
                    if (context != null) {
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext != null) {
                            Toast toast = Toast.makeText(applicationContext, applicationContext.getResources().getString(R.string.magictext_no_ocr), Toast.LENGTH_SHORT);
                            WindowManager.LayoutParams layoutParams = ToastEx.getWindowParams(toast);
                            // The toast's window params are adjusted only when the extension
                            // returns them.
                            if (layoutParams != null) {
                                new WindowManagerEx.LayoutParamsEx(layoutParams).addHwFlags(128);
                            }
                            toast.show();
                        }
                    }
                }
            } catch (NullPointerException unused) {
                Logger.error("MagicTextController", "null point exception");
            }
        }
    }

    /**
     * Reached through ResultAcceptor. processing is cleared even while the activity is closing,
     * but the result is posted only if the activity is still alive.
     */
    public static void onRecognitionDone(MagicTextController magicTextController, String text) {
        magicTextController.processing = false;
        if (!magicTextController.activity.isDestroyed() && !magicTextController.activity.isFinishing()) {
            magicTextController.activity.runOnUiThread(new ControllerTask(magicTextController, text, 1));
        }
    }

    /**
     * Runs on the executor via UiTask type 0. Callbacks are set before recognize so its replies
     * reach this controller, and attach comes before putExtra and recognize because it supplies
     * their sessionId.
     */
    public static void startSession(MagicTextController magicTextController) {
        // Read once: release may clear the field on the UI thread while this runs.
        MagicTextEngine engine = magicTextController.engine;
        if (engine != null && magicTextController.cropSession != null && magicTextController.cropView != null && magicTextController.activity != null) {
            engine.setResultCallback(magicTextController.resultAcceptor);
            engine.setTimeCallback(magicTextController.timeConsumer);
            magicTextController.cropSession.setCropRect(magicTextController.cropView.getCropRect());
            if (magicTextController.cropView != null) {
                Activity activity = magicTextController.activity;
                if (activity != null) {
                    ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    // The shaded path crop; for a plain rect crop the engine's origin bitmap is
                    // null.
                    Bitmap cropOriginBitmap = null;
                    if (magicTextController.cropView.getCropPath() != null) {
                        cropOriginBitmap = magicTextController.cropBitmap(magicTextController.cropView.getCropRect(), magicTextController.cropView.getCropPath(), true);
                    }
                    engine.setOriginBitmap(cropOriginBitmap);
                    magicTextController.sessionId = engine.attach(rootView);
                }
            }
            engine.putExtra("fensabex", magicTextController.sessionId, "channel");
            // The current time in ms, as a string, is both the bitmapHash extra and the token
            // given to recognize, which links the two.
            String token = String.valueOf(System.currentTimeMillis());
            engine.putExtra(token, magicTextController.sessionId, "bitmapHash");
            if (magicTextController.cropView.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) magicTextController.cropView.getParent();
                // Keeps the engine's crop rect in step with later layout changes.
                // One listener per controller: the previous session's is replaced.
                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(magicTextController.layoutListener);
                magicTextController.layoutListener = () -> updateCropRect(magicTextController);
                viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(magicTextController.layoutListener);
            }
            // The filled path crop, or the plain rect when the path is null; it can be null if
            // cropBitmap fails, and is passed on anyway.
            Bitmap cropShadeMapBitmap = magicTextController.cropBitmap(magicTextController.cropView.getCropRect(), magicTextController.cropView.getCropPath(), false);
            engine.recognize(magicTextController.sessionId, cropShadeMapBitmap, token);
        }
    }

    /**
     * Maps the screen rect to bitmap coordinates. For path crops, shaded selects a shaded (true) or
     * filled (false) result. Returns null when the screenshot is missing or recycled, or when the
     * bounds are rejected.
     */
    private Bitmap cropBitmap(Rect rect, Path path, boolean shaded) {
        // The activity converts the rect from screen coordinates to screenshot pixel coordinates.
        Rect bitmapRect = this.activity.toBitmapRect(rect);
        Bitmap screenshot = FensaBexModel.getScreenshotBitmap();
        Bitmap bitmap = null;
        if (screenshot != null && !FensaBexModel.getScreenshotBitmap().isRecycled()) {
            if (path != null) {
                RectF pathBounds = PathHelper.getPathBounds(path, this.cropView.getCropMode());
                if (!shaded) {
                    return BitmapHelper.cropBitmapByPathFilled(FensaBexModel.getScreenshotBitmap(), path, pathBounds, bitmapRect, 0);
                }
                return BitmapHelper.cropBitmapByPathShaded(FensaBexModel.getScreenshotBitmap(), path, pathBounds, bitmapRect);
            }
            // A zero-size rect is widened by moving left and top back one: left=right=10 gives
            // left=9 and a width of 1.
            if (bitmapRect.isEmpty()) {
                bitmapRect.left--;
                bitmapRect.top--;
            }
            try {
                // Size is read before clamping, so left -5 with width 50 becomes left 0 with width
                // 50. A window past the screenshot makes createBitmap throw; that is logged and
                // null is returned.
                int width = bitmapRect.width();
                int height = bitmapRect.height();
                if (bitmapRect.left < 0) {
                    bitmapRect.left = 0;
                }
                if (bitmapRect.top < 0) {
                    bitmapRect.top = 0;
                }
                bitmap = Bitmap.createBitmap(FensaBexModel.getScreenshotBitmap(), bitmapRect.left, bitmapRect.top, width, height);
            } catch (IllegalArgumentException e) {
                Logger.error("MagicTextController", e.getMessage());
            }
            return bitmap;
        }
        return null;
    }

    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }

    /**
     * Caches the answer in the shared globalEnabled. The answer is false unless the capability
     * property is true and context is non-null; otherwise a provider is asked, and a null bundle,
     * a missing key or IllegalArgumentException gives false.
     */
    public static boolean queryGlobalAbility(Context context) {
        if (SystemPropertiesEx.getBoolean("msc.honorlens.magictext_capability", false) && context != null) {
            try {
                BaseBundle bundle = context.getContentResolver().call(Uri.parse("content://com.hihonor.lens.provider.MagicTextContentProvider"), "inquireMagicTextEnableSwitchState", "", null);
                if (bundle != null) {
                    globalEnabled = bundle.getBoolean("magic_text_global_ability_enabled", false);
                } else {
                    globalEnabled = false;
                }
                return globalEnabled;
            } catch (IllegalArgumentException e) {
                globalEnabled = false;
                Logger.error("MagicTextController", e.getMessage());
                return false;
            }
        }
        globalEnabled = false;
        return false;
    }

    /**
     * Resets only the label and the flag, and does nothing without a capsule button; the engine is
     * not told.
     */
    private void selectAll() {
        CapsuleButton button = this.capsuleButton;
        if (button != null) {
            button.setLabel(R.string.magictext_select_all);
            this.textSelectedAll = false;
        }
    }

    /**
     * Resetting globalEnabled means queryGlobalAbility must run again before the next bind; only
     * the controller bound last resets it. shutdown still lets a queued startSession run, and that
     * task finds the engine null.
     */
    public final void release() {
        // Clearing these fields makes later null-checking calls such as showResult and setModeId
        // do nothing.
        this.magicTextIcon = null;
        this.active = false;
        this.processing = false;
        this.capsuleButton = null;
        this.buttonLayout = null;
        this.recognizedText = null;
        this.resultAcceptor = null;
        this.timeConsumer = null;
        this.textAcceptor = null;
        this.sessionId = null;
        if (this.engine != null) {
            this.engine.release();
            this.engine = null;
        }
        if (boundController == this) {
            boundController = null;
            globalEnabled = false;
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    public final boolean isProcessing() {
        return this.processing;
    }

    /**
     * Returns false while there is no engine.
     */
    public final boolean dispatchTouch(MotionEvent motionEvent) {
        if (this.engine == null) {
            return false;
        }
        if (this.active) {
            // The caller's event is moved in place from crop-view to parent coordinates: x 20 with
            // cropView left 100 becomes 120.
            motionEvent.setLocation(motionEvent.getX() + this.cropView.getLeft(), motionEvent.getY() + this.cropView.getTop());
        }
        this.engine.dispatchTouchEvent(this.sessionId, motionEvent);
        boolean handled = this.engine.onTouchEvent(this.sessionId, motionEvent);
        // While active, every touch is reported handled, whatever the engine answered.
        if (handled || this.active) {
            return true;
        }
        return false;
    }

    public final void bind(Activity activity, View view) {
        // Each bind creates a new executor for this instance. initEngine is queued first so that
        // later startSession tasks find the engine.
        boundController = this;
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new ControllerTask(this, activity, 0));
        // Looked up whether or not the feature is enabled, so setActive(false) and selectAll can
        // reach these views later.
        this.buttonLayout = activity.findViewById(R.id.magictext_button_layout);
        this.capsuleButton = activity.findViewById(R.id.editor_foot_bar_magictext_textview_land);
        this.magicTextIcon = activity.findViewById(R.id.magicicon);
        // When this is false no listeners are attached and neither control reacts, though the
        // engine is still created.
        if (globalEnabled) {
            this.buttonLayout.setVisibility(View.INVISIBLE);
            this.capsuleButton.setVisibility(View.INVISIBLE);
            // The icon is shown only when parallel-space saving is off; the controls stay hidden
            // until showResult shows them.
            if (!ParallelSpaceManager.getInstance().isSaveEnabled()) {
                this.magicTextIcon.setVisibility(View.VISIBLE);
            }
            view.requestLayout();
            this.magicTextIcon.setOnClickListener(new IconClickListener(this));
            this.magicTextIcon.setOnActiveChangedListener(new IconStateListener(this));
            this.capsuleButton.setOnClickListener(new ButtonClickListener(this));
        } else {
            Logger.error("MagicTextController", "MagicTextSwitchOn false");
        }
        // Created in both cases; startSession and showResult register them with the engine.
        this.resultAcceptor = new ResultAcceptor(this);
        this.timeConsumer = new TimeJsonConsumer(this);
        this.textAcceptor = new TextAcceptor(this);
    }

    /**
     * Repeating the current id does nothing. Switching to any mode but share while active and idle
     * dismisses the session, resets the label, and clears and toggles the icon.
     */
    public final void setModeId(int modeId) {
        if (this.modeId == modeId) {
            return;
        }
        this.modeId = modeId;
        if (modeId != R.id.id_hot_area_share && !this.processing && this.magicTextIcon != null && this.active) {
            if (this.engine != null) {
                this.engine.dismiss(this.sessionId);
            }
            selectAll();
            this.magicTextIcon.setRecognized(false);
            this.magicTextIcon.toggle();
        }
    }

    public final void setCropSession(CropSession cropSession) {
        this.cropSession = cropSession;
    }

    public final void setCropView(CropView cropView) {
        this.cropView = cropView;
    }

    /**
     * Maps four crop modes to hot-area ids and writes modeId directly, so no session is dismissed;
     * an unsupported mode is logged and leaves modeId unchanged.
     */
    public final void setCropMode(CropMode cropMode) {
        int id;
        if (cropMode == CropMode.FREE) {
            id = R.id.id_hot_area_normal;
        } else if (cropMode == CropMode.REGULAR) {
            id = R.id.id_hot_area_square;
        } else if (cropMode == CropMode.CIRCLE) {
            id = R.id.id_hot_area_circular;
        } else if (cropMode == CropMode.CORDIFORM) {
            id = R.id.id_hot_area_heart;
        } else {
            Logger.error("MagicTextController", "setCurentModeId : not support modeid");
            return;
        }
        this.modeId = id;
    }
}
