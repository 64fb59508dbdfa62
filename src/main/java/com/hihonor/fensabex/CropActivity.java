/*
 * Shows a screenshot handed over in the launching intent and lets the user cut a free-form,
 * rectangular, oval or heart-shaped region from it, then save, edit or share that region. onCreate
 * reads the intent extras and fits the screenshot into mBackgroundRect for the current rotation.
 * It then pushes the bitmap and draw size into the static FensaBexModel and seeds the CropView
 * with the closed gesture path and its scaled bounds. Bottom hot areas and toolbar items lead
 * through handleHotArea and onOptionsItemSelected to a mode change or to startSaveTask, which
 * receives the crop rectangle converted from draw-area to bitmap pixels. onDestroy drops the
 * model's bitmap once the shared screen count returns to zero.
 */
package com.hihonor.fensabex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hihonor.android.displayengine.DisplayEngineInterface;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.ExtDisplaySizeUtilEx;
import com.hihonor.android.view.HwDisplayRegionEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ImageView;
import fensabex.FensaBexModel.CropMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import util.ActivityFinisher;
import common.FeedbackHelper;
import util.Logger;
import ui.compat.ColorFilterUtils;
import ui.compat.ViewStyleHelper;
import magictext.MagicTextController;
import fensabex.DebugPathReader;
import fensabex.DecisionDispatcher;
import fensabex.PathHelper;
import fensabex.SmartCompatUtils;
import fensabex.FensaBexModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CropActivity extends Activity {

    /**
     * Icons of the bottom bar; updateShapeButtons swaps the four shape icons between selected and
     * unselected drawables, and the share icon is only dimmed in OOBE mode.
     */
    private ImageView mNormalShapeView, mSquareShapeView, mCircularShapeView, mHeartShapeView,
            mShareShapeView;

    /**
     * Labels under the icons; updateShapeButtons recolours the four shape labels, and the share
     * label gets half alpha in OOBE mode.
     */
    private HwTextView mNormalText, mSquareText, mCircularText, mHeartText, mShareText;

    /**
     * Touch targets around each icon and label; their view ids are the mode values that
     * handleHotArea switches on, and all five share mClickListener and mTouchListener.
     */
    private View mNormalHotArea, mSquareHotArea, mCircularHotArea, mHeartHotArea, mShareHotArea;

    private View mCropActivityLayout;

    /**
     * Content root of the window, found near the end of onCreate so a global layout listener can
     * be attached to it.
     */
    ViewGroup mContentView = null;

    /**
     * Passed to CropSession together with the crop view.
     */
    private ImageView mDragListenerView;

    /**
     * Set only by acceptClicked; finish() reads it to choose the shrinking exit animation instead
     * of the plain fade.
     */
    private boolean mAccepted = false;

    /**
     * Screenshot taken from the intent, possibly replaced by its colour-transformed copy; this
     * activity recycles it in onDestroy unless the destroy is part of a configuration change.
     */
    private Bitmap mScreenshotBitmap = null;

    /**
     * Serves as the default rotation angle read from preferences and as the argument given to
     * DelayedRunnable in onResume.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Read once, in the static initializer, from a system property; when true, onResume starts a
     * ScreenRecordingSoundTask on each resume.
     */
    private static final boolean SOUND_RECORDING_ENABLED;

    private View mDecorView = null;

    private ViewStyleHelper mStyleHelper = null;

    /**
     * The view that draws the screenshot and holds the crop mode, the crop rectangle and the free,
     * circle and heart paths.
     */
    private CropView mCropView;

    /**
     * Bottom tool bar; updateBottomBarHeight sets its height in portrait, and updatePadding gives
     * it the bottom corner sizes as side padding.
     */
    View mBottomBar;

    int mActionbarOffset = 0;

    int mNavOffset = 0;

    /**
     * Area, in view pixels, where the screenshot is drawn; its width and height are the scale used
     * to map crop rectangles onto bitmap pixels in toBitmapRect and refreshBackground, and it is
     * mutated in place by the init methods.
     */
    private RectF mBackgroundRect = new RectF();

    /**
     * Screen size class captured in onCreate; onConfigurationChanged compares against it to spot a
     * fold or unfold.
     */
    private int mScreenLayoutSize = 0;

    /**
     * Gesture outline in screenshot pixels; onCreate trims it, closes it with a curve and hands it
     * to the crop view as the free-form path.
     */
    private Path mGesturePath;

    /**
     * Stays null unless MagicTextController.queryGlobalAbility returns true in onCreate, so every
     * use checks for null first.
     */
    private MagicTextController mMagicTextController;

    /**
     * Both tool bar heights are read from the same bottom_tool_bar_height dimension; the bottom
     * one is subtracted from the portrait draw height.
     */
    int mToolBarHeight = 0;

    int mBottomToolBarHeight = 0;

    /**
     * The four corner sizes are the longer side of each rounded-corner rectangle reported by the
     * display region in onCreate; they stay 0 when the region does not report exactly four
     * rectangles.
     */
    private int mLeftTopCorner = 0;

    private int mRightTopCorner = 0;

    private int mRightBottomCorner = 0;

    private int mLeftBottomCorner = 0;

    /**
     * Installed as the action bar; its menu holds the save and edit items handled in
     * onOptionsItemSelected.
     */
    private HwToolbar mToolbar;

    /**
     * Package and activity of the captured screen, read from intent extras; either may stay null,
     * and the package name decides whether a colour-space transform is applied.
     */
    private String mPackageName;

    private String mActivityName;

    /**
     * Created at the end of onCreate; receives the crop view's touch and long-click events and
     * starts the drag of a saved image in onImageSaved.
     */
    private CropSession mCropSession;

    CropActivity mActivityContext = null;

    /**
     * Private "fensabex" preferences holding orientation, rotation_angle and the last crop mode
     * ordinal.
     */
    private SharedPreferences mPrefs = null;

    /**
     * Rotation sampled at the end of onCreate.
     */
    int mRotation;

    int mLayoutWidth;

    int mLayoutHeight;

    /**
     * Shared singleton; initialised with this activity and a CropMessageHandler in onCreate and
     * disconnected in onDestroy.
     */
    ParallelSpaceManager mParallelSpaceManager = null;

    /**
     * Loaded by reflection in onWindowFocusChanged only to ask whether the cover is open.
     */
    private Object mCoverManager;

    private Class<?> mCoverManagerClass;

    /**
     * One click listener and one touch listener serve all five hot areas.
     */
    private View.OnClickListener mClickListener = new CropClickListener(this);

    private View.OnTouchListener mTouchListener = new CropTouchListener(this);

    /**
     * Applies the action of a tapped hot area, where mode is the tapped view's id. Each shape id
     * sets the crop view's mode, refreshes the button highlights, announces the shape for
     * accessibility and reports the mode name; the share id starts a share instead and reports
     * button code 4. Ids outside the five do nothing but are still forwarded to the magic text
     * controller.
     */
    static void handleHotArea(CropActivity activity, int mode) {
        if (activity.mMagicTextController != null && activity.mMagicTextController.isProcessing()) {
            // If MagicText is processing, disable click.
            return;
        }

        // These names are the same labels onCreate reports for the initial mode.
        String name;
        switch (mode) {
            case R.id.id_hot_area_normal:
                name = "free";
                activity.mCropView.setCropMode(CropMode.FREE);
                activity.updateShapeButtons(CropMode.FREE);
                activity.mNormalShapeView.announceForAccessibility(activity.getResources()
                        .getString(R.string.global_screenshot_free_form));
                FeedbackHelper.reportModeChange(activity, name);
                break;

            case R.id.id_hot_area_square:
                name = "regular";
                activity.mCropView.setCropMode(CropMode.REGULAR);
                activity.updateShapeButtons(CropMode.REGULAR);
                activity.mSquareShapeView.announceForAccessibility(activity.getResources()
                        .getString(R.string.global_screenshot_rectangle));
                FeedbackHelper.reportModeChange(activity, name);
                break;

            case R.id.id_hot_area_circular:
                name = "circle";
                activity.mCropView.setCropMode(CropMode.CIRCLE);
                activity.updateShapeButtons(CropMode.CIRCLE);
                activity.mCircularShapeView.announceForAccessibility(activity.getResources()
                        .getString(R.string.global_screenshot_oval));
                FeedbackHelper.reportModeChange(activity, name);
                break;

            case R.id.id_hot_area_heart:
                name = "cordiform";
                activity.mCropView.setCropMode(CropMode.CORDIFORM);
                activity.updateShapeButtons(CropMode.CORDIFORM);
                activity.mHeartShapeView.announceForAccessibility(activity.getResources()
                        .getString(R.string.global_screenshot_heart));
                FeedbackHelper.reportModeChange(activity, name);
                break;

            // Sharing leaves the crop mode as it is; shareClicked itself returns early in OOBE
            // mode.
            case R.id.id_hot_area_share:
                activity.shareClicked(null);
                if (activity.mShareShapeView != null) {
                    activity.mShareShapeView.announceForAccessibility(activity.getResources()
                            .getString(R.string.button_cropview_share));
                }
                FeedbackHelper.reportButtonClick(activity, 4);
                break;

            default:
                break;
        }

        // The controller receives the raw view id, including the share id, not a CropMode.
        if (activity.mMagicTextController != null) {
            activity.mMagicTextController.setModeId(mode);
        }
    }

    /**
     * Shows the pressed drawable while press is true and clears the background otherwise; in OOBE
     * mode the share area never shows it, matching shareClicked doing nothing there.
     */
    static void setPressedBackground(CropActivity activity, View v, boolean press) {
        if (v != null) {

            if (press && !(DisplayHelper.isOobeMode(activity)
                    && v.getId() == R.id.id_hot_area_share)) {
                v.setBackground(activity.getResources().getDrawable(
                        R.drawable.bottom_hot_area_pressed));
            } else {
                v.setBackground(null);
            }
        }
    }

    /**
     * Hides status and navigation bars with sticky immersion, so a swipe shows them briefly and
     * they hide again; mDecorView must already be set, which onCreate does just before calling
     * this.
     */
    static void hideSystemUi(CropActivity activity) {
        final int uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        activity.mDecorView.setSystemUiVisibility(uiFlag);
    }

    /**
     * Only acts in portrait; in 90 or 270 rotation it returns without resizing or refreshing,
     * since the landscape draw size does not use this height.
     */
    static void updateBottomBarHeight(CropActivity activity) {
        int rotation = DisplayHelper.getRotation(activity);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return;
        }

        // The height is only applied when the bar sits in a RelativeLayout, the only parameter
        // type cast here.
        ViewGroup.LayoutParams params = activity.mBottomBar.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
            relativeLayoutParams.height = activity.mBottomToolBarHeight;
            activity.mBottomBar.setLayoutParams(relativeLayoutParams);
        }
        // Redraws because the portrait draw height subtracts mBottomToolBarHeight.
        activity.refreshBackground();
    }

    /**
     * Returns the rounded-corner size to reserve at a corner, and 0 in portrait. Left corners
     * count unless the rotation is 90 on a notch screen; right corners count only with the
     * navigation bar at the bottom and unless the rotation is 270 on a notch screen. For example,
     * at rotation 270 on a notch screen with a bottom bar, LEFT_TOP gives mLeftTopCorner while
     * RIGHT_TOP gives 0.
     */
    private int getCornerInset(CornerType type) {
        int rotation = DisplayHelper.getRotation(this);
        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
            return 0;
        }

        boolean isSpecialScreen = DisplayHelper.hasNotchSize();
        boolean hasSideBar = !DisplayHelper.isNavigationBarInBottom(this);
        int insetValue = 0;
        switch (type) {
            case LEFT_TOP:
                if (rotation != Surface.ROTATION_90 || !isSpecialScreen) {
                    insetValue = mLeftTopCorner;
                }
                break;

            case RIGHT_TOP:
                if (!hasSideBar && (rotation != Surface.ROTATION_270 || !isSpecialScreen)) {
                    insetValue = mRightTopCorner;
                }
                break;

            case LEFT_BOTTOM:
                if (rotation != Surface.ROTATION_90 || !isSpecialScreen) {
                    insetValue = mLeftBottomCorner;
                }
                break;

            case RIGHT_BOTTOM:
                if (!hasSideBar && (rotation != Surface.ROTATION_270 || !isSpecialScreen)) {
                    insetValue = mRightBottomCorner;
                }
                break;

            default:
                break;
        }

        return insetValue;
    }

    /**
     * Rotation 0 and 180 use the portrait fit; any other rotation uses the landscape fit.
     */
    private void initBackgroundDrawRect(Bitmap backgroundImage) {
        int rotation = DisplayHelper.getRotation(this);
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            initBackgroundImageDrawRectForPortrait(backgroundImage);
        } else {
            initBackgroundImageDrawRectForLandscape(backgroundImage);
        }
    }

    /**
     * Fits the screenshot by height: the bitmap height minus the action bar, top and bottom
     * padding, bottom tool bar, magic text margin, notch and a hidden side navigation bar becomes
     * the draw height, and the width follows the aspect ratio. Example: a 1080x2340 bitmap with
     * 540 px subtracted gives height 1800 and width 1800*1080/2340 = 830.8, so left = (1080 -
     * 830.8) / 2 = 124.6 on a 1080 px wide display.
     */
    private void initBackgroundImageDrawRectForPortrait(Bitmap backgroundImage) {
        if (backgroundImage == null) {
            return;
        }
        if (backgroundImage.isRecycled()) {
            Logger.info("CropActivity", "initBackgroundImageDrawRectForPortrait : backgroundImage is recycled");
            return;
        }
        float screenHeight = backgroundImage.getHeight()
                - getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_top)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_bottom)
                - mBottomToolBarHeight;
        if (MagicTextController.isGlobalEnabled()) {
            screenHeight -= getResources().getDimensionPixelOffset(
                    R.dimen.magictext_control_margin_icon_land_margin);
        }
        int rotation = DisplayHelper.getRotation(this);
        // A cutout in portrait costs one status bar height, both off the draw height and onto the
        // top offset below.
        int notchHeight = 0;
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && DisplayHelper.hasDisplayCutout(this)) {
            notchHeight = DisplayHelper.getStatusBarHeight(this);
        }
        screenHeight = screenHeight - notchHeight;
        // Avoid the drawable being covered by the sidebar
        if (DisplayHelper.isNavbarHidden(this) && !DisplayHelper.isNavigationBarInBottom(this)) {
            screenHeight = screenHeight - DisplayHelper.getNavigationBarHeight(this);
        }
        // Guards the division by the bitmap height just below.
        if (backgroundImage.getHeight() <= 0) {
            return;
        }

        float screenWidth = screenHeight * backgroundImage.getWidth() / backgroundImage.getHeight();
        Point realSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(realSize);
        // Centred horizontally on the full display width, including areas covered by system bars.
        mBackgroundRect.left = (realSize.x - screenWidth) * 0.5f;
        mBackgroundRect.top = getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height)
                + getResources().getDimensionPixelOffset(R.dimen.background_padding_top)
                + notchHeight;
        mBackgroundRect.right = mBackgroundRect.left + screenWidth;
        mBackgroundRect.bottom = mBackgroundRect.top + screenHeight;
    }

    /**
     * Fits the screenshot into a landscape box and centres it. The box width is the bitmap width
     * minus the side navigation bar, notch, top corner insets, land tool bar and side paddings;
     * the box height is the window height minus safe insets, action bar, paddings and the magic
     * text margin. The scaled image then fills whichever box dimension limits it and is centred
     * along the other.
     */
    private void initBackgroundImageDrawRectForLandscape(Bitmap backgroundImage) {
        if (backgroundImage == null) {
            return;
        }
        if (backgroundImage.getWidth() == 0 || backgroundImage.getHeight() == 0) {
            return;
        }
        if (backgroundImage.isRecycled()) {
            Logger.info("CropActivity", "initBackgroundImageDrawRectForLandscape : backgroundImage is recycled");
            return;
        }
        // The side bar width only counts while the navigation bar is at the side and visible.
        boolean hasSidebar = !DisplayHelper.isNavigationBarInBottom(this) && !DisplayHelper.isNavbarHidden(this);
        int sidebarWidth = 0;
        if (hasSidebar) {
            sidebarWidth = DisplayHelper.getNavigationBarHeight(this);
        }
        int notchHeight = DisplayHelper.hasDisplayCutout(this) ? DisplayHelper.getStatusBarHeight(this) : 0;
        Point screenSize = new Point();
        Point realSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        display.getRealSize(realSize);

        Rect displaySafeInsets = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
        float imageWidth = backgroundImage.getWidth();
        float imageHeight = backgroundImage.getHeight();
        float maxDrawableWidth = imageWidth - sidebarWidth - notchHeight - getCornerInset(CornerType.LEFT_TOP)
                - getCornerInset(CornerType.RIGHT_TOP)
                - getResources().getDimensionPixelOffset(R.dimen.land_toolbar_width)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_left)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_right);
        float maxDrawableHeight = screenSize.y - displaySafeInsets.left - displaySafeInsets.right
                - getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_top)
                - getResources().getDimensionPixelOffset(R.dimen.background_padding_bottom);
        if (MagicTextController.isGlobalEnabled()) {
            maxDrawableHeight -= getResources().getDimensionPixelOffset(
                    R.dimen.magictext_control_margin_icon_land_margin);
        }
        // A box or image with no positive size leaves mBackgroundRect as it was.
        if (maxDrawableHeight <= 0 || maxDrawableWidth <= 0 || imageHeight <= 0 || imageWidth <= 0) {
            return;
        }

        // Box relatively taller than the image means width limits. Example: box 1800 wide by 900
        // high against a 2340x1080 image gives 0.5 > 0.46, so the height shrinks to 1080*1800/2340
        // = 830.8.
        if ((maxDrawableHeight / maxDrawableWidth) > (imageHeight / imageWidth)) {
            maxDrawableHeight = imageHeight * maxDrawableWidth / imageWidth;
            mBackgroundRect.left = getResources().getDimensionPixelOffset(R.dimen.background_padding_left)
                    + notchHeight;
            // Equals the action bar height plus half the space left under it, which centres the
            // image in the band below the action bar.
            mBackgroundRect.top = (getResources().getDimensionPixelOffset(
                    R.dimen.top_action_bar_height) + screenSize.y - maxDrawableHeight) * 0.5f;
        } else {
            maxDrawableWidth = imageWidth * maxDrawableHeight / imageHeight;
            // Equals notchHeight plus half the free width between the notch and the tool bar and
            // side bar, which centres the image horizontally in that span.
            mBackgroundRect.left = (realSize.x - sidebarWidth + notchHeight
                    - getResources().getDimensionPixelOffset(R.dimen.land_toolbar_width)
                    - maxDrawableWidth) * 0.5f;
            mBackgroundRect.top = getResources().getDimensionPixelOffset(R.dimen.top_action_bar_height)
                    + getResources().getDimensionPixelOffset(R.dimen.background_padding_top);
        }
        mBackgroundRect.right = mBackgroundRect.left + maxDrawableWidth;
        mBackgroundRect.bottom = mBackgroundRect.top + maxDrawableHeight;
    }

    /**
     * Validates the launching intent and loads the screenshot, source package and activity names,
     * and the gesture path. It returns false when the intent is null, lacks the bitmap or gesture
     * extra, or carries a null or recycled bitmap, and true otherwise even if the path could not
     * be read. Each extra is read inside its own try so a bad parcel in an optional extra is only
     * logged.
     */
    private boolean initIntentData() {
        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            Logger.error("CropActivity", "launchIntent is null");
            return false;
        }
        boolean isValidIntent = false;
        try {
            if (launchIntent.hasExtra("com.qeexo.syswideactions.screenshot.bitmap")
                    && launchIntent.hasExtra("com.qeexo.syswideactions.gesture")) {
                isValidIntent = true;
            }
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity", "initIntentData, isIntentValid catch BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity", "initIntentData, isIntentValid catch " + ex.getClass());
        }
        if (!isValidIntent) {
            Logger.error("CropActivity", " fensaBex launched without proper intents, finishing!");
            return false;
        }
        // Releases a bitmap held from an earlier call before the field is overwritten.
        if (mScreenshotBitmap != null) {
            mScreenshotBitmap.recycle();
        }

        Bitmap snapshot = null;
        try {
            snapshot = launchIntent.getParcelableExtra("com.qeexo.syswideactions.screenshot.bitmap");
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity", "getScreenshot catch BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity", "getScreenshot catch " + ex.getClass());
        }
        if (snapshot != null && !snapshot.isRecycled()) {
            Logger.info("CropActivity",
                    "get the screenshot bitmap success, width:" + snapshot.getWidth()
                            + " height:" + snapshot.getHeight());
        }
        // The field is assigned before the validity check, so on failure it holds the null or
        // recycled bitmap.
        mScreenshotBitmap = snapshot;
        if (snapshot == null || snapshot.isRecycled()) {
            Logger.error("CropActivity",
                    "get the screenshot error ,screenshot is null or recycled, finishing...");
            return false;
        }

        try {
            mPackageName =
                    launchIntent.getStringExtra("com.qeexo.syswideactions.screenshot.packagename");
            // Applied only when present, so an absent extra leaves the manager's save setting
            // unchanged.
            if (launchIntent.hasExtra("IsSaveToPS")) {
                boolean isSaveToPs =
                        launchIntent.getBooleanExtra("IsSaveToPS", false);
                ParallelSpaceManager.getInstance().setSaveEnabled(isSaveToPs);
            }
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity",
                    "initIntentData, get PACKAGENAME_EXTRA catch BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity",
                    "initIntentData, get PACKAGENAME_EXTRA catch " + ex.getClass());
        }
        Logger.info("CropActivity", "current package name is: " + mPackageName);
        try {
            mActivityName = launchIntent.getStringExtra(
                    "com.qeexo.syswideactions.screenshot.activityname");
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity",
                    "initIntentData, get ACTIVITYNAME_EXTRA catch BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity",
                    "initIntentData, get ACTIVITYNAME_EXTRA catch " + ex.getClass());
        }
        Logger.info("CropActivity", "current activity name is: " + mActivityName);

        Path path = null;
        try {
            // A debug path file takes precedence over the gesture, although the gesture extra is
            // still required by the check above.
            if (launchIntent.hasExtra("com.hihonor.fensabex.debug_path")) {
                String debugPathFile = launchIntent.getStringExtra("com.hihonor.fensabex.debug_path");
                path = DebugPathReader.readDebugPath(debugPathFile);
            } else {
                Gesture gesture = null;
                Object gestureObject = launchIntent.getParcelableExtra("com.qeexo.syswideactions.gesture");
                // The instanceof test keeps a different parcelable under this key from being cast;
                // the path then stays null.
                if (gestureObject instanceof Gesture) {
                    gesture = (Gesture) gestureObject;
                }
                if (gesture != null) {
                    path = gesture.toPath();
                }
            }
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity", "getGesturePath catch BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity", "getGesturePath catch " + ex.getClass());
        }

        mGesturePath = path;
        return true;
    }

    /**
     * True when the package name is non-empty and contains the gallery package name from
     * SmartCompatUtils as a substring.
     */
    private boolean needTransformColorSpaces(String packageName) {
        String transformPackage = SmartCompatUtils.getGalleryPackageName(this);
        if (!TextUtils.isEmpty(packageName) && packageName.contains(transformPackage)) {
            Logger.info("CropActivity", " current image needs transform color spaces, packageName:" + packageName);
            return true;
        }
        return false;
    }

    // Returns the input when the display engine cannot transform it, otherwise the transformed copy.
    private Bitmap transformColorSpace(Bitmap inBitmap) {
        if (inBitmap == null) {
            Logger.error("CropActivity", " transformColorSpace inBitmap invalid.");
            return inBitmap;
        }
        // Starting from the input means that any failure before the copy, such as copy throwing
        // IllegalArgumentException, returns the untouched input.
        Bitmap outBitmap = inBitmap;
        try {
            DisplayEngineInterface displayEngine = new DisplayEngineInterface();
            // The engine is first asked for its command list, which must be a List containing
            // "transformColorspace".
            Object supportedCmds = displayEngine.imageProcess("getSupportCmd", new HashMap<>());
            if (supportedCmds == null) {
                Logger.error("CropActivity", "  transformColorSpace supportedCmd null invalid.");
                return inBitmap;
            }
            if (!(supportedCmds instanceof List)) {
                Logger.error("CropActivity", "  transformColorSpace supportedCmd get failed invalid.");
                return inBitmap;
            }
            boolean isSupported = ((List) supportedCmds).contains("transformColorspace");
            if (!isSupported) {
                Logger.error("CropActivity", " transformColorSpace transformColorspace isSupported:" + isSupported);
                return inBitmap;
            }
            // A mutable ARGB_8888 copy is made and the same object is passed as both input and
            // output, so the engine works in place; the input is recycled at once, which is why
            // onCreate stores the returned bitmap back into mScreenshotBitmap.
            outBitmap = inBitmap.copy(Bitmap.Config.ARGB_8888, true);
            inBitmap.recycle();
            HashMap params = new HashMap<>();
            params.put("inBitmap", outBitmap);
            params.put("outBitmap", outBitmap);
            displayEngine.imageProcess("transformColorspace", params);
        } catch (ClassCastException ex) {
            Logger.error("CropActivity", "supportedCmds Cast failed.");
        } catch (UnsupportedOperationException ex) {
            Logger.error("CropActivity", "display engine throws UnsupportedOperationException");
        } catch (IllegalArgumentException ex) {
            Logger.error("CropActivity", "inBitmap.copy throws IllegalArgumentException");
        } catch (Exception ex) {
            Logger.error("CropActivity", "display engine process failed.");
        }
        return outBitmap;
    }

    /**
     * Recomputes the draw area for the current layout, re-seeds FensaBexModel with the same bitmap
     * and the new draw size, reloads the crop view and rescales the existing crop rectangle to the
     * new area. Example: old width 800, new width 1000 and crop left 200 give a new left of
     * 1000*200/800 = 250.
     */
    final void refreshBackground() {
        if (mBackgroundRect == null || mCropView == null || mScreenshotBitmap == null) {
            return;
        }

        // Copied first because initBackgroundDrawRect overwrites mBackgroundRect in place.
        RectF oldRect = new RectF(mBackgroundRect);
        Rect cropRect = mCropView.getCropRect();
        initBackgroundDrawRect(mScreenshotBitmap);
        FensaBexModel.initialize(this);
        FensaBexModel.setScreenshotBitmap(mScreenshotBitmap);
        FensaBexModel.setDrawWidth((int) mBackgroundRect.width());
        FensaBexModel.setDrawHeight((int) mBackgroundRect.height());
        mCropView.reloadBitmap();
        // An empty old area, as before the first fit, skips the rescale and so avoids dividing by
        // zero.
        if (cropRect != null && oldRect.width() > 0 && oldRect.height() > 0) {
            int newLeft = (int) (mBackgroundRect.width() * cropRect.left / oldRect.width());
            int newRight = (int) (mBackgroundRect.width() * cropRect.right / oldRect.width());
            int newTop = (int) (mBackgroundRect.height() * cropRect.top / oldRect.height());
            int newBottom = (int) (mBackgroundRect.height() * cropRect.bottom / oldRect.height());
            mCropView.setCropRect(new Rect(newLeft, newTop, newRight, newBottom), false);
        }
        updatePadding();
    }

    /**
     * Adds padding for the cutout and rounded corners, only on displays with a cutout. In portrait
     * the top gets the status bar height and the bottom bar gets the bottom corner sizes. At 90
     * the left gets the status bar height unless hasNotchStatus is true and the right gets
     * mRightTopCorner unless a left side bar is present; at 270 the left gets mLeftTopCorner and
     * the right gets the status bar height under the conditions below.
     */
    private void updatePadding() {
        if (!DisplayHelper.hasDisplayCutout(this)) return;

        View view = mCropActivityLayout;
        // Zeroing first makes each call start fresh, so sides that the chosen branch does not set
        // end up 0 rather than keeping an earlier rotation's value.
        view.setPadding(0, 0, 0, 0);
        int notchHeight = DisplayHelper.getStatusBarHeight(this);
        int rotation = DisplayHelper.getRotation(this);
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            //add top padding
            view.setPadding(view.getPaddingStart(), notchHeight, view.getPaddingRight(),
                    mToolbar.getPaddingBottom());
            mBottomBar.setPadding(mLeftBottomCorner, mBottomBar.getPaddingTop(),
                    mRightBottomCorner, mBottomBar.getPaddingBottom());
            return;
        }
        int paddingLeft = 0;
        int paddingRight = 0;
        boolean isSideBar = !DisplayHelper.isNavigationBarInBottom(this);
        boolean isRightSideBar = DisplayHelper.isRightSideNavigation(this);

        if (rotation == Surface.ROTATION_90) {
            if (!DisplayHelper.hasNotchStatus(this)) {
                paddingLeft = notchHeight;
            }
            if (!isSideBar || isRightSideBar) {
                paddingRight = mRightTopCorner;
            }

            view.setPadding(paddingLeft, view.getPaddingTop(),
                    paddingRight, view.getPaddingBottom());
        }
        if (rotation == Surface.ROTATION_270) {
            if (!DisplayHelper.hasNotchStatus(this)
                    && (!isSideBar || isRightSideBar || DisplayHelper.isFoldScreenMode())) {
                paddingRight = notchHeight;
            }
            view.setPadding(mLeftTopCorner, view.getPaddingTop(),
                    paddingRight, view.getPaddingBottom());
        }
    }

    /**
     * Resets all four shape buttons to unselected, then highlights the one matching mode; the
     * share button is never touched, and an unmatched mode logs and leaves every shape unselected.
     */
    final void updateShapeButtons(CropMode mode) {
        this.mNormalShapeView.setBackground(this.getResources().getDrawable(
                R.drawable.icsvg_hnscreenshot_free_graphics_unselected));
        this.mNormalText.setTextColor(
                this.getResources().getColor(R.color.magic_toolbar_text_dark));
        this.mSquareShapeView.setBackground(this.getResources().getDrawable(
                R.drawable.icsvg_hnscreenshot_square_unselected));
        this.mSquareText.setTextColor(this.getResources().getColor(
                R.color.magic_toolbar_text_dark));
        this.mCircularShapeView.setBackground(this.getResources().getDrawable(
                R.drawable.icsvg_hnscreenshot_circular_unselected));
        this.mCircularText.setTextColor(this.getResources().getColor(
                R.color.magic_toolbar_text_dark));
        this.mHeartShapeView.setBackground(this.getResources().getDrawable(
                R.drawable.icsvg_public_favorite_unselected));
        this.mHeartText.setTextColor(
                this.getResources().getColor(R.color.magic_toolbar_text_dark));
        if (mode == CropMode.FREE) {
            this.mNormalShapeView.setBackground(
                    this.getResources().getDrawable(R.drawable.icsvg_hnscreenshot_free_graphics_selected));
            this.mNormalText.setTextColor(this.getResources().getColor(
                    R.color.magic_toolbar_text_actived_dark));
        } else if (mode == CropMode.REGULAR) {
            this.mSquareShapeView.setBackground(this.getResources().getDrawable(
                    R.drawable.icsvg_hnscreenshot_square_selected));
            this.mSquareText.setTextColor(this.getResources().getColor(
                    R.color.magic_toolbar_text_actived_dark));
        } else if (mode == CropMode.CIRCLE) {
            this.mCircularShapeView.setBackground(this.getResources().getDrawable(
                    R.drawable.icsvg_hnscreenshot_circular_selected));
            this.mCircularText.setTextColor(this.getResources().getColor(
                    R.color.magic_toolbar_text_actived_dark));
        } else if (mode == CropMode.CORDIFORM) {
            this.mHeartShapeView.setBackground(this.getResources().getDrawable(
                    R.drawable.icsvg_public_favorite_selected));
            this.mHeartText.setTextColor(this.getResources().getColor(
                    R.color.magic_toolbar_text_actived_dark));
        } else {
            Logger.info("CropActivity", " crop mode set error, current mode:" + mode);
        }
    }

    /**
     * Saves the cropped region with save type 2. The FensaBexModel saving flag blocks a second
     * save until onResume clears it, and mAccepted switches the exit animation.
     */
    public void acceptClicked(View view) {
        if (FensaBexModel.isSaving()) {
            Logger.info("CropActivity", "can not save image, because process is doing");
            return;
        }
        FensaBexModel.setSaving(true);
        mAccepted = true;
        startSaveTask(2, toBitmapRect(mCropView.getCropRect()),
                mCropView.getCropPath());
    }

    /**
     * Starts save type 1 for editing, without the saving-flag guard; in OOBE mode the tap is
     * ignored.
     */
    public void editClicked(View view) {
        if (DisplayHelper.isOobeMode(this)) {
            Logger.info("CropActivity", "click edit in OOBE");
            return;
        }
        startSaveTask(1, toBitmapRect(mCropView.getCropRect()),
                mCropView.getCropPath());
    }

    /**
     * Exceptions from super.finish are logged rather than thrown, so the exit transition below is
     * still set.
     */
    @Override
    public final void finish() {
        try {
            super.finish();
        } catch (ActivityNotFoundException | SecurityException ex) {
            Logger.error("CropActivity",
                    "finishActivity Exception: " + ex.getClass());
        } catch (Exception ex) {
            Logger.error("CropActivity",
                    "finishActivity Exception: " + ex.getClass());
        }
        overridePendingTransition(R.anim.fade_in,
                mAccepted ? R.anim.shrink_fade_out : R.anim.fade_out);
    }

    /**
     * Finishes the activity when the screen size class changes on a foldable display; other
     * configuration changes only reach the superclass.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Logger.info("CropActivity", " onConfigurationChanged enter");
        super.onConfigurationChanged(newConfig);
        if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != mScreenLayoutSize) {
            boolean isFoldable = DisplayHelper.foldDisplay;
            Logger.info("CropActivity",
                    " onConfigurationChanged screenLayout:" + newConfig.screenLayout
                            + " mScreenLayoutSize:" + mScreenLayoutSize + " isFoldable:" + isFoldable);
            if (isFoldable) {
                ActivityFinisher.finishActivity(this);
            }
        }
    }

    /**
     * Builds the whole screen: reads corner sizes and window flags, loads the intent data or
     * finishes, fits the screenshot and seeds FensaBexModel, inflates and wires the views, closes
     * the gesture into a free-form path, derives the crop rectangle, oval and heart paths,
     * restores the last crop mode, reports, and installs the touch session and layout listeners.
     */
    @Override
    protected final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logger.info("CropActivity", "onCreate");
        Logger.info("CropActivity",
                " notch display status is " + DisplayHelper.hasNotchStatus(this));
        mActivityContext = this;
        Rect rect;
        // The region reports rounded-corner rectangles; exactly four are expected, taken in order
        // as left-top, right-top, right-bottom and left-bottom, and each corner size is the
        // rectangle's longer side, for example 120 for a 40x120 rectangle.
        HwDisplayRegionEx displayRegion = HwDisplayRegionEx.getDisplayRegion(
                getWindow().getDecorView().getRootWindowInsets());
        if (displayRegion != null) {
            List<Rect> rectList = displayRegion.getBounds(1);
            if (rectList != null && rectList.size() == 4) {
                rect = rectList.get(0);
                mLeftTopCorner = rect.width() > rect.height() ? rect.width() : rect.height();

                rect = rectList.get(1);
                mRightTopCorner = rect.width() > rect.height() ? rect.width() : rect.height();

                rect = rectList.get(2);
                mRightBottomCorner = rect.width() > rect.height() ? rect.width() : rect.height();

                rect = rectList.get(3);
                mLeftBottomCorner = rect.width() > rect.height() ? rect.width() : rect.height();
            }
        }

        // The fullscreen flags are ORed into the current visibility so flags already set stay in
        // place.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(visibility);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Short-edges mode lets the window extend into the cutout, which is why updatePadding and
        // the draw-area fits offset content by the status bar height when a cutout exists.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        if (DisplayHelper.curvedSideDisplay) {
            // The side-mode wrapper modifies lp, so it must run before setAttributes applies lp.
            WindowManagerEx.LayoutParamsEx lpEx = new WindowManagerEx.LayoutParamsEx(lp);
            lpEx.setDisplaySideMode(1);
        }
        getWindow().setAttributes(lp);
        if (getResources().getConfiguration().isScreenWideColorGamut()) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        this.mParallelSpaceManager = ParallelSpaceManager.getInstance();
        this.mParallelSpaceManager.init(this);
        CropMessageHandler handler = new CropMessageHandler(this);
        this.mParallelSpaceManager.setHandler(handler);

        boolean hasInitData = false;
        try {
            // Any exception from reading the intent counts as failure and finishes the activity
            // below.
            hasInitData = initIntentData();
        } catch (BadParcelableException ex) {
            Logger.error("CropActivity", "checkIntentAndInitData BadParcelableException.");
        } catch (Exception ex) {
            Logger.error("CropActivity", "checkIntentAndInitData Exception:" + ex.getClass());
        }
        // Counted before the early return so the decrement in onDestroy, which still runs after
        // finishing here, stays balanced.
        FensaBexModel.setScreenCount(FensaBexModel.getScreenCount() + 1);
        if (!hasInitData) {
            ActivityFinisher.finishActivity(this);
            return;
        }
        mBottomToolBarHeight = this.getResources().getDimensionPixelOffset(
                R.dimen.bottom_tool_bar_height);
        mToolBarHeight = this.getResources().getDimensionPixelOffset(
                R.dimen.bottom_tool_bar_height);
        mStyleHelper = new ViewStyleHelper();
        this.mPrefs = getSharedPreferences("fensabex", MODE_PRIVATE);
        Configuration configuration = getResources().getConfiguration();
        mScreenLayoutSize = configuration.screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        Logger.info("CropActivity", "screenLayout:" + configuration.screenLayout
                + " mScreenLayoutSize:" + mScreenLayoutSize);
        boolean landscape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The orientation flag and rotation are stored so onWindowFocusChanged can lock the screen
        // to this rotation later.
        SharedPreferences.Editor editor = mPrefs.edit();
        if (landscape) {
            editor.putBoolean("orientation", true);
        } else {
            editor.putBoolean("orientation", false);
        }
        int rotationType = DisplayHelper.getRotation(this);
        editor.putInt("rotation_angle", rotationType);
        editor.apply();
        // The colour transform must happen before the draw area is fitted and the model is seeded,
        // since both use mScreenshotBitmap.
        if (mPackageName != null) {
            if (needTransformColorSpaces(mPackageName)) {
                mScreenshotBitmap = transformColorSpace(mScreenshotBitmap);
            }
        }
        if (MagicTextController.queryGlobalAbility(this)) {
            mMagicTextController = new MagicTextController(this);
        }
        initBackgroundDrawRect(mScreenshotBitmap);

        if (mScreenshotBitmap != null && mBackgroundRect != null) {
            if (mPackageName != null) {
                FensaBexModel.setPackageName(mPackageName);
            }
            if (mActivityName != null) {
                FensaBexModel.setActivityName(mActivityName);
            }
            FensaBexModel.initialize(this);
            FensaBexModel.setScreenshotBitmap(mScreenshotBitmap);
            FensaBexModel.setDrawWidth((int) (mBackgroundRect.width()));
            FensaBexModel.setDrawHeight((int) (mBackgroundRect.height()));
        }

        setContentView(R.layout.crop_activity_main);

        mCropView = findViewById(R.id.background_image);

        mNormalHotArea = findViewById(R.id.id_hot_area_normal);

        mSquareHotArea = findViewById(R.id.id_hot_area_square);

        mCircularHotArea = findViewById(R.id.id_hot_area_circular);

        mHeartHotArea = findViewById(R.id.id_hot_area_heart);

        mShareHotArea = findViewById(R.id.id_hot_area_share);

        mNormalShapeView = findViewById(R.id.id_shape_normal_view);

        mSquareShapeView = findViewById(R.id.id_shape_square_view);

        mCircularShapeView = findViewById(R.id.id_shape_circular_view);

        mHeartShapeView = findViewById(R.id.id_shape_heart_view);

        mShareShapeView = findViewById(R.id.id_shape_share_view);

        mNormalText = findViewById(R.id.id_shape_normal_text);

        mSquareText = findViewById(R.id.id_shape_square_text);

        mCircularText = findViewById(R.id.id_shape_circular_text);

        mHeartText = findViewById(R.id.id_shape_heart_text);

        mShareText = findViewById(R.id.id_shape_share_text);

        mBottomBar = findViewById(R.id.bottom_bar);

        mCropActivityLayout = findViewById(R.id.crop_activity_layout);

        mToolbar = findViewById(R.id.ht_top_bar);
        // The up arrow is the home item, which onOptionsItemSelected turns into rejectClicked.
        this.setActionBar(mToolbar);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        mDragListenerView = findViewById(R.id.drag_listener_view);
        // In OOBE mode share is disabled, so its icon gets a colour filter and its label drops to
        // alpha 128 of 255, about half.
        if (DisplayHelper.isOobeMode(this)) {
            if (mShareShapeView != null) {
                ColorFilterUtils.applyColorFilter(mShareShapeView.getBackground());
            }
            if (mShareText != null) {
                mShareText.setTextColor(mShareText.getTextColors().withAlpha(128));
            }
        }
        updatePadding();
        if (mNormalHotArea != null) {
            mNormalHotArea.setOnClickListener(mClickListener);
            mNormalHotArea.setOnTouchListener(mTouchListener);
        }
        if (mSquareHotArea != null) {
            mSquareHotArea.setOnClickListener(mClickListener);
            mSquareHotArea.setOnTouchListener(mTouchListener);
        }
        if (mCircularHotArea != null) {
            mCircularHotArea.setOnClickListener(mClickListener);
            mCircularHotArea.setOnTouchListener(mTouchListener);
        }
        if (mHeartHotArea != null) {
            mHeartHotArea.setOnClickListener(mClickListener);
            mHeartHotArea.setOnTouchListener(mTouchListener);
        }
        if (mShareHotArea != null) {
            mShareHotArea.setOnClickListener(mClickListener);
            mShareHotArea.setOnTouchListener(mTouchListener);
        }

        // Closes the gesture with a cubic from its end back to its start, whose control points lie
        // along the end tangent and the start tangent (sampled 10 units in) at a quarter of the
        // end-to-start gap. Example: start (100,100), end (300,100) and tangents (1,0) give
        // distance 50 and controls (350,100) and (50,100).
        mGesturePath = PathHelper.trimPathLoop(mGesturePath);
        Path path = new Path(mGesturePath);
        PathMeasure pm = new PathMeasure(path, false);
        float[] startPoint = new float[2];
        float[] endPoint = new float[2];
        float[] endTan = new float[2];
        float[] adjustTan = new float[2];

        float totalLength = pm.getLength();
        pm.getPosTan(0, startPoint, null);
        pm.getPosTan(totalLength, endPoint, endTan);
        float dx = startPoint[0] - endPoint[0];
        float dy = startPoint[1] - endPoint[1];
        float distance = (float) Math.sqrt(dx * dx + dy * dy) / 4;
        pm.getPosTan(10, null, adjustTan);
        float[] startTanPoint = new float[2];
        float[] endTanPoint = new float[2];
        startTanPoint[0] = endPoint[0] + endTan[0] * distance;
        startTanPoint[1] = endPoint[1] + endTan[1] * distance;
        endTanPoint[0] = startPoint[0] - adjustTan[0] * distance;
        endTanPoint[1] = startPoint[1] - adjustTan[1] * distance;

        // moveTo begins a new contour at the gesture end, and close() ends that contour back at
        // the end point.
        path.moveTo(endPoint[0], endPoint[1]);
        path.cubicTo(startTanPoint[0], startTanPoint[1], endTanPoint[0], endTanPoint[1],
                startPoint[0], startPoint[1]);
        path.close();

        mGesturePath = path;
        // The bounds come out in screenshot pixels and are scaled below into draw-area pixels.
        // Example: a 1080 px wide bitmap drawn 830.8 px wide maps a bound of 270 to 270*830.8/1080
        // = 207.7.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The gesture was drawn on the screen the screenshot shows, which a turn may have rotated.
        Point realSize = new Point(mScreenshotBitmap.getWidth(), mScreenshotBitmap.getHeight());
        float moveX = 0f;
        if (realSize.x > 0 && realSize.y > 0) {
            int rotation = DisplayHelper.getRotation(this);

            // At rotation 90 with the notch status on, the bounds shift right by the status bar
            // height scaled the same way, e.g. 80*830.8/1080 = 61.5.
            if (DisplayHelper.hasNotchStatus(this)
                    && rotation == Surface.ROTATION_90) {
                float heightOfNotch = DisplayHelper.getStatusBarHeight(this);
                moveX = heightOfNotch * mBackgroundRect.width() / realSize.x;
            }

            bounds.left = bounds.left * mBackgroundRect.width() / realSize.x;
            bounds.left += moveX;
            bounds.right = bounds.right * mBackgroundRect.width() / realSize.x;
            bounds.right += moveX;
            bounds.top = bounds.top * mBackgroundRect.height() / realSize.y;
            bounds.bottom = bounds.bottom * mBackgroundRect.height() / realSize.y;
        }

        mCropView.setFreePath(mGesturePath);
        mCropView.setCropRect(new Rect(
                (int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom), true);

        // The oval for the circle mode is inscribed in the same scaled bounds as the crop
        // rectangle.
        Path circlePath = new Path();
        RectF circleRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        circlePath.addOval(circleRect, Path.Direction.CW);
        mCropView.setCirclePath(circlePath);

        // The heart outline is built from fixed coordinates that do not depend on the gesture
        // bounds.
        Path heartPath = new Path();
        heartPath.moveTo(254.61919f, 253.64204f);
        heartPath.cubicTo(117.17208f, 251.17088f, -10.019359f, 466.1233f, 360.54492f,
                688.9827f);
        heartPath.cubicTo(360.9512f, 688.2516f, 362.5137f, 688.2516f, 362.91995f,
                688.9827f);
        heartPath.cubicTo(745.4379f, 458.93405f, 597.5851f, 237.34258f,
                455.54565f, 254.5921f);
        heartPath.cubicTo(400.17294f, 261.3166f, 374.04233f, 292.04855f,
                361.7324f, 318.48007f);
        heartPath.cubicTo(349.42255f, 292.04855f, 323.29184f, 261.3166f,
                267.9193f, 254.5921f);
        heartPath.cubicTo(263.48053f, 254.05283f, 259.053f, 253.72191f,
                254.61919f, 253.64204f);

        heartPath.close();
        mCropView.setCordiformPath(heartPath);

        mCropView.setCropRect(new Rect((int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom), true);
        // Restores the ordinal saved in onPause, defaulting to 0, the first CropMode constant.
        int mode = mPrefs.getInt("cropmode", 0);
        CropMode cropMode = CropMode.values()[mode];
        mCropView.setCropMode(cropMode);
        updateShapeButtons(cropMode);
        if (mMagicTextController != null) {
            mMagicTextController.setCropMode(cropMode);
        }
        // Any mode other than the first three is reported as "cordiform".
        String modeName = "free";
        if (cropMode == CropMode.REGULAR) {
            modeName = "regular";
        } else if (cropMode == CropMode.FREE) {
            modeName = "free";
        } else if (cropMode == CropMode.CIRCLE) {
            modeName = "circle";
        } else {
            modeName = "cordiform";
        }

        // The package name goes into the JSON as an empty string when it is null or empty.
        try {
            JSONObject cropJson = new JSONObject();
            cropJson.put("PACKAGE_NAME",
                    TextUtils.isEmpty(mPackageName) ? "" : mPackageName);
            String reportInfo = cropJson.toString();
            FeedbackHelper.reportCropSuccess(1, this, reportInfo);
        } catch (JSONException e) {
            Logger.error("BigDataReport", "reportCropSuccess JSONException !");
        }

        FeedbackHelper.reportInitialMode(this, modeName);

        // From here on the crop view's touches and long clicks go to the session.
        mCropSession = new CropSession(mCropView, mDragListenerView, this);
        mCropView.setOnTouchListener(mCropSession);
        mCropView.setOnLongClickListener(mCropSession);
        // mDecorView must be set before hideSystemUi dereferences it.
        mDecorView = getWindow().getDecorView();
        hideSystemUi(this);
        mDecorView.setOnSystemUiVisibilityChangeListener(new CropUiVisibilityListener(this));
        if (DisplayHelper.isDarkTheme(this)) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.app_bar_background));
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black_256_alpha));
        }
        // ACTION_CLOSE_SYSTEM_DIALOGS asks open system dialogs and the notification shade to
        // close; the second argument limits delivery to receivers holding that permission, and
        // failures are only logged.
        try {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), "android.intent.action.CALL");
        } catch (IllegalStateException ex) {
            Logger.error("CropActivity",
                    "hideNotificationDrawer sendBroadcast IllegalStateException:" + ex.getClass());
        } catch (SecurityException ex) {
            Logger.error("CropActivity",
                    "hideNotificationDrawer sendBroadcast SecurityException:" + ex.getClass());
        } catch (Exception ex) {
            Logger.error("CropActivity",
                    "hideNotificationDrawer sendBroadcast Exception:" + ex.getClass());
        }
        // The model's screenshot URI is cleared here and again in onNewIntent.
        FensaBexModel.setScreenshotUri(null);

        PathHelper.addWindowFlags(this);

        mRotation = DisplayHelper.getRotation(this);

        mContentView = findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new CropLayoutListener(this));

        mBottomBar.getViewTreeObserver().addOnPreDrawListener(new CropPreDrawListener(this));

        // The magic text controller is bound last, after the crop view has its paths, rectangle
        // and mode.
        if (mMagicTextController != null) {
            mMagicTextController.setCropView(mCropView);
            mMagicTextController.bind(this, mCropActivityLayout);
        }
    }

    /**
     * In OOBE mode the edit item is disabled and its icon dimmed; a missing item or toolbar menu
     * raises a NullPointerException that is only logged.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hw_toolbar_menu, menu);
        if (DisplayHelper.isOobeMode(this)) {
            try {
                MenuItem hwToolBarEdit = mToolbar.getMenu().findItem(R.id.hw_toolbar_edit);
                Drawable drawable = hwToolBarEdit.getIcon();
                hwToolBarEdit.setEnabled(false);
                if (drawable != null) {
                    ColorFilterUtils.applyColorFilter(drawable);
                }
            } catch (NullPointerException e) {
                Logger.error("CropActivity", "set hwToolBarEdit icon alpha error.");
            }
        }
        return true;
    }

    /**
     * Undoes onCreate's count increment. The shared model bitmap is cleared when the count reaches
     * zero, and the own bitmap is recycled, unless the activity is being recreated for a
     * configuration change, in which case both are kept.
     */
    @Override
    protected final void onDestroy() {
        Logger.info("CropActivity", "onDestroy");
        super.onDestroy();
        FensaBexModel.setScreenCount(FensaBexModel.getScreenCount() - 1);
        if (FensaBexModel.getScreenCount() == 0 && !isChangingConfigurations()) {
            FensaBexModel.setScreenshotBitmap(null);
        }
        if (mStyleHelper != null) {
            mStyleHelper.reset();
        }
        if (mScreenshotBitmap != null && !isChangingConfigurations()) {
            mScreenshotBitmap.recycle();
            mScreenshotBitmap = null;
        }
        if (mMagicTextController != null) {
            mMagicTextController.release();
        }
        if (mParallelSpaceManager != null) {
            mParallelSpaceManager.disconnect();
        }
    }

    /**
     * Only clears the model's screenshot URI; the new intent's extras are not read.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FensaBexModel.setScreenshotUri(null);
    }

    /**
     * Maps toolbar items to actions and reports button codes 2 for home, 3 for save and 5 for edit
     * after the action; unknown items return true without a report.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int buttonType;
        switch (item.getItemId()) {

            case android.R.id.home: {
                buttonType = 2;
                rejectClicked(null);
                break;
            }

            case R.id.hw_toolbar_save: {
                buttonType = 3;
                acceptClicked(null);
                break;
            }
            case R.id.hw_toolbar_edit: {
                buttonType = 5;
                editClicked(null);
                break;
            }

            default:
                return true;
        }

        FeedbackHelper.reportButtonClick(this, buttonType);
        return true;
    }

    /**
     * Persists the crop mode ordinal that onCreate restores on the next launch.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("cropmode", mCropView.getCropMode().ordinal());
        editor.apply();
    }

    /**
     * On each resume dispatches an "intelliShot" decision, posts DelayedRunnable after 500 ms, and
     * clears the model's saving flag so acceptClicked works again. The share area is hidden while
     * saving to the parallel space is enabled.
     */
    @Override
    protected final void onResume() {
        Logger.info("CropActivity", "onResume");
        final ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "intelliShot");
        final DecisionDispatcher dispatcher = new DecisionDispatcher(getApplicationContext());
        dispatcher.dispatchDecision(params);
        new Handler().postDelayed(new DelayedRunnable(DEFAULT_VALUE, this), 500);
        if (SOUND_RECORDING_ENABLED) {
            new ScreenRecordingSoundTask().execute();
        }
        FensaBexModel.clearSaving();
        if (ParallelSpaceManager.getInstance().isSaveEnabled() && mShareHotArea != null) {
            Logger.info("CropActivity", "set mShareHotArea gone");
            mShareHotArea.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * On gaining focus re-applies the immersive flags and, when landscape was stored at create and
     * the cover counts as open, locks the orientation to the stored rotation. Example: a stored
     * ROTATION_270 requests reverse landscape, while ROTATION_0 or ROTATION_180 only logs.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int angle;
        if (hasFocus) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            boolean isOpen = false;
            boolean reverseLandscape = mPrefs.getBoolean("orientation", false);
            angle = mPrefs.getInt("rotation_angle", DEFAULT_VALUE);
            // With cover_type 0 the cover counts as open unless CoverManager, loaded by
            // reflection, returns false; any other value leaves isOpen false and skips the lock.
            int coverState = Settings.Global.getInt(getContentResolver(), "cover_type", 0);
            boolean coverClosed = coverState == 0;
            if (coverClosed) {
                // Treated as open unless the cover manager reports otherwise
                isOpen = true;
                String errorMessage = null;
                try {
                    mCoverManagerClass = Class.forName("android.cover.CoverManager");
                    mCoverManager = mCoverManagerClass.newInstance();
                    Method method = mCoverManagerClass.getMethod("isCoverOpen");
                    Object retValue = method.invoke(mCoverManager);
                    if (retValue instanceof Boolean) {
                        isOpen = (Boolean) retValue;
                    }
                } catch (ClassNotFoundException ex) {
                    errorMessage = "isCoverOpen : ClassNotFoundException = ";
                } catch (InstantiationException ex) {
                    errorMessage = "isCoverOpen : InstantiationException = ";
                } catch (NoSuchMethodException ex) {
                    errorMessage = "isCoverOpen : NoSuchMethodException = ";
                } catch (IllegalArgumentException ex) {
                    errorMessage = "isCoverOpen : IllegalArgumentException = ";
                } catch (IllegalAccessException ex) {
                    errorMessage = "isCoverOpen : IllegalAccessException = ";
                } catch (InvocationTargetException ex) {
                    errorMessage = "isCoverOpen : InvocationTargetException = ";
                } catch (SecurityException ex) {
                    errorMessage = "isCoverOpen : SecurityException = ";
                } catch (Exception ex) {
                    errorMessage = "isCoverOpen : Exception = " + ex.getClass();
                }
                if (errorMessage != null) {
                    Logger.error("CropActivity", errorMessage);
                }
            }

            if (reverseLandscape && isOpen) {
                if (angle == Surface.ROTATION_90) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (angle == Surface.ROTATION_270) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    Logger.info("CropActivity",
                            " Do not set screen orientation! current orientation is "
                                    + angle);
                }
            }
        }
    }

    /**
     * Maps a rectangle measured from the draw area's origin onto bitmap pixels by multiplying by
     * bitmap size over draw size. Example: bitmap width 1080 over draw width 830.8 maps left 207
     * to 269. It returns the input unchanged when anything is missing or the draw area is empty.
     */
    public final Rect toBitmapRect(Rect rect) {
        if (rect == null
                || mBackgroundRect == null
                || mScreenshotBitmap == null
                || mBackgroundRect.width() <= 0.0F
                || mBackgroundRect.height() <= 0.0F) {
            return rect;
        }

        int bitmapWidth = mScreenshotBitmap.getWidth();
        int bitmapHeight = mScreenshotBitmap.getHeight();
        Rect bitmapRect = new Rect();
        bitmapRect.left = (int) (rect.left * bitmapWidth / mBackgroundRect.width());
        bitmapRect.right = (int) (rect.right * bitmapWidth / mBackgroundRect.width());
        bitmapRect.top = (int) (rect.top * bitmapHeight / mBackgroundRect.height());
        bitmapRect.bottom = (int) (rect.bottom * bitmapHeight / mBackgroundRect.height());
        return bitmapRect;
    }

    /**
     * Closes the screen without saving.
     */
    public void rejectClicked(View view) {
        ActivityFinisher.finishActivity(this);
    }

    public final MagicTextController getMagicTextController() {
        return mMagicTextController;
    }

    /**
     * Starts save type 0 for sharing; in OOBE mode the tap is ignored.
     */
    public void shareClicked(View view) {
        if (DisplayHelper.isOobeMode(this)) {
            Logger.info("CropActivity", "click share in OOBE");
            return;
        }
        startSaveTask(0, toBitmapRect(mCropView.getCropRect()),
                mCropView.getCropPath());
    }

    /**
     * Runs FinishFensaBexTask on the given bitmap rectangle and crop path; callers pass 0 to
     * share, 1 to edit and 2 to save.
     */
    final void startSaveTask(final int saveType, final Rect bitmapRect, final Path path) {
        new FinishFensaBexTask(this, mCropView, bitmapRect, path, saveType)
                .execute();
    }

    /**
     * Passes the saved image's URI and bitmap to the crop session so the result can be dragged.
     */
    final void onImageSaved(Uri oldUri, Bitmap oldBitmap) {
        mCropSession.startDrag(oldUri, oldBitmap);
    }

    static {
        // Read once per process when the class loads; later property changes are not seen.
        SOUND_RECORDING_ENABLED = SystemPropertiesEx.
                getBoolean("msc.config.screen_recording_sound", false);
    }
}
