/*
 * Tests the path-based crop helpers against real pixels, using NATIVE graphics mode so drawing
 * actually happens. Each crop takes a 100x100 red source, a circle of radius 25 whose bounds are
 * the RectF passed, and a crop Rect. It then checks the output size and which pixels fall inside
 * or outside the path.
 */
package fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapHelperTest {
    private static Bitmap red() {
        Bitmap origin = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        origin.eraseColor(Color.RED);
        return origin;
    }

    private static Path circle() {
        Path path = new Path();
        path.addCircle(25, 25, 25, Path.Direction.CW);
        return path;
    }

    @Test
    public void filledCropKeepsThePathAndClearsTheRest() {
        // A crop Rect of 20,20 to 80,60 gives a 60x40 bitmap. Its centre (30,20) is inside the
        // path and takes the blue fill, and the corner (1,1) is outside and is cleared to
        // transparent.
        Bitmap crop = BitmapHelper.cropBitmapByPathFilled(red(), circle(), new RectF(0, 0, 50, 50),
                new Rect(20, 20, 80, 60), Color.BLUE);
        assertEquals(60, crop.getWidth());
        assertEquals(40, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(30, 20));
        assertEquals(0, Color.alpha(crop.getPixel(1, 1)));
        // A fill colour of 0 leaves the inside as the red source.
        assertEquals(Color.RED, BitmapHelper.cropBitmapByPathFilled(red(), circle(), new RectF(0, 0, 50, 50),
                new Rect(20, 20, 80, 60), 0).getPixel(30, 20));
    }

    @Test
    public void shadedCropFillsThePathGrey() {
        Bitmap crop = BitmapHelper.cropBitmapByPathShaded(red(), circle(), new RectF(0, 0, 50, 50), new Rect(0, 0, 50, 50));
        // Inside the path the pixel is exactly the translucent grey, not blended with the red
        // source.
        assertEquals(Color.parseColor("#66666666"), crop.getPixel(25, 25));
        assertEquals(0, Color.alpha(crop.getPixel(1, 1)));
    }

    @Test
    public void emptyCropGrowsToOnePixelAndEmptyBoundsGiveNothing() {
        // An empty crop Rect is grown in place: left and top each move back by one, giving a 1x1
        // crop. The Rect passed in is changed, so point is now 9,9,10,10.
        Rect point = new Rect(10, 10, 10, 10);
        Bitmap crop = BitmapHelper.cropBitmapByPathFilled(red(), circle(), new RectF(0, 0, 50, 50), point, 0);
        assertEquals(new Rect(9, 9, 10, 10), point);
        assertEquals(1, crop.getWidth());
        // Path bounds with zero width, an empty RectF and a null source all give null instead of a
        // bitmap.
        assertNull(BitmapHelper.cropBitmapByPathFilled(red(), circle(), new RectF(5, 5, 5, 50), new Rect(0, 0, 9, 9), 0));
        assertNull(BitmapHelper.cropBitmapByPathShaded(red(), circle(), new RectF(), new Rect(0, 0, 9, 9)));
        assertNull(BitmapHelper.cropBitmapByPathFilled(null, circle(), new RectF(0, 0, 50, 50), point, 0));
    }
}
