/*
 * Tests DebugPathReader, which builds a Path from a text file of whitespace-separated points, one
 * per line.
 */
package fensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugPathReaderTest {
    @Test
    public void readsPointsSkipsShortLinesAndStopsAtABadNumber() throws Exception {
        File file = File.createTempFile("path", ".txt");
        // "5" has too few numbers and is skipped, and "30 40 99" uses only its first two. "x 1"
        // ends the read, so 50 60 never joins and the bounds stop at 30,40.
        Files.writeString(file.toPath(), "10 20\n5\n30 40 99\nx 1\n50 60\n");
        RectF bounds = new RectF();
        DebugPathReader.readDebugPath(file.getPath()).computeBounds(bounds, true);
        assertEquals(new RectF(10, 20, 30, 40), bounds);
    }

    @Test
    public void aMissingFileGivesAnEmptyPath() {
        // A file that cannot be opened gives an empty path rather than an exception.
        Path path = DebugPathReader.readDebugPath("no/such/file");
        assertTrue(path.isEmpty());
    }
}
