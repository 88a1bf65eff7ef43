// Stand-in: short name under which the app calls Universal Image Loader; hands on to the real library.
package com.a.a.b.a;

/** Image scale type. */
public enum d {
    EXACTLY
}
