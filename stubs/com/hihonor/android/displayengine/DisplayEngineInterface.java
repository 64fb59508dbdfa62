package com.hihonor.android.displayengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;

import java.util.Collections;
import java.util.HashMap;

/**
 * Stand-in for the device's display engine. "getSupportCmd" lists its one command,
 * "transformColorspace", which converts "inBitmap" to sRGB into "outBitmap", in place.
 */
public class DisplayEngineInterface {
    public Object imageProcess(String cmd, HashMap params) {
        if ("getSupportCmd".equals(cmd)) {
            return Collections.singletonList("transformColorspace");
        }
        if (!"transformColorspace".equals(cmd)) {
            throw new UnsupportedOperationException(cmd);
        }
        Bitmap in = (Bitmap) params.get("inBitmap");
        Bitmap out = (Bitmap) params.get("outBitmap");
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        Bitmap converted = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888,
                true, srgb);
        new Canvas(converted).drawBitmap(in, 0, 0, null);
        int[] pixels = new int[in.getWidth() * in.getHeight()];
        converted.getPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        converted.recycle();
        out.setColorSpace(srgb);
        out.setPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        return 0;
    }
}
