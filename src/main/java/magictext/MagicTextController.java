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

import java.util.concurrent.Executor;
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
    private static MagicTextController boundController;
    private ExecutorService executor;
    private static boolean globalEnabled;
    private boolean active;
    private CropActivity activity;
    private CapsuleButton capsuleButton;
    /**
     * Written by initCache on the executor thread and read on the UI thread.
     */
    private volatile MagicTextEngine cache;
    private CropView cropView;
    private CropSession shotSession;
    private boolean processing;
    private LinearLayout buttonLayout;
    private long lastClickTime;
    private TimeJsonConsumer timeConsumer;
    private int modeId;
    private MagicTextIcon magicTextIcon;
    private boolean textSelectedAll;
    private String recognizedText;
    private ResultAcceptor resultAcceptor;
    private String sessionId;
    private TextAcceptor textAcceptor;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public MagicTextController(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    public static void setActive(MagicTextController magicTextController, boolean z) {
        if (z) {
            MagicTextIcon icon = magicTextController.magicTextIcon;
            Drawable drawable = icon.getContext().getDrawable(R.drawable.ic_magictext);
            icon.setBackground(drawable);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
            // Set before queuing, so icon clicks are ignored until onRecognitionDone clears it.
            magicTextController.processing = true;
            Executor executor2 = magicTextController.executor;
            if (executor2 != null) {
                // The executor is single-threaded and bind queued initCache first, so startSession
                // runs after the engine exists.
                executor2.execute(new UiTask(0, magicTextController));
            }
        } else {
            // Deactivation hides the selection UI and dismisses the engine session; each view may
            // be absent before bind.
            CropView crop = magicTextController.cropView;
            if (crop != null) {
                crop.setGuidesVisible(false);
            }
            MagicTextIcon icon = magicTextController.magicTextIcon;
            if (icon != null) {
                icon.setRecognized(false);
                magicTextController.selectAll();
            }
            View view = magicTextController.buttonLayout;
            if (view != null) {
                view.setVisibility(4);
            }
            View view2 = magicTextController.capsuleButton;
            if (view2 != null) {
                view2.setVisibility(4);
            }
            if (magicTextController.cache != null) {
                magicTextController.cache.dismiss(magicTextController.sessionId);
            }
        }
        magicTextController.active = z;
    }

    public static void onTextChanged(MagicTextController magicTextController, String str) {
        if (TextUtils.isEmpty(str)) {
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
     * Runs on the bind executor, off the UI thread.
     */
    public static void initCache(MagicTextController magicTextController, Activity activity) {
        magicTextController.cache = new MagicTextEngine(activity);
        if (magicTextController.cache != null) {
            magicTextController.cache.init(activity);
        }
    }

    public static void onDoubleTapButton(MagicTextController magicTextController) {
        if (magicTextController.recognizedText != null && magicTextController.activity != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Clicks within 500 ms of the previous one are ignored
            int tooSoon = currentTimeMillis - magicTextController.lastClickTime >= 500 ? 0 : 1;
            // The time is updated even for ignored taps, so taps keep extending the quiet period.
            // Example: last tap at 1000, taps at 1400 and 1800 are both ignored; the next tap
            // counts only from 2300.
            magicTextController.lastClickTime = currentTimeMillis;
            if (tooSoon == 0) {
                // textSelectedAll true means everything is selected and the button offers
                // "deselect".
                if (!magicTextController.textSelectedAll) {
                    CapsuleButton button = magicTextController.capsuleButton;
                    if (button != null) {
                        button.setLabel(R.string.magictext_deselect);
                        magicTextController.textSelectedAll = true;
                    }
                } else {
                    magicTextController.selectAll();
                }
                magicTextController.cache.setSelectAll(magicTextController.sessionId, magicTextController.textSelectedAll);
            }
        }
    }

    public static void onIconClicked(MagicTextController magicTextController) {
        if (!magicTextController.processing) {
            magicTextController.magicTextIcon.toggle();
        }
    }

    /**
     * Runs on each global layout of the crop view's parent. An empty rect is skipped, so the
     * engine keeps the last non-empty one.
     */
    public static void updateCropRect(MagicTextController magicTextController) {
        Rect cropRect = magicTextController.cropView.getCropRectOnScreen();
        if (!cropRect.isEmpty()) {
            magicTextController.cache.updateCropRect(magicTextController.sessionId, cropRect, cropRect);
        }
    }

    /**
     * Runs on the UI thread. A non-empty result shows the selection UI; an empty one turns the
     * icon off and shows a toast.
     */
    public static void showResult(MagicTextController magicTextController, String str) {
        MagicTextIcon icon = magicTextController.magicTextIcon;
        if (icon != null) {
            try {
                icon.setRecognized(true);
                if (!TextUtils.isEmpty(str)) {
                    magicTextController.recognizedText = str;
                    magicTextController.cache.setTextCallback(magicTextController.textAcceptor, magicTextController.sessionId);
                    magicTextController.buttonLayout.setVisibility(0);
                    magicTextController.capsuleButton.setVisibility(0);
                    magicTextController.cropView.setGuidesVisible(true);
                } else {
                    magicTextController.magicTextIcon.toggle();
                    Context context = magicTextController.activity;
                    if (context != null) {
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext != null) {
                            Toast toast = Toast.makeText(applicationContext, applicationContext.getResources().getString(R.string.magictext_no_ocr), 0);
                            WindowManager.LayoutParams layoutParams = ToastEx.getWindowParams(toast);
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

    public static void onRecognitionDone(MagicTextController magicTextController, String str) {
        // Cleared on any result so the icon responds again. The result is shown only while the
        // activity is alive.
        magicTextController.processing = false;
        if (!magicTextController.activity.isDestroyed() && !magicTextController.activity.isFinishing()) {
            magicTextController.activity.runOnUiThread(new ControllerTask(magicTextController, str, 1));
        }
    }

    /**
     * Runs on the executor thread and does nothing unless the engine, session, crop view and
     * activity are all set.
     */
    public static void startSession(MagicTextController magicTextController) {
        // Read once: release may clear the field on the UI thread while this runs.
        MagicTextEngine cache = magicTextController.cache;
        if (cache != null && magicTextController.shotSession != null && magicTextController.cropView != null && magicTextController.activity != null) {
            ResultAcceptor accept = magicTextController.resultAcceptor;
            if (cache != null) {
                // Callbacks are registered before attach and recognize, so no result arrives
                // without a handler.
                cache.setResultCallback(accept);
            }
            TimeJsonConsumer accept2 = magicTextController.timeConsumer;
            if (cache != null) {
                cache.setTimeCallback(accept2);
            }
            magicTextController.shotSession.setCropRect(magicTextController.cropView.getCropRect());
            if (cache != null && magicTextController.cropView != null) {
                Activity activity2 = magicTextController.activity;
                if (activity2 != null) {
                    ViewGroup rootView = (ViewGroup) activity2.getWindow().getDecorView().findViewById(android.R.id.content);
                    Bitmap cropOriginBitmap = null;
                    if (magicTextController.cropView.getCropPath() != null) {
                        // Only path crops get a shaded origin bitmap; a rectangular crop passes
                        // null.
                        cropOriginBitmap = magicTextController.cropBitmap(magicTextController.cropView.getCropRect(), magicTextController.cropView.getCropPath(), true);
                    }
                    cache.setOriginBitmap(cropOriginBitmap);
                    // attach yields the session id that all later engine calls use.
                    magicTextController.sessionId = cache.attach(rootView);
                }
            }
            cache.putExtra("fensabex", magicTextController.sessionId, "channel");
            // The same timestamp is sent as the bitmapHash extra and as the recognize token, tying
            // the result to this bitmap.
            String valueOf = String.valueOf(System.currentTimeMillis());
            cache.putExtra(valueOf, magicTextController.sessionId, "bitmapHash");
            if (((View) magicTextController.cropView).getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) ((View) magicTextController.cropView).getParent();
                // Keeps the engine's crop rect in step with later layout changes.
                // One listener per controller: the previous session's is replaced.
                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(magicTextController.layoutListener);
                magicTextController.layoutListener = () -> updateCropRect(magicTextController);
                viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(magicTextController.layoutListener);
            }
            // The path may be null here, in which case cropBitmap falls back to a rectangular
            // copy.
            Bitmap cropShadeMapBitmap = magicTextController.cropBitmap(magicTextController.cropView.getCropRect(), magicTextController.cropView.getCropPath(), false);
            cache.recognize(magicTextController.sessionId, cropShadeMapBitmap, valueOf);
        }
    }

    /**
     * Maps the screen rect to bitmap coordinates. For path crops, z selects a shaded (true) or
     * filled (false) result. Returns null when the screenshot is missing or recycled, or when the
     * bounds are rejected.
     */
    private Bitmap cropBitmap(Rect rect, Path path, boolean z) {
        Rect bitmapRect = this.activity.toBitmapRect(rect);
        Bitmap screenshot = FensaBexModel.getScreenshotBitmap();
        Bitmap bitmap = null;
        if (screenshot != null && !FensaBexModel.getScreenshotBitmap().isRecycled()) {
            if (path != null) {
                RectF pathBounds = PathHelper.getPathBounds(path, this.cropView.getCropMode());
                if (!z) {
                    return BitmapHelper.cropBitmapByPathFilled(FensaBexModel.getScreenshotBitmap(), path, pathBounds, bitmapRect, 0);
                }
                return BitmapHelper.cropBitmapByPathShaded(FensaBexModel.getScreenshotBitmap(), path, pathBounds, bitmapRect);
            }
            // A zero-size rect grows one pixel up and left; for example (10,10,10,10) becomes
            // (9,9,10,10), which is 1x1.
            if (bitmapRect.isEmpty()) {
                bitmapRect.left--;
                bitmapRect.top--;
            }
            try {
                // Width and height are taken before clamping, so clamping shifts the window
                // instead of shrinking it. For example, left -3 with width 20 copies columns 0 to
                // 19.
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
     * Returns true only if the capability property is set, context is non-null, and the provider
     * reports the switch on. A null bundle or an IllegalArgumentException gives false. The result
     * is cached for bind.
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
     * Resets to "nothing selected". The flag changes only when the button exists.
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
        if (this.cache != null) {
            this.cache.release();
            this.cache = null;
        }
        if (boundController == this) {
            boundController = null;
            globalEnabled = false;
        }
        ExecutorService executorService = executor;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    public final boolean isProcessing() {
        return this.processing;
    }

    /**
     * During a session the event is shifted in place by the crop view's offset, and every touch is
     * reported as consumed.
     */
    public final boolean dispatchTouch(MotionEvent motionEvent) {
        if (this.cache == null) {
            return false;
        }
        if (this.active) {
            motionEvent.setLocation(motionEvent.getX() + ((View) this.cropView).getLeft(), motionEvent.getY() + ((View) this.cropView).getTop());
        }
        this.cache.dispatchTouchEvent(this.sessionId, motionEvent);
        boolean handled = this.cache.onTouchEvent(this.sessionId, motionEvent);
        if (handled || this.active) {
            return true;
        }
        return false;
    }

    public final void bind(Activity activity2, View view) {
        // Each bind creates a new executor for this instance. initCache is queued first so that
        // later startSession tasks find the engine.
        boundController = this;
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new ControllerTask(this, activity2, 0));
        this.buttonLayout = (LinearLayout) activity2.findViewById(R.id.magictext_button_layout);
        this.capsuleButton = (CapsuleButton) activity2.findViewById(R.id.editor_foot_bar_magictext_textview_land);
        this.magicTextIcon = (MagicTextIcon) activity2.findViewById(R.id.magicicon);
        // Listeners are wired only when the global ability is on; the acceptors below are always
        // created.
        if (globalEnabled) {
            // 4 is View.INVISIBLE and 0 is View.VISIBLE.
            this.buttonLayout.setVisibility(4);
            this.capsuleButton.setVisibility(4);
            if (!ParallelSpaceManager.getInstance().isSaveEnabled()) {
                this.magicTextIcon.setVisibility(0);
            }
            view.requestLayout();
            this.magicTextIcon.setOnClickListener(new IconClickListener(this));
            this.magicTextIcon.setOnActiveChangedListener(new IconStateListener(this));
            this.capsuleButton.setOnClickListener(new ButtonClickListener(this));
        } else {
            Logger.error("MagicTextController", "MagicTextSwitchOn false");
        }
        this.resultAcceptor = new ResultAcceptor(this);
        this.timeConsumer = new TimeJsonConsumer(this);
        this.textAcceptor = new TextAcceptor(this);
    }

    /**
     * An unchanged id is ignored. Switching to any mode other than share dismisses a finished
     * session and turns the icon off. A running recognition is left alone.
     */
    public final void setModeId(int i) {
        if (this.modeId == i) {
            return;
        }
        this.modeId = i;
        if (i != R.id.id_hot_area_share && !this.processing && this.magicTextIcon != null && this.active) {
            if (this.cache != null) {
                this.cache.dismiss(this.sessionId);
            }
            selectAll();
            this.magicTextIcon.setRecognized(false);
            this.magicTextIcon.toggle();
        }
    }

    public final void setCropSession(CropSession cropSession) {
        this.shotSession = cropSession;
    }

    public final void setCropView(CropView cropView) {
        this.cropView = cropView;
    }

    /**
     * Sets modeId without the dismiss side effects of setModeId. An unsupported mode leaves it
     * unchanged.
     */
    public final void setCropMode(CropMode cropMode) {
        int i;
        if (cropMode == CropMode.FREE) {
            i = R.id.id_hot_area_normal;
        } else if (cropMode == CropMode.REGULAR) {
            i = R.id.id_hot_area_square;
        } else if (cropMode == CropMode.CIRCLE) {
            i = R.id.id_hot_area_circular;
        } else if (cropMode == CropMode.CORDIFORM) {
            i = R.id.id_hot_area_heart;
        } else {
            Logger.error("MagicTextController", "setCurentModeId : not support modeid");
            return;
        }
        this.modeId = i;
    }
}
