/*
 * Helpers for the crop path the user draws. getPathBounds gives either fixed heart bounds or the
 * path's measured bounds. trimPathLoop samples the path at 100 evenly spaced points and searches
 * the resulting polyline in three passes for a place where the stroke crosses itself.
 * segmentsIntersect does that search with cross products and a reach factor, and buildPath turns
 * the chosen run of points back into a Path.
 */
package fensabex;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.WindowManager;


import util.Logger;

/**
 * {@link Path} 帮助类
 */
public final class PathHelper {


    /**
     * A null activity is ignored; otherwise FLAG_DITHER is added to its window.
     */
    public static void addWindowFlags(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Gets the bounds of the Path
     *
     * @param path the Path to be measured
     * @return the bounds of the Path
     */
    public static RectF getPathBounds(Path path, FensaBexModel.CropMode cropMode) {
        // Starts as the empty rect (0,0,0,0), so a null path outside heart mode returns that after
        // the warning.
        RectF rect = new RectF();
        if (cropMode == FensaBexModel.CropMode.CORDIFORM) {
            // 心形模式使用固定的边界
            rect = new RectF(117.17208F, 251.17088F, 607.60443F, 688.2516F);
        } else if (path != null) {
            // Passing true asks for exact bounds rather than the control-point hull.
            path.computeBounds(rect, true);
        } else {
            Logger.warn("PathHelper", "getPathBounds with null path");
        }
        return rect;
    }

    /**
     * 截取封闭的路径
     *
     * @param path 路径
     * @return 新路径
     */
    public static Path trimPathLoop(Path path) {
        // With forceClosed set to false, the length covers only the drawn stroke and not a closing
        // segment.
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();


        // 定义采样点数量
        int N = 100;
        PointF[] points = new PointF[N];
        float[] pos1 = new float[2];
        float[] pos2 = new float[2];
        // 采样点之间的间距
        float ds = length / N;

        // points[i] holds the sample at i*ds; pos1 and pos2 bound the newest segment.
        for (int i = 1; i < N; i++) {
            pm.getPosTan((i - 1) * ds, pos1, null);
            pm.getPosTan(i * ds, pos2, null);
            if (i == 1) {
                points[0] = new PointF(pos1[0], pos1[1]);
            }
            points[i] = new PointF(pos2[0], pos2[1]);
            // 检查新的线段是否与之前的线段相交
            if (i > 75) {
                // Only earlier segments that lie well back are tested against the newest one. For
                // i = 80, j runs from 0 to 56, which skips the neighbouring segments that share or
                // nearly share its points.
                for (int j = 0; j < 0.75F * i - 3; j++) {
                    PointF a = new PointF(points[j].x, points[j].y);
                    PointF b = new PointF(points[j + 1].x, points[j + 1].y);
                    PointF c = new PointF(pos1[0], pos1[1]);
                    PointF d = new PointF(pos2[0], pos2[1]);
                    // On a hit, points j+1 through i-1 form the loop between the two crossing
                    // segments.
                    if (segmentsIntersect(a, b, c, d, 1)) {
                        // 如果相交，则从交点开始到当前点是封闭的
                        return buildPath(points, ++j, i - 1);
                    }
                }
            }
        }


        // The first segment is tested against the late segments with reach 10, so a stroke end
        // that only comes close to its start still counts as closed.
        PointF a = points[1];
        PointF b = points[0];
        for (int i = N - 1; i > 75; i--) {
            PointF c = points[i - 1];
            PointF d = points[i];
            if (segmentsIntersect(a, b, c, d, 10)) {
                // 如果相交，则从起始点开始到交点是封闭的
                return buildPath(points, 0, i);
            }
        }

        // The last segment is tested against the first 24 segments, and on a hit points i through
        // 99 are kept.
        a = points[N - 1];
        b = points[N - 2];
        for (int i = 1; i < 25; i++) {
            PointF c = points[i - 1];
            PointF d = points[i];
            if (segmentsIntersect(a, b, c, d, 10)) {
                // 如果相交，则从交点开始到尾部结束是封闭的
                return buildPath(points, i, N - 1);
            }
        }

        // 没有发现闭环，返回原始路径
        return path;
    }

    // 判断两条线段是否相交
    private static boolean segmentsIntersect(PointF a, PointF b, PointF c, PointF d, int number) {
        // ab and cd are the two segments, and ac runs from a to c.
        PointF ab = new PointF(b.x - a.x, b.y - a.y);
        PointF cd = new PointF(d.x - c.x, d.y - c.y);
        PointF ac = new PointF(c.x - a.x, c.y - a.y);

        float det_ab_cd = ab.x * cd.y - ab.y * cd.x;
        float det_ab_ac = ab.y * ac.x - ab.x * ac.y;
        float det_cd_ac = ac.x * cd.y - ac.y * cd.x;

        // Collinear case: t0 and t1 are where c and d project onto ab as fractions of its length.
        // The result is true only when the whole of cd lies within ab.
        if (isNearZero(det_ab_cd) && isNearZero(det_ab_ac)) {
            //平行线段重叠
            float ab2 = ab.x * ab.x + ab.y * ab.y;
            // A zero-length ab has no direction to project onto.
            if (ab2 <= 0) return false;
            float t0 = (ab.x * ac.x + ab.y * ac.y) / ab2;
            float t1 = (ab.x * cd.x + ab.y * cd.y) / ab2;
            t1 += t0;
            if (t1 < t0) {
                float t = t0;
                t0 = t1;
                t1 = t;
            }
            return t0 >= 0 && t1 <= 1;
        }

        if (isNearZero(det_ab_cd) && !isNearZero(det_ab_ac)) {
            //平行且无重叠
            return false;
        }
        //非平行情况
        float t1 = Math.abs(det_ab_ac / det_ab_cd);
        float t2 = Math.abs(det_cd_ac / det_ab_cd);
        return t1 < number && t2 < number;
    }

    // 判断浮点数是否接近零
    private static boolean isNearZero(float value) {
        // Only determinants within 1e-8 of zero take the parallel branches.
        final double EPSILON = 0.00000001;
        return Math.abs(value) < EPSILON;
    }

    // 从给定的点数组和起点到终点的索引构造路径
    private static Path buildPath(PointF[] points, int startIndex, int endIndex) {
        // Draws an open polyline through points[startIndex..endIndex] inclusive; the first lineTo
        // repeats the start point. An index out of range gives an empty Path.
        Path path = new Path();
        int count = points.length;
        if (startIndex >= 0 && startIndex < count && endIndex >= 0 && endIndex < count) {
            PointF startPoint = points[startIndex];
            path.moveTo(startPoint.x, startPoint.y);
            for (int j = startIndex; j <= endIndex; j++) {
                PointF currentPoint = points[j];
                path.lineTo(currentPoint.x, currentPoint.y);
            }
        }
        return path;
    }
}
