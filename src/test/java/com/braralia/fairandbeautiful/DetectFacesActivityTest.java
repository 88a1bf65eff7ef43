/*
 * Robolectric tests of the face-scanning gallery screen, using photos written into a temporary
 * folder that Host serves as the device gallery. scan() points the gallery at that folder, starts
 * DetectFacesActivity and runs the main loop until the loading panel is hidden. The tests check
 * which photos are listed and in what order, the toast and buttons after a scan, batching with
 * find more, and what a tap and the up button do.
 */
package com.braralia.fairandbeautiful;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.braralia.fairandbeautiful.fairmaker.LiraMakerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetectFacesActivityTest {
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    /**
     * Registers the temporary folder as the gallery, runs the activity through setup and returns
     * only once the first scan batch is over.
     */
    private DetectFacesActivity scan() throws Exception {
        Host.gallery(gallery.getRoot());
        DetectFacesActivity activity = Robolectric.buildActivity(DetectFacesActivity.class).setup().get();
        waitForBatch(activity);
        return activity;
    }

    /**
     * A hidden loading panel is the sign that a batch has finished. Host.runUntil pumps the main
     * loop meanwhile and gives up after 60 s, so a scan that never ends shows up as a failed
     * assertion rather than a stuck test.
     */
    private static void waitForBatch(DetectFacesActivity activity) throws InterruptedException {
        Host.runUntil(() -> activity.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
    }

    /**
     * Collects the grid's adapter items, which are file paths, in display order.
     */
    private static List<String> listed(DetectFacesActivity activity) {
        GridView grid = activity.findViewById(R.id.gridGallery);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add((String) grid.getItemAtPosition(i));
        }
        return paths;
    }

    @Test
    public void listsTheFacePhotosOfTheCameraFolder() throws Exception {
        // One face and one faceless photo go in Camera, and three faces go in Other. Only the
        // Camera face is expected, so a Camera folder wins over a folder with more faces, and
        // photos without a face are dropped.
        File face = Host.photo(new File(gallery.getRoot(), "Camera"), "face.png", true);
        Host.photo(new File(gallery.getRoot(), "Camera"), "sky.png", false);
        for (int i = 0; i < 3; i++) {
            Host.photo(new File(gallery.getRoot(), "Other"), "face" + i + ".png", true);
        }
        DetectFacesActivity activity = scan();

        assertEquals(List.of(face.getPath()), listed(activity));
        // The done toast and the hidden find more button mark a scan that ran out of photos.
        assertEquals(activity.getString(R.string.done_detection_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_find_more).getVisibility());
    }

    @Test
    public void withoutCameraFolderScansTheBiggestAndSkipsGifs() throws Exception {
        // With no Camera folder, only Big, the folder with more files, is scanned. Its GIF
        // contains a face but is left out, and the faces are listed newest first.
        Host.photo(new File(gallery.getRoot(), "Small"), "face.png", true);
        File newer = Host.photo(new File(gallery.getRoot(), "Big"), "face1.png", true);
        File older = Host.photo(new File(gallery.getRoot(), "Big"), "face2.png", true);
        Host.photo(new File(gallery.getRoot(), "Big"), "face3.gif", true);
        // Makes face2 a minute older than face1, so the expected order does not depend on how fast
        // the files were written.
        older.setLastModified(newer.lastModified() - 60_000);

        assertEquals(List.of(newer.getPath(), older.getPath()), listed(scan()));
    }

    @Test
    public void emptyGalleryShowsTheMessage() throws Exception {
        DetectFacesActivity activity = scan();

        // With no photos, the message shows and the grid is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_no_gallery_image).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gridGallery).getVisibility());
    }

    @Test
    public void findsTenFacesABatchAndFindMoreResumes() throws Exception {
        // Twelve faces among photos without one, as in a phone's camera folder, newest first.
        for (int i = 0; i < 96; i++) {
            // Photos 0, 8, ..., 88 have faces, twelve in all. File i is timestamped 1,000,000 ms
            // times (100 - i), so lower numbers are newer.
            Host.photo(new File(gallery.getRoot(), "Camera"), i + ".png", i % 8 == 0).setLastModified(1_000_000L * (100 - i));
        }
        // As on a phone, the scan gets going once the screen is up.
        CountDownLatch screenUp = new CountDownLatch(1);
        // Each background task runs in its own thread and first waits on the latch, so no scanning
        // starts before the activity has finished setup.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                screenUp.await();
                task.run();
            } catch (InterruptedException ignored) {
            }
        }).start());
        Host.gallery(gallery.getRoot());
        DetectFacesActivity activity = Robolectric.buildActivity(DetectFacesActivity.class).setup().get();
        // Releases the waiting tasks once setup has returned.
        screenUp.countDown();
        waitForBatch(activity);
        // The first batch stops at ten faces without the done toast, leaving two for find more.
        assertEquals(10, listed(activity).size());
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_find_more).performClick();
        waitForBatch(activity);

        // After the click, the remaining two faces are added to the ten already listed, and the
        // done toast appears.
        assertEquals(12, listed(activity).size());
        assertEquals(activity.getString(R.string.done_detection_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensThePhotoInTheEditorAndUpLeaves() throws Exception {
        File face = Host.photo(new File(gallery.getRoot(), "Camera"), "face.png", true);
        DetectFacesActivity activity = scan();
        GridView grid = activity.findViewById(R.id.gridGallery);

        // Simulates a tap on the first grid cell. It must start LiraMakerActivity with the photo's
        // path in imgPath.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiraMakerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(face.getPath(), started.getStringExtra("imgPath"));
        // The up arrow finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
