/*
 * Turns touches on the crop frame into resize and move gestures, and turns a long press inside the
 * frame into a system drag of the cropped screenshot. On down, onTouch snapshots the frame and
 * records which corners or edges the touch hit. On move, it rebuilds the frame from the grabbed
 * handle or shifts it through correctRect. On up, it resets everything. A qualifying long press
 * starts the activity's save task and places imageView over the frame, and startDrag then launches
 * the drag once given the screenshot's uri. isDragging is shared with CropDragListener, which
 * clears it when the drag ends.
 */
package com.hihonor.fensabex;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hihonor.android.widget.ImageView;

import util.ActivityFinisher;
import common.FeedbackHelper;
import util.Logger;
import drag.ScreenshotShadowBuilder;
import magictext.MagicTextController;
import fensabex.BitmapHelper;
import fensabex.FensaBexModel;

import java.util.Locale;

public final class CropSession implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Touch position at down and at the latest move, taken from event.getX and getY; resetState
     * sets all four to -1.
     */
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;
    private boolean edgeTop;
    private boolean edgeBottom;
    private boolean edgeLeft;
    private boolean edgeRight;
    /**
     * Frame snapshot taken at down and re-read on long press; every move rebuilds the frame from
     * it, so each move is relative to the start of the gesture rather than cumulative.
     */
    private Rect cropBounds;
    private boolean cornerTopLeft;
    private boolean cornerTopRight;
    private boolean cornerBottomLeft;
    private boolean cornerBottomRight;
    /**
     * Distance the finger must travel on either axis before the gesture counts as moved.
     */
    private final int touchSlop;
    private final ImageView imageView;
    /**
     * True while a system drag runs; it makes down and move events be swallowed, and
     * CropDragListener clears it on drag end.
     */
    boolean isDragging;
    /**
     * Set on touch up and on failed starts, so a later startDrag discards the screenshots instead
     * of dragging; an accepted long press clears it.
     */
    private boolean dragDisabled;
    CropView cropView;
    Context context;
    /**
     * Set when a move began outside the frame and off every handle; it suppresses the release
     * haptic.
     */
    private boolean outsideTouch = false;
    /**
     * True from an accepted long press until the next down, up or cancel; moves are ignored
     * meanwhile.
     */
    private boolean longPressed;
    /**
     * Whether the finger passed touch slop during this gesture; a long press after such movement
     * is refused.
     */
    private boolean moved;
    private MagicTextController textController;

    /**
     * Links a CropActivity's text controller back to this session when one exists, and installs
     * the drag listener on the crop view's root so drags ending anywhere in the window are seen.
     */
    public CropSession(CropView cropView, ImageView imageView, Context context) {
        this.cropView = cropView;
        this.context = context;
        this.resetState();
        if (context instanceof CropActivity) {
            this.textController = ((CropActivity) context).getMagicTextController();
            if (this.textController != null) {
                this.textController.setCropSession(this);
            }
        }

        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        this.cropView.getRootView().setOnDragListener(new CropDragListener(this));
        this.imageView = imageView;
    }

    /**
     * A corner is hit when the touch lies within the handle size on both axes. For example, with
     * handle 40 and corner (100,100), touch (130,70) hits but (150,100) does not.
     */
    private boolean isNearPoint(int pointX, int pointY, int touchX, int touchY) {
        return Math.abs(pointX - touchX) <= this.cropView.getHandleSize() && Math.abs(pointY - touchY) <= this.cropView.getHandleSize();
    }

    // True when the touch lies between the edge's ends (minus the handle size) and close to the edge line.
    private boolean isOnEdge(int start, int end, int edge, int touchAlong, int touchAcross) {
        // Example: with handle 40 and the left edge at x 100 running from y 200 to 800, touch
        // (120,500) is on it, while (120,220) is not because 220 < 240.
        return start + this.cropView.getHandleSize() <= touchAlong && end - this.cropView.getHandleSize() >= touchAlong && Math.abs(edge - touchAcross) <= this.cropView.getHandleSize();
    }

    /**
     * Clears the coordinates, all hit flags and outsideTouch; moved, longPressed and dragDisabled
     * are left to the callers.
     */
    private void resetState() {
        this.downX = -1;
        this.downY = -1;
        this.moveX = -1;
        this.moveY = -1;
        this.edgeTop = false;
        this.edgeLeft = false;
        this.edgeRight = false;
        this.edgeBottom = false;
        this.cornerTopLeft = false;
        this.cornerTopRight = false;
        this.cornerBottomLeft = false;
        this.cornerBottomRight = false;
        this.outsideTouch = false;
    }

    /**
     * Shifts the frame by the finger's offset since down, keeps it inside the crop view and
     * applies it. An axis whose frame size is within 1 px of the view's size is not shifted.
     * Example: in a 1080-wide view, frame 900..1000 dragged by +150 becomes 1050..1150, then is
     * pulled back by 70 to 980..1080.
     */
    public final void correctRect(Rect rect) {
        int offsetX = this.moveX - this.downX;
        int offsetY = this.moveY - this.downY;
        if (Math.abs(rect.width() - this.cropView.getWidth()) <= 1) {
            offsetX = 0;
        }

        if (Math.abs(rect.height() - this.cropView.getHeight()) <= 1) {
            offsetY = 0;
        }

        // Works on a copy because callers pass the down snapshot; offsetting it in place would
        // make the offsets accumulate across moves.
        rect = new Rect(rect);
        rect.offset(offsetX, offsetY);
        // Only the side that crossed the bound is pushed back, so width and height are kept.
        if (rect.left < 0) {
            rect.offset(-rect.left, 0);
        } else if (rect.right > this.cropView.getWidth()) {
            rect.offset(-(rect.right - this.cropView.getWidth()), 0);
        } else {
            Logger.info("CropListener", "do not correct rect width");
        }

        if (rect.top < 0) {
            rect.offset(0, -rect.top);
        } else if (rect.bottom > this.cropView.getHeight()) {
            rect.offset(0, -(rect.bottom - this.cropView.getHeight()));
        } else {
            Logger.info("CropListener", "do not correct rect height");
        }

        this.cropView.setCropRect(rect, true);
    }

    /**
     * Replaces the snapshot used by hit tests and moves; the next down overwrites it again from
     * the crop view.
     */
    public final void setCropRect(Rect rect) {
        this.cropBounds = rect;
    }

    /**
     * Starts a global drag of the screenshot uri, with URI read permission granted to drop
     * targets. A null uri disables dragging. An already disabled drag (for example after the
     * finger was lifted, since ACTION_UP sets the flag) deletes the screenshots instead. A drag
     * already running ignores the call, and a refused start resets the flags and deletes the
     * files.
     */
    final void startDrag(Uri uri, Bitmap bitmap) {
        if (null == uri) {
            isDragging = false;
            dragDisabled = true;
            return;
        }
        if (dragDisabled) {
            isDragging = false;
            BitmapHelper.deleteScreenshots(context);
            return;
        }
        if (isDragging) {
            return;
        }
        isDragging = true;
        longPressed = false;
        // imageView supplies the drag shadow; onLongClick already sized and placed it over the
        // frame.
        imageView.setImageBitmap(bitmap);
        String[] mimeTypes = new String[1];
        mimeTypes[0] = "image/png";
        ClipData.Item item = new ClipData.Item(uri);
        ClipData clipData = new ClipData(null, mimeTypes, item);
        ScreenshotShadowBuilder screenshotShadowBuilder = new ScreenshotShadowBuilder(context, imageView);
        screenshotShadowBuilder.initShadow();
        if (imageView.startDragAndDrop(clipData, screenshotShadowBuilder, null,
                View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ)) {
            Logger.info("CropListener", "drag start, screenshot uri: " + uri);
        } else {
            isDragging = false;
            dragDisabled = true;
            BitmapHelper.deleteScreenshots(context);
        }
    }

    /**
     * Accepts only when the down point lay inside the frame, the finger stayed within slop,
     * ParallelSpaceManager does not block it, no save is running and no drag is active. It then
     * marks saving, calls startSaveTask with 3, the frame in bitmap coordinates and the crop path,
     * and lays imageView over the frame.
     */
    public final boolean onLongClick(View view) {
        boolean insideFrame = cropBounds.contains(downX, downY);
        if (insideFrame && !moved) {
            if (ParallelSpaceManager.getInstance().isSaveEnabled()) {
                ActivityFinisher.showToast(context, R.string.parallelspace_does_not_support_drag);
                return false;
            }
            if (!FensaBexModel.isSaving() && !isDragging) {
                dragDisabled = false;
                longPressed = true;
                // Keeps the parent from taking the touch stream while the press becomes a drag;
                // ACTION_UP and CropDragListener undo this.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Set before starting the task, so a second long press fails the isSaving check.
                FensaBexModel.setSaving(true);
                ((CropActivity) context).startSaveTask(3, ((CropActivity) context).toBitmapRect(cropView.getCropRect()), cropView.getCropPath());
                // Re-read after startSaveTask so the image view matches the current frame.
                cropBounds = cropView.getCropRect();
                // The cast requires imageView to sit in a ConstraintLayout.
                ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                marginLayoutParams.width = cropBounds.width();
                marginLayoutParams.height = cropBounds.height();
                // RTL uses a right margin: view 1080 wide, frame right 900 gives 180.
                boolean localeIsRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
                if (localeIsRtl) {
                    marginLayoutParams.setMargins(0, cropBounds.top, cropView.getWidth() - cropBounds.right, 0);
                } else {
                    marginLayoutParams.setMargins(cropBounds.left, cropBounds.top, 0, 0);
                }
                imageView.setLayoutParams(marginLayoutParams);
                return true;
            }
        }
        return false;
    }

    /**
     * The text controller gets the first chance at every event. Otherwise onTouch returns false,
     * except while a drag or long press swallows down or move events, so the view's own handling,
     * including long-click detection, still runs.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        if (view != null && event != null) {
            if (this.textController != null && this.textController.dispatchTouch(event)) {
                return true;
            }

            int rawX;
            int rawY;
            Rect newRect;
            int clampedX;
            int clampedY;
            int top;
            int left;
            int right;
            switch(event.getAction()) {
            // Snapshot the frame and work out which corner or edge was grabbed.
            case MotionEvent.ACTION_DOWN:
                // A new down during a drag is swallowed, so the snapshot and hit flags stay
                // unchanged.
                if (this.isDragging) {
                    return true;
                }

                moved = false;
                longPressed = false;
                this.cropBounds = this.cropView.getCropRect();
                this.downX = (int)event.getX();
                this.downY = (int)event.getY();
                this.moveX = (int)event.getX();
                this.moveY = (int)event.getY();
                // Several flags can be true at once on a small frame; the move branch picks one by
                // a fixed order.
                this.cornerTopLeft = this.isNearPoint(this.cropBounds.left, this.cropBounds.top, this.downX, this.downY);
                this.cornerTopRight = this.isNearPoint(this.cropBounds.right, this.cropBounds.top, this.downX, this.downY);
                this.cornerBottomLeft = this.isNearPoint(this.cropBounds.left, this.cropBounds.bottom, this.downX, this.downY);
                this.cornerBottomRight = this.isNearPoint(this.cropBounds.right, this.cropBounds.bottom, this.downX, this.downY);
                this.edgeLeft = this.isOnEdge(this.cropBounds.top, this.cropBounds.bottom, this.cropBounds.left, this.downY, this.downX);
                this.edgeRight = this.isOnEdge(this.cropBounds.top, this.cropBounds.bottom, this.cropBounds.right, this.downY, this.downX);
                this.edgeTop = this.isOnEdge(this.cropBounds.left, this.cropBounds.right, this.cropBounds.top, this.downX, this.downY);
                this.edgeBottom = this.isOnEdge(this.cropBounds.left, this.cropBounds.right, this.cropBounds.bottom, this.downX, this.downY);
                break;
            case MotionEvent.ACTION_UP:
                // The release haptic plays unless the gesture started outside the frame.
                if (!outsideTouch) {
                    FeedbackHelper.sendFeedback(context, HapticFeedbackConstants.VIRTUAL_KEY_RELEASE);
                }

                this.cropView.setGridVisible(false);
                this.cropView.invalidate();
                this.resetState();
                // Blocks a drag whose screenshot arrives after the finger is lifted.
                this.dragDisabled = true;
                moved = false;
                longPressed = false;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            // Resize by the grabbed corner or edge, move the frame if grabbed inside, otherwise mark
            // the touch as outside.
            case MotionEvent.ACTION_MOVE:
                // Once a long press is accepted or a drag runs, moves no longer reshape the frame.
                if (isDragging || longPressed) {
                    return true;
                }

                moveX = (int)event.getX();
                moveY = (int)event.getY();
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    moved = true;
                }

                // Clamps the touch into the view: with width 1080, x 1200 gives 1080 and x -30
                // gives 0.
                rawX = moveX > this.cropView.getWidth() ? this.cropView.getWidth() : moveX;
                rawY = moveY > this.cropView.getHeight() ? this.cropView.getHeight() : moveY;
                clampedX = rawX < 0 ? 0 : rawX;
                clampedY = rawY < 0 ? 0 : rawY;
                this.cropView.setGridVisible(true);
                top = this.cropBounds.top;
                int bottom = this.cropBounds.bottom;
                left = this.cropBounds.left;
                right = this.cropBounds.right;
                // Corners are checked before edges, and the first true flag wins; the grabbed
                // point follows the finger while the opposite sides stay at the snapshot.
                if (this.cornerTopLeft) {
                    newRect = new Rect(clampedX, clampedY, right, bottom);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.cornerTopRight) {
                    newRect = new Rect(left, clampedY, clampedX, bottom);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.cornerBottomLeft) {
                    newRect = new Rect(clampedX, top, right, clampedY);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.cornerBottomRight) {
                    newRect = new Rect(left, top, clampedX, clampedY);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.edgeTop) {
                    newRect = new Rect(left, clampedY, right, bottom);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.edgeBottom) {
                    newRect = new Rect(left, top, right, clampedY);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.edgeLeft) {
                    newRect = new Rect(clampedX, top, right, bottom);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.edgeRight) {
                    newRect = new Rect(left, top, clampedX, bottom);
                    this.cropView.setCropRect(newRect, true);
                } else if (this.cropBounds.contains(this.downX, this.downY)) {
                    this.correctRect(this.cropBounds);
                } else {
                    // Grabbed outside, so the frame is left as it is and the grid is hidden.
                    outsideTouch = true;
                    this.cropView.setGridVisible(false);
                }

                this.cropView.invalidate();
                break;
            // Clears the gesture flags but keeps the hit state until the next down.
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                longPressed = false;
            }

            return false;
        } else {
            return false;
        }
    }
}
