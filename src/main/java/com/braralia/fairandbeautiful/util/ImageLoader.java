/*
 * Decodes images into bitmaps at a reduced size to save memory. Both public methods wrap the
 * image's location in a Source that can open a fresh stream each time it is called. decode opens
 * it twice: first to read only the dimensions, then to decode at the chosen power-of-two sample
 * size. Failing reads give null.
 */
package com.braralia.fairandbeautiful.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private interface Source {
        InputStream open() throws IOException;
    }

    /** Decodes the image at path, halved while it stays at least reqWidth x reqHeight; null where it can't be read. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return decode(() -> new FileInputStream(path), reqWidth, reqHeight, false);
    }

    /** Loads the image at uri, or at path when uri is null, as decodeSampledBitmap does. */
    public static Bitmap loadBitmap(Context context, int width, int height, boolean mutable, Uri uri, String path) {
        // Reads through the content resolver when uri is set; path is used only when uri is null.
        return decode(uri == null ? () -> new FileInputStream(path) : () -> context.getContentResolver().openInputStream(uri),
                width, height, mutable);
    }

    private static Bitmap decode(Source source, int reqWidth, int reqHeight, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        try {
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Doubles the sample size while the next halving would still be at least the requested
            // size in both dimensions. For a 4000x3000 image with 1000x1000 requested: 2000x1500
            // passes, so the size becomes 2. Then 1000x750 fails on height, so the image decodes
            // at 2000x1500.
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            // Switches from reading bounds only to a full decode. The first stream was consumed
            // and closed, which is why source is opened again.
            options.inJustDecodeBounds = false;
            options.inMutable = mutable;
            try (InputStream in = source.open()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // Only failures to open, read or close the stream land here. Content that is not an
            // image makes decodeStream return null instead, so callers see null either way.
            return null;
        }
    }
}
