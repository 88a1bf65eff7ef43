// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b.g;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/** Bitmap processor. */
public interface a extends BitmapProcessor {
    Bitmap a(Bitmap bitmap);

    @Override
    default Bitmap process(Bitmap bitmap) {
        return a(bitmap);
    }
}
