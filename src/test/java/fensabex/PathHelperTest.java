/*
 * Tests PathHelper: trimPathLoop cuts a drawn lasso down to its closed loop, and getPathBounds
 * gives crop bounds that depend on the crop mode.
 */
package fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathHelperTest {
    @Test
    public void trimsTheTailsOffAClosedLoop() {
        // The path is relative, so the test must run with the project root as its working
        // directory.
        Path lasso = DebugPathReader.readDebugPath("stubs/sample/gesture.txt");
        // With a loop, a new and shorter path comes back, so the open tails before and after the
        // loop are dropped.
        Path loop = PathHelper.trimPathLoop(lasso);
        assertNotSame(lasso, loop);
        assertTrue(new PathMeasure(loop, false).getLength() < new PathMeasure(lasso, false).getLength());
        // FREE bounds follow the trimmed loop; the deltas of 5 and 4 allow for drawing imprecision
        // in the sample.
        RectF bounds = PathHelper.getPathBounds(loop, FensaBexModel.CropMode.FREE);
        assertEquals(75, bounds.left, 5);
        assertEquals(170, bounds.top, 4);
    }

    @Test
    public void keepsAPathWithoutALoop() {
        Path line = new Path();
        line.moveTo(0, 0);
        line.lineTo(300, 0);
        line.lineTo(300, 200);
        // With no loop, the very same instance comes back.
        assertSame(line, PathHelper.trimPathLoop(line));
    }

    @Test
    public void boundsFollowTheModeAndThePath() {
        Path line = new Path();
        line.moveTo(10, 20);
        line.lineTo(30, 60);
        // CIRCLE mode uses the path's own bounds.
        assertEquals(new RectF(10, 20, 30, 60), PathHelper.getPathBounds(line, FensaBexModel.CropMode.CIRCLE));
        RectF heart = new RectF(117.17208F, 251.17088F, 607.60443F, 688.2516F);
        // CORDIFORM gives fixed bounds whatever the path, even null; FREE with a null path gives
        // an empty rect.
        assertEquals(heart, PathHelper.getPathBounds(null, FensaBexModel.CropMode.CORDIFORM));
        assertEquals(heart, PathHelper.getPathBounds(line, FensaBexModel.CropMode.CORDIFORM));
        assertTrue(PathHelper.getPathBounds(null, FensaBexModel.CropMode.FREE).isEmpty());
    }
}
