/*
 * Builds a Path from a debug text file in which each line holds an x and a y value separated by a
 * single space. The points are joined in file order as an open polyline.
 */
package fensabex;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.hihonor.android.libcore.io.ExternalStorageFile;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import util.Logger;

/**
 * 调试路径读取类
 */
public final class DebugPathReader {
    public static final int DEFAULT_VALUE = 0;

    static {
        new Paint();
    }

    /**
     *  从debug文件读取路径
     *
     * @param filePath 文件的绝对路径
     * @return 返回读取到的Path
     */
    public static Path readDebugPath(String filePath) {
        ExternalStorageFile source = new ExternalStorageFile(filePath);
        List<PointF> points = new ArrayList<>();
        try (Scanner scanner = new Scanner(source, "utf-8")) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                String[] pair = line.split(" ");
                // Lines with fewer than two fields are skipped, and fields after the second are
                // ignored.
                if (pair.length < 2) {
                    continue;
                }
                PointF point = new PointF(Float.parseFloat(pair[0]), Float.parseFloat(pair[1]));
                points.add(point);
            }
        } catch (FileNotFoundException fileError) {
            // Any read or parse error stops reading but keeps the points collected so far, so a
            // bad line yields a path built from the lines before it.
            Logger.error("FensaBexDebug", "ReadPath() Failed to read debug path because file not found");
        } catch (NumberFormatException formatError) {
            Logger.error("FensaBexDebug", "ReadPath() Failed to read debug path because NumberFormatException");
        } catch (Exception e) {
            Logger.error("FensaBexDebug", new StringBuilder("ReadPath() Failed to read debug path because :").append(e.getClass()).toString());
        }
        PointF[] pathPoints = points.toArray(new PointF[points.size()]);
        Path path = new Path();
        // 没有读取到任何点时返回空路径
        if (pathPoints.length == 0) {
            return path;
        }
        path.moveTo(pathPoints[0].x, pathPoints[0].y);
        // The path is left open; the crop methods close it themselves.
        for (int i = 1; i < pathPoints.length; ++i) {
            path.lineTo(pathPoints[i].x, pathPoints[i].y);
        }
        return path;
    }
}
