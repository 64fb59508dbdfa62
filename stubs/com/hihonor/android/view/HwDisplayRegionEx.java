package com.hihonor.android.view;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * Stand-in for the device SDK's display regions, read from the window's display cutout.
 */
public final class HwDisplayRegionEx {
    private final List<Rect> bounds;

    private HwDisplayRegionEx(List<Rect> bounds) {
        this.bounds = bounds;
    }

    /**
     * Null when there are no insets or no cutout.
     */
    public static HwDisplayRegionEx getDisplayRegion(WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? null : new HwDisplayRegionEx(cutout.getBoundingRects());
    }

    public List<Rect> getBounds(int type) {
        return bounds;
    }
}
