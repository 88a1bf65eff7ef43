/*
 * Robolectric tests of the face editor, LiraMakerActivity, using Host's synthetic photos: a
 * skin-toned oval on a blue-grey ground. open() starts the editor with an optional imgPath extra.
 * beautified() waits until the compare switch is on, which marks the processed face being shown
 * split against the original. Assertions sample the rendered split view at fractions of its size
 * and compare colours or summed RGB brightness with Host's known colours. They cover the slider,
 * compare switch, skin panel, saving and sharing, a photo without a face, and unreadable input.
 */
package com.braralia.fairandbeautiful.fairmaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;

import com.braralia.fairandbeautiful.Host;
import com.braralia.fairandbeautiful.NoFaceDemoActivity;
import com.braralia.fairandbeautiful.R;
import com.braralia.fairandbeautiful.SharingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiraMakerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Leaves imgPath out entirely when path is null, to exercise the missing-extra case.
     */
    private static LiraMakerActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiraMakerActivity.class);
        if (path != null) {
            intent.putExtra("imgPath", path);
        }
        return Robolectric.buildActivity(LiraMakerActivity.class, intent).setup().get();
    }

    /** Opens a face photo and waits until the editor shows the result with compare on. */
    private LiraMakerActivity beautified() throws Exception {
        LiraMakerActivity activity = open(Host.photo(folder.getRoot(), "face.png", true).getPath());
        Host.runUntil(() -> {
            // The switch may not be found yet, so null counts as not ready; a checked switch means
            // processing has finished.
            SwitchCompat compare = activity.findViewById(R.id.switchbutton);
            return compare != null && compare.isChecked();
        });
        return activity;
    }

    /** The colour that the split view shows at (x, y), as fractions of its size; the face is centred. */
    private static int shown(LiraMakerActivity activity, float x, float y) {
        // Renders the view into a new bitmap and reads one pixel. With the face centred, (0.4,
        // 0.5) lies on the face left of the split and (0.6, 0.5) on the face right of it.
        View view = activity.findViewById(R.id.imageViewOutput);
        return Host.render(view).getPixel((int) (x * view.getWidth()), (int) (y * view.getHeight()));
    }

    /**
     * The sum of the three channels, from 0 to 765. Host.FACE gives 200 + 140 + 110 = 450.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /** Moves the slider to progress and lets go, then waits for the processing to end. */
    private static void release(SeekBar slider, int progress) throws InterruptedException {
        // The test calls the stop-tracking callback directly, as lifting a finger would, because
        // setProgress alone does not trigger processing.
        slider.setProgress(progress);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Takes the latest dialog as the processing dialog, and waits until it closes.
        Dialog processing = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !processing.isShowing());
    }

    @Test
    public void showsTheBrighterFaceBesideTheOriginalSplitAtTheFace() throws Exception {
        LiraMakerActivity activity = beautified();

        // Left of the split the face must exceed the original's 450 by more than 30. Right of it
        // the original face colour must show exactly. Near the top, the ground must be unchanged
        // even on the processed side.
        assertTrue(brightness(shown(activity, 0.4f, 0.5f)) > brightness(Host.FACE) + 30);
        assertEquals(Host.FACE, shown(activity, 0.6f, 0.5f));
        assertEquals(Host.GROUND, shown(activity, 0.4f, 0.05f));
    }

    @Test
    public void theFaceIsSmoothedOffTheScreensThread() throws Exception {
        List<Runnable> jobs = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the test can run each job on a thread of
        // its own rather than the main thread.
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
        LiraMakerActivity activity = open(Host.photo(folder.getRoot(), "face.png", true).getPath());
        // Loads the photo, finds the face and smooths it, each job on a thread of its own.
        for (int i = 0; i < 3; i++) {
            // Pumps the main loop until the next job is queued, since each one appears only after
            // the previous result reaches the main thread.
            Host.runUntil(() -> !jobs.isEmpty());
            Thread worker = new Thread(jobs.remove(0));
            worker.start();
            worker.join();
        }
        // Reads the private processedBitmap field by reflection, so renaming that field breaks
        // this test.
        Field processed = LiraMakerActivity.class.getDeclaredField("processedBitmap");
        processed.setAccessible(true);
        assertNotNull(processed.get(activity));
        // One more pass of the main loop lets the last result turn the compare switch on.
        Host.runUntil(() -> true);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switchbutton)).isChecked());
    }

    @Test
    public void releasingTheWhitenessSliderProcessesTheFaceAgain() throws Exception {
        LiraMakerActivity activity = beautified();
        // Records the face's brightness at the slider's starting value.
        int atSixtyPercent = brightness(shown(activity, 0.4f, 0.5f));
        SeekBar whiteness = activity.findViewById(R.id.seekbar_adjust_whiteness);

        // At 0 the face must come out darker than the original, and at 40 brighter than at the
        // starting value.
        release(whiteness, 0);
        assertTrue(brightness(shown(activity, 0.4f, 0.5f)) < brightness(Host.FACE));
        release(whiteness, 40);
        assertTrue(brightness(shown(activity, 0.4f, 0.5f)) > atSixtyPercent);
    }

    @Test
    public void compareSwitchOffShowsTheWholeResultAndOnSplitsAgain() throws Exception {
        LiraMakerActivity activity = beautified();
        SwitchCompat compare = activity.findViewById(R.id.switchbutton);

        // With compare off, the processed face also shows right of centre; turning it back on
        // restores the original there.
        compare.setChecked(false);
        assertTrue(brightness(shown(activity, 0.6f, 0.5f)) > brightness(Host.FACE) + 30);
        compare.setChecked(true);
        assertEquals(Host.FACE, shown(activity, 0.6f, 0.5f));
    }

    @Test
    public void skinButtonOpensAndClosesTheSliderPanelAndBackLeaves() throws Exception {
        LiraMakerActivity activity = beautified();
        View button = activity.findViewById(R.id.buttonSkim), panel = activity.findViewById(R.id.skinLinear);

        button.performClick();
        // Idles a simulated second so the panel's show and hide transitions finish before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(button.isSelected());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(button.isSelected());

        // The back action view finishes the editor.
        activity.findViewById(R.id.action_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesTheResultAndTheSharingScreenSharesIt() throws Exception {
        LiraMakerActivity activity = beautified();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save runs in the background, so the loop is pumped until the sharing screen has been
        // started.
        Host.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent sharing = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        // The imageUrl extra holds the saved file's path. The decoded image must be the same size
        // as the private foregroundBitmap.
        File saved = new File(sharing.getStringExtra("imageUrl"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        Field result = LiraMakerActivity.class.getDeclaredField("foregroundBitmap");
        result.setAccessible(true);
        assertEquals(((Bitmap) result.get(activity)).getWidth(), image.getWidth());
        assertEquals(((Bitmap) result.get(activity)).getHeight(), image.getHeight());

        SharingActivity screen = Robolectric.buildActivity(SharingActivity.class, sharing).setup().get();
        // Clicks the view labelled with the share string; the chooser intent it starts is checked
        // next.
        Host.withText(screen.getWindow().getDecorView(), screen.getString(R.string.share)).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its stream must be a content
        // URI whose path ends with the saved file's name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(saved.getName()));

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPhotoWithoutAFaceLeadsToTheNoFaceScreen() throws Exception {
        // A photo of ground only: the editor finishes itself and starts NoFaceDemoActivity.
        LiraMakerActivity activity = open(Host.photo(folder.getRoot(), "sky.png", false).getPath());
        Host.runUntil(activity::isFinishing);

        assertEquals(NoFaceDemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPhotoOrWithAnUnreadableFileSaysNotSupportedAndCloses() throws Exception {
        String notSupported = RuntimeEnvironment.getApplication().getString(R.string.not_supported_file);
        // Without imgPath, the editor is already finishing when setup returns, so no loop pumping
        // is needed.
        assertTrue(open(null).isFinishing());
        assertEquals(notSupported, ShadowToast.getTextOfLatestToast());

        // A .jpg holding plain text. The editor finishes with the same not-supported toast, which
        // is the second toast shown in this test.
        File broken = folder.newFile("broken.jpg");
        try (FileWriter writer = new FileWriter(broken)) {
            writer.write("not an image");
        }
        LiraMakerActivity activity = open(broken.getPath());
        Host.runUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(notSupported, ShadowToast.getTextOfLatestToast());
    }
}
