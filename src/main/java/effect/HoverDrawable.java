/*
 * A Drawable that fills its bounds with a rounded rectangle of one colour and corner radius.
 * initPaint and initShape must both run before draw, setAlpha or setColorFilter, since those use
 * the paint and the rectangle they create.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle in one colour, shown while a view is hovered.
 */
public class HoverDrawable extends Drawable {
    private final float radius;
    private final int color;
    private Paint paint;
    private RectF shape;

    public HoverDrawable(float radius, int color, Context context) {
        this.radius = radius;
        this.color = color;
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void initShape() {
        shape = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        // The one rectangle is refilled from the current bounds at each draw.
        shape.set(getBounds());
        canvas.drawRoundRect(shape, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the rounded corners leave the corners of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
