// Stand-in for the photo picker library: the extras that GalleryTabActivity takes.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryConstants {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SHOW_STICKERS = "show_stickers";
    public static final String EXTRA_MULTI_SELECT = "multi_select";
}
