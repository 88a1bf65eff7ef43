// Stand-in for the native skin smoother: a small plain-Java replacement. Smoothness blends each
// pixel with a box blur of its neighbourhood; whiteness lifts (or, below zero, lowers) every
// channel along a gamma curve.
package com.km.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {
    private static final AmniXSkinSmooth instance = new AmniXSkinSmooth();
    private Bitmap source;
    private int width, height;
    private int[] pixels;

    public static AmniXSkinSmooth getInstance() {
        return instance;
    }

    public void loadBitmap(Bitmap bitmap, boolean recycleSource) {
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycleSource) {
            bitmap.recycle();
        }
    }

    public void initialize() {
        width = source.getWidth();
        height = source.getHeight();
        pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** level 1..500: the blur radius grows from 1 to 6 pixels and its share from 0 to 100 %. */
    public void applySmoothness(int level) {
        int radius = 1 + level / 100;
        float share = Math.min(level, 500) / 500f;
        int[] blurred = blur(blur(pixels, width, height, radius, width, 1), height, width, radius, 1, width);
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i], b = blurred[i], mixed = a & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int ca = (a >> shift) & 0xff, cb = (b >> shift) & 0xff;
                mixed |= Math.round(ca + (cb - ca) * share) << shift;
            }
            pixels[i] = mixed;
        }
    }

    /** level -2..20: 0 leaves the colours, above brightens and below darkens them. */
    public void applyWhiteness(float level) {
        int[] curve = new int[256];
        for (int c = 0; c < 256; c++) {
            curve[c] = (int) Math.round(255 * Math.pow(c / 255.0, 1 / (1 + level / 10.0)));
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | curve[(p >> 16) & 0xff] << 16 | curve[(p >> 8) & 0xff] << 8 | curve[p & 0xff];
        }
    }

    public Bitmap getResultBitmap() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void release() {
        source = null;
        pixels = null;
    }

    /** Box blur along `lines` lines of `length` pixels, `step` apart in a line, lines starting `lineStep` apart. */
    private static int[] blur(int[] in, int length, int lines, int radius, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[start + k * step];
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[start + i * step] = (in[start + i * step] & 0xff000000) | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
