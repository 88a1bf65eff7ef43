// Stand-in for the face finder: takes the bounds of the skin-toned pixels as the face and returns
// 20 points going round the ellipse inside those bounds; no face where too few pixels are skin.
package com.dexati.face.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

public class Feature {
    public static PointF[][] detectFacePoints(Context context, Bitmap bitmap, String path) {
        return detectLandmarks(context, bitmap, path);
    }

    public static PointF[][] detectLandmarks(Context context, Bitmap bitmap, String path) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count < pixels.length / 100) {
            return new PointF[0][];
        }
        PointF[] points = new PointF[20];
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f, rx = (right - left) / 2f, ry = (bottom - top) / 2f;
        for (int i = 0; i < points.length; i++) {
            double angle = 2 * Math.PI * i / points.length;
            points[i] = new PointF(cx + rx * (float) Math.cos(angle), cy + ry * (float) Math.sin(angle));
        }
        return new PointF[][]{points};
    }

    /** A common RGB rule for skin tones. */
    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }
}
