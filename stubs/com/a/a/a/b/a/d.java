// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

/** Memory cache of weak references. */
public class d extends WeakMemoryCache {
}
