// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The image loader. */
public class d_2 extends ImageLoader {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(e_2 configuration) {
        init(configuration.configuration);
    }

    public void a(ImageView imageView) {
        cancelDisplayTask(imageView);
    }

    public void a(String uri, ImageView imageView, c_2 options, com.a.a.b.f.c listener) {
        displayImage(uri, imageView, options.options, listener);
    }
}
