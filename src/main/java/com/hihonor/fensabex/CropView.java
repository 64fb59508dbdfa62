/*
 * Displays a dimmed, scaled copy of the model's screenshot and repaints the crop area with the
 * undimmed pixels. The repaint is either the plain rectangle or clipped to the free, circle or
 * cordiform path of the current mode. The constructor loads handle bitmaps and paints and calls
 * reloadBitmap, which must run again whenever the model's screenshot or draw size changes. Callers
 * supply cropRect through setCropRect and the shape paths through the path setters. animateMask
 * fades a colour over the crop area, and onDraw combines all of this with eight handles and an
 * optional thirds grid.
 */
package com.hihonor.fensabex;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.hihonor.android.widget.ImageView;

import fensabex.BitmapHelper;
import fensabex.PathHelper;
import fensabex.FensaBexModel;
import util.Logger;

public class CropView extends ImageView {
    /**
     * Set only when the context is an Activity; for any other context the constructor stops before
     * loading bitmaps, paints or cropRect.
     */
    private Activity activity;
    /**
     * When true, onDraw skips both the handles and the grid.
     */
    private boolean guidesVisible;
    /**
     * Undimmed screenshot scaled to the model's draw size; onDraw copies it into the crop area on
     * top of the dimmed image.
     */
    private Bitmap sourceBitmap;
    private boolean gridVisible;
    private int handleSize;
    /**
     * Each path is kept with the bounds PathHelper computed for it, using the crop mode current
     * when the path was set.
     */
    private Path freePath;
    private RectF freeCropRect = new RectF();
    private Path circlePath;
    private RectF circleCropRect = new RectF();
    private Path cordiformPath;
    private RectF cordiformCropRect = new RectF();
    private Bitmap handleTopLeft;
    private Bitmap handleTopRight;
    private Bitmap handleBottomLeft;
    private Bitmap handleBottomRight;
    private Bitmap handleTop;
    private Bitmap handleBottom;
    private Bitmap handleLeft;
    private Bitmap handleRight;
    /**
     * Per-edge pixel nudges added to handle positions in onDraw, chosen in reloadBitmap from
     * device type and orientation.
     */
    private Rect guideOffset = new Rect();
    private Paint handlePaint;
    private Paint borderPaint;
    private Paint gridPaint;
    private Paint maskPaint;
    private FensaBexModel.CropMode cropMode = FensaBexModel.CropMode.FREE;
    /**
     * Target state of the last animateMask call, used to ignore repeated calls with the same
     * value.
     */
    private boolean maskVisible = false;
    private ValueAnimator maskAnimator;
    /**
     * Current overlay colour for the crop area, written by the mask animator on each frame; 0 is
     * fully transparent.
     */
    private int maskColor = 0;
    /**
     * Crop area in view coordinates, normalized whenever it is set through setCropRect.
     */
    private Rect cropRect;

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!(context instanceof Activity)) {
            Logger.error("CropView", "CropView init failed with, Check whether view is in Activity Layout");
            return;
        }
        this.activity = (Activity) context;
        this.gridVisible = false;
        this.handleSize = getResources().getDimensionPixelSize(R.dimen.handle_size);
        this.cropRect = new Rect();
        this.handleTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_topleft);
        this.handleTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_topright);
        this.handleBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_bottomleft);
        this.handleBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_bottomright);
        this.handleTop = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_top);
        this.handleBottom = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_bottom);
        this.handleLeft = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_left);
        this.handleRight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_edit_crop_handle_right);
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(3.0f);
        this.borderPaint.setColor(getResources().getColor(R.color.crop_bolder_selected));
        // Copies the border paint's stroke style and colour, then thins the line to one pixel for
        // the grid.
        this.gridPaint = new Paint(this.borderPaint);
        this.gridPaint.setStrokeWidth(1.0f);
        this.handlePaint = new Paint();
        this.handlePaint.setColor(Color.BLACK);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setColor(this.maskColor);
        // Runs after activity is set, since reloadBitmap passes it to DisplayHelper.
        reloadBitmap();
    }

    public final FensaBexModel.CropMode getCropMode() {
        return this.cropMode;
    }

    /**
     * Returns the path of the current mode; any other mode, or a path mode whose path was never
     * set, yields null.
     */
    public final Path getCropPath() {
        switch (this.cropMode) {
            case CIRCLE:
                return this.circlePath;
            case CORDIFORM:
                return this.cordiformPath;
            case FREE:
                return this.freePath;
            default:
                return null;
        }
    }

    public final Rect getCropRect() {
        return this.cropRect;
    }

    public final int getHandleSize() {
        return this.handleSize;
    }

    /**
     * Works on a copy so cropRect is untouched, offset by the view's left and top within its
     * parent. Example: cropRect (10, 20, 110, 220) in a view at left 0, top 96 gives (10, 116,
     * 110, 316).
     */
    public final Rect getCropRectOnScreen() {
        Rect rect = new Rect(this.cropRect);
        rect.offset(getLeft(), getTop());
        return rect;
    }

    public final void reloadBitmap() {
        Rect rect;
        // The old bitmap is recycled first. If the model then has no screenshot or a non-positive
        // draw size, sourceBitmap still points at that recycled bitmap, and the isRecycled checks
        // below and in onDraw skip it.
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
        }
        // Both sizes must be positive, since createScaledBitmap rejects non-positive sizes.
        if (FensaBexModel.getScreenshotBitmap() != null && FensaBexModel.getDrawWidth() > 0 && FensaBexModel.getDrawHeight() > 0) {
            // Scaled to exactly the draw width and height. onDraw uses cropRect as both source and
            // destination, so these pixels are addressed in view coordinates.
            this.sourceBitmap = Bitmap.createScaledBitmap(FensaBexModel.getScreenshotBitmap(), FensaBexModel.getDrawWidth(), FensaBexModel.getDrawHeight(), false);
        }
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            Bitmap bitmap = this.sourceBitmap;
            // Copy of the bitmap covered with a translucent overlay
            if (bitmap != null) {
                // The dimmed copy becomes the ImageView image, the backdrop outside the crop area;
                // sourceBitmap itself stays undimmed.
                Bitmap dimmed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getConfig(),bitmap.hasAlpha(),bitmap.getColorSpace());
                Canvas canvas = new Canvas(dimmed);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                Paint paint = new Paint();
                paint.setColor(-1722987187);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                bitmap = dimmed;
            }
            setImageBitmap(bitmap);
            // With a dark background needed and visible, sourceBitmap is replaced by a copy over
            // opaque black, so transparent pixels inside the crop area show black. The dimmed
            // image already set is not affected.
            if (DisplayHelper.isDarkBackgroundNeeded(this.activity) && DisplayHelper.isBackgroundVisible(this.activity)) {
                Bitmap source = this.sourceBitmap;
                // Draw the bitmap on an opaque black background
                if (source != null) {
                    Paint blackPaint = new Paint();
                    blackPaint.setColor(Color.BLACK);
                    Bitmap backed = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig(),
                            source.hasAlpha(),source.getColorSpace());
                    Canvas canvas = new Canvas(backed);
                    canvas.drawRect(0.0f, 0.0f, source.getWidth(), source.getHeight(),
                            blackPaint);
                    canvas.drawBitmap(source, 0.0f, 0.0f, blackPaint);
                    source = backed;
                }
                this.sourceBitmap = source;
            }
        }
        // Offsets pull handles slightly inward. Phone portrait uses left 1, top 2, right -2,
        // bottom -1, so the top-left handle moves 1 px right and 2 px down and the bottom-right
        // one 2 px left and 1 px up. Tablet landscape shifts only right and bottom, by -1.
        if (DisplayHelper.isTabletDevice()) {
            rect = this.guideOffset;
            rect.left = 0;
            rect.right = -1;
            if (!DisplayHelper.isPortrait(activity)) {
                rect.top = 0;
                rect.bottom = -1;
            } else {
                rect.top = 1;
                rect.bottom = 0;
            }
        } else {
            rect = this.guideOffset;
            rect.left = 1;
            rect.right = -2;
            if (!DisplayHelper.isPortrait(activity)) {
                rect.top = 1;
                rect.bottom = -2;
            } else {
                rect.top = 2;
                rect.bottom = -1;
            }
        }
    }

    public final void setCropMode(FensaBexModel.CropMode cropMode) {
        this.cropMode = cropMode;
        // Passing the stored path back through its setter recomputes its bounds with the new mode,
        // because getPathBounds takes the mode. Other modes leave every path as it is.
        if (cropMode == FensaBexModel.CropMode.FREE) {
            setFreePath(this.freePath);
        } else if (cropMode == FensaBexModel.CropMode.CIRCLE) {
            setCirclePath(this.circlePath);
        } else if (cropMode == FensaBexModel.CropMode.CORDIFORM) {
            setCordiformPath(this.cordiformPath);
        } else {
            Logger.debug("CropView", "setCropMode REGULAR, do nothing");
        }
        invalidate();
    }

    public final void setFreePath(Path path) {
        this.freePath = path;
        // Bounds depend on cropMode at the time of this call; setCropMode recomputes them when the
        // mode changes later.
        this.freeCropRect = PathHelper.getPathBounds(path, this.cropMode);
    }

    public final void setCirclePath(Path path) {
        this.circlePath = path;
        this.circleCropRect = PathHelper.getPathBounds(path, this.cropMode);
    }

    public final void setCordiformPath(Path path) {
        this.cordiformPath = path;
        this.cordiformCropRect = PathHelper.getPathBounds(path, this.cropMode);
    }

    /**
     * A new Rect is built rather than keeping the input. Example: (200, 300, 50, 80) becomes (50,
     * 80, 200, 300). With clamp, right and bottom are trimmed to the view size once the view has a
     * positive size, so right 1200 in a 1080 px wide view becomes 1080. Left and top are not
     * clamped.
     */
    public final void setCropRect(Rect rect, boolean clamp) {
        // Normalize so that left <= right and top <= bottom
        int left = rect.left < rect.right ? rect.left : rect.right;
        int top = rect.top < rect.bottom ? rect.top : rect.bottom;
        int right = rect.left <= rect.right ? rect.right : rect.left;
        int bottom = rect.top <= rect.bottom ? rect.bottom : rect.top;
        this.cropRect = new Rect(left, top, right, bottom);
        if (clamp) {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && width < this.cropRect.right) {
                this.cropRect.right = width;
            }
            if (height > 0 && height < this.cropRect.bottom) {
                this.cropRect.bottom = height;
            }
        }
    }

    /**
     * Takes effect on the next redraw, since unlike setGuidesVisible it does not invalidate.
     */
    public final void setGridVisible(boolean visible) {
        this.gridVisible = visible;
    }

    public final void setGuidesVisible(boolean visible) {
        this.guidesVisible = visible;
        invalidate();
    }

    /**
     * A call with the current state does nothing. Otherwise maskColor animates between 0 and the
     * mask colour over 300 ms, with one postInvalidate per frame; a running animation is cancelled.
     */
    final void animateMask(boolean visible) {
        if (this.maskVisible != visible) {
            this.maskVisible = visible;
            if (this.maskAnimator != null) {
                this.maskAnimator.cancel();
            }
            // Starts from the full visible or hidden end value, not from the colour a cancelled
            // animation had reached.
            this.maskAnimator = ValueAnimator.ofArgb(visible ? 0 : 1617323622, visible ? 1617323622 : 0);
            this.maskAnimator.addUpdateListener(valueAnimator -> {
                // The only place maskColor changes; onDraw reads it on the redraw that
                // postInvalidate schedules.
                this.maskColor = (Integer) valueAnimator.getAnimatedValue();
                postInvalidate();
            });
            this.maskAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.maskAnimator.setDuration(300);
            this.maskAnimator.start();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (canvas != null) {
            super.onDraw(canvas);
            if (!(this.sourceBitmap == null || this.sourceBitmap.isRecycled())) {
                // Only the current mode's path is used. If the mode has no path case, or that path
                // is null, the rectangle branch runs.
                if (this.cropMode != FensaBexModel.CropMode.FREE || this.freePath == null) {
                    if (this.cropMode != FensaBexModel.CropMode.CIRCLE || this.circlePath == null) {
                        if (this.cropMode != FensaBexModel.CropMode.CORDIFORM || this.cordiformPath == null) {
                            // The crop area shows the same undimmed pixels that lie under it, and
                            // then the mask colour is laid over them.
                            canvas.drawBitmap(this.sourceBitmap, this.cropRect, this.cropRect, null);
                            this.maskPaint.setColor(this.maskColor);
                            canvas.drawRect(this.cropRect, this.maskPaint);
                        } else {
                            // A separate bitmap is produced on every draw, placed at the crop
                            // rect's top-left and recycled right after drawing. The mask colour is
                            // passed in rather than drawn afterwards.
                            Bitmap clipped = BitmapHelper.cropBitmapByPathFilled(this.sourceBitmap, this.cordiformPath, this.cordiformCropRect, this.cropRect, this.maskColor);
                            canvas.drawBitmap(clipped, this.cropRect.left, this.cropRect.top, null);
                            clipped.recycle();
                        }
                    } else {
                        Bitmap clipped = BitmapHelper.cropBitmapByPathFilled(this.sourceBitmap, this.circlePath, this.circleCropRect, this.cropRect, this.maskColor);
                        canvas.drawBitmap(clipped, this.cropRect.left, this.cropRect.top, null);
                        clipped.recycle();
                    }
                } else {
                    Bitmap clipped = BitmapHelper.cropBitmapByPathFilled(this.sourceBitmap, this.freePath, this.freeCropRect, this.cropRect, this.maskColor);
                    canvas.drawBitmap(clipped, this.cropRect.left, this.cropRect.top, null);
                    clipped.recycle();
                }
            }
            // Each handle is centred on its corner or edge midpoint, then nudged by guideOffset.
            // Example: left 100, top 200, a 48 x 48 top-left handle and offsets left 1, top 2
            // place it at (77, 178). Midpoint handles take the offset only across their own edge.
            if (!this.guidesVisible) {
                float centerY = (this.cropRect.top + this.cropRect.bottom) * 0.5f;
                float centerX = (this.cropRect.left + this.cropRect.right) * 0.5f;
                canvas.drawBitmap(this.handleTopLeft, Math.round(this.cropRect.left - this.handleTopLeft.getWidth() * 0.5f + this.guideOffset.left), Math.round(this.cropRect.top - this.handleTopLeft.getHeight() * 0.5f + this.guideOffset.top), this.handlePaint);
                canvas.drawBitmap(this.handleTopRight, Math.round(this.cropRect.right - this.handleTopRight.getWidth() * 0.5f + this.guideOffset.right), Math.round(this.cropRect.top - this.handleTopRight.getHeight() * 0.5f + this.guideOffset.top), this.handlePaint);
                canvas.drawBitmap(this.handleBottomLeft, Math.round(this.cropRect.left - this.handleBottomLeft.getWidth() * 0.5f + this.guideOffset.left), Math.round(this.cropRect.bottom - this.handleBottomLeft.getHeight() * 0.5f + this.guideOffset.bottom), this.handlePaint);
                canvas.drawBitmap(this.handleBottomRight, Math.round(this.cropRect.right - this.handleBottomRight.getWidth() * 0.5f + this.guideOffset.right), Math.round(this.cropRect.bottom - this.handleBottomRight.getHeight() * 0.5f + this.guideOffset.bottom), this.handlePaint);
                canvas.drawBitmap(this.handleRight, Math.round(this.cropRect.right - this.handleRight.getWidth() * 0.5f + this.guideOffset.right), Math.round(centerY - this.handleRight.getHeight() * 0.5f), this.handlePaint);
                canvas.drawBitmap(this.handleLeft, Math.round(this.cropRect.left - this.handleLeft.getWidth() * 0.5f + this.guideOffset.left), Math.round(centerY - this.handleLeft.getHeight() * 0.5f), this.handlePaint);
                canvas.drawBitmap(this.handleTop, Math.round(centerX - this.handleTop.getWidth() * 0.5f), Math.round(this.cropRect.top - this.handleTop.getHeight() * 0.5f + this.guideOffset.top), this.handlePaint);
                canvas.drawBitmap(this.handleBottom, Math.round(centerX - this.handleBottom.getWidth() * 0.5f), Math.round(this.cropRect.bottom - this.handleBottom.getHeight() * 0.5f + this.guideOffset.bottom), this.handlePaint);
                // Draws the border plus lines at one and two thirds each way; a crop 300 px wide
                // starting at x 0 gets vertical lines at 100 and 200.
                if (this.gridVisible) {
                    canvas.drawRect(this.cropRect, this.borderPaint);
                    float[] thirds = {this.cropRect.left + this.cropRect.width() / 3.0f, this.cropRect.right - this.cropRect.width() / 3.0f, this.cropRect.top + this.cropRect.height() / 3.0f, this.cropRect.bottom - this.cropRect.height() / 3.0f};
                    canvas.drawLine(thirds[0], this.cropRect.top, thirds[0], this.cropRect.bottom, this.gridPaint);
                    canvas.drawLine(thirds[1], this.cropRect.top, thirds[1], this.cropRect.bottom, this.gridPaint);
                    canvas.drawLine(this.cropRect.right, thirds[2], this.cropRect.left, thirds[2], this.gridPaint);
                    canvas.drawLine(this.cropRect.right, thirds[3], this.cropRect.left, thirds[3], this.gridPaint);
                }
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }
}
