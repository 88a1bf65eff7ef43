// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Loader configuration. */
public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a extends ImageLoaderConfiguration.Builder {
        public a(Context context) {
            super(context);
        }

        public a a(int threads) {
            threadPoolSize(threads);
            return this;
        }

        public a b(int priority) {
            threadPriority(priority);
            return this;
        }

        public a a() {
            denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a a(MemoryCache memoryCache) {
            memoryCache(memoryCache);
            return this;
        }

        public a a(FileNameGenerator generator) {
            diskCacheFileNameGenerator(generator);
            return this;
        }

        public a a(c_2 options) {
            defaultDisplayImageOptions(options.options);
            return this;
        }

        public e_2 b() {
            return new e_2(build());
        }
    }
}
