// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Display options. */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a extends DisplayImageOptions.Builder {
        public a a(int loadingImage) {
            showImageOnLoading(loadingImage);
            return this;
        }

        public a c(int failureImage) {
            showImageOnFail(failureImage);
            return this;
        }

        public a a() {
            return b(true);
        }

        public a b(boolean memoryCache) {
            cacheInMemory(memoryCache);
            return this;
        }

        public a b() {
            cacheOnDisk(true);
            return this;
        }

        public a a(com.a.a.b.a.d scaleType) {
            imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a a(com.a.a.b.g.a processor) {
            postProcessor(processor);
            return this;
        }

        public c_2 c() {
            return new c_2(build());
        }
    }
}
