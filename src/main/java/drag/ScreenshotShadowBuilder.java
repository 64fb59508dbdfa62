/*
 * Builds a drag shadow from the bitmap behind an ImageView's drawable. initShadow captures that
 * bitmap, and the two callbacks then size the shadow to it, put the touch point at its centre and
 * draw it at the origin. Before initShadow, or when the drawable is no BitmapDrawable, both
 * callbacks fall back to the default view-based shadow.
 */
package drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * The drag shadow: the cropped image, touched at its centre.
 */
public final class ScreenshotShadowBuilder extends View.DragShadowBuilder {
    private final ImageView imageView;
    private Bitmap shadow;

    public ScreenshotShadowBuilder(Context context, ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    /**
     * Prepares the shadow from the image the view holds.
     */
    public void initShadow() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            shadow = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        if (shadow == null) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            return;
        }
        outShadowSize.set(shadow.getWidth(), shadow.getHeight());
        // Integer halves: a 101 by 50 bitmap is touched at (50, 25).
        outShadowTouchPoint.set(shadow.getWidth() / 2, shadow.getHeight() / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (shadow == null) {
            super.onDrawShadow(canvas);
            return;
        }
        canvas.drawBitmap(shadow, 0, 0, null);
    }
}
