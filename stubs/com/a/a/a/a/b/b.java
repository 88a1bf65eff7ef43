// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/** Disk cache file name generator. */
public class b extends HashCodeFileNameGenerator {
}
