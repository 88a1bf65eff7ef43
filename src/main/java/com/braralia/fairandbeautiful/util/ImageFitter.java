package com.braralia.fairandbeautiful.util;

import android.graphics.Bitmap;

public class ImageFitter {

    public enum ScaleMode {
        FIT
    }

    /** Scales bitmap, keeping its aspect ratio, to the largest size that fits inside width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
