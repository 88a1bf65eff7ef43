package com.braralia.fairandbeautiful;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: Robolectric plays the phone. The app is created from its manifest, the device gallery
 * serves the photos of the folder given as -Dgallery, and the launcher screen scans them. Prints
 * what the screen lists and says, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.gallery(new File(System.getProperty("gallery", "gallery")));
        DetectFacesActivity activity = Robolectric.buildActivity(DetectFacesActivity.class).setup().get();
        Host.runUntil(() -> activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        GridView grid = activity.findViewById(R.id.gridGallery);
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("Face photo: " + grid.getItemAtPosition(i));
        }
        TextView empty = activity.findViewById(R.id.textview_no_gallery_image);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("Message: " + empty.getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.findViewById(R.id.btn_find_more).getVisibility() == View.VISIBLE) {
            System.out.println("Button: find more");
        }
        Thread.sleep(1000); // lets the image loader's threads bring the thumbnails in
        Host.runUntil(() -> true);
        Host.screenshot(activity, new File("target/screen.png"));
        System.out.println("Screen: target/screen.png");
    }
}
