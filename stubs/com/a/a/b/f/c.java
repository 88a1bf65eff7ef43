// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Loading listener: a(...) is called when an image is loaded. */
public class c extends SimpleImageLoadingListener {
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }
}
