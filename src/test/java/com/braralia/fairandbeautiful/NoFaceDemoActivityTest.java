/*
 * Robolectric tests of the screen shown when no face was found, driven through its retry button.
 * retry() may grant the storage permissions, builds the activity and clicks the view labelled with
 * the retry string. From there, each test either plays out the photo picker and its result,
 * cancels the pick, or denies the permissions and follows the settings link.
 */
package com.braralia.fairandbeautiful;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.braralia.fairandbeautiful.fairmaker.LiraMakerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoFaceDemoActivityTest {
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    /** Opens the screen, with the storage permission granted or not, and taps retry. */
    private static NoFaceDemoActivity retry(boolean granted) {
        // The permissions are granted on the application before the activity is built. Without
        // them, the retry click leads to a permission request instead of a pick.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        NoFaceDemoActivity activity = Robolectric.buildActivity(NoFaceDemoActivity.class).setup().get();
        // Host.withText finds the button by its visible label. If no view carries that text it
        // returns null, and the click throws NullPointerException.
        Host.withText(activity.getWindow().getDecorView(), activity.getString(R.string.retry)).performClick();
        return activity;
    }

    @Test
    public void retryPicksAPhotoThatOpensInTheEditor() throws Exception {
        File photo = Host.photo(new File(gallery.getRoot(), "Camera"), "face.png", true);
        // The gallery is set up before retry so the picker can find this one photo.
        Host.gallery(gallery.getRoot());
        NoFaceDemoActivity activity = retry(true);

        // The pick is started for a result. The test builds the picker from that same intent, taps
        // its first row, and feeds the picker's result code and data back into the activity, as
        // the system would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        GalleryTabActivity picker = Robolectric.buildActivity(GalleryTabActivity.class, pick.intent).setup().get();
        assertEquals(activity.getString(R.string.choose_image), picker.getTitle());
        ListView photos = picker.getListView();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiraMakerActivity.class.getName(), editor.getComponent().getClassName());
        // A successful pick passes the chosen file's path to the editor as imgPath and closes this
        // screen.
        assertEquals(photo.getPath(), editor.getStringExtra("imgPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickClosesTheScreen() {
        NoFaceDemoActivity activity = retry(true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled result with no data closes the screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionOffersTheSettingsPageAndUpLeaves() {
        NoFaceDemoActivity activity = retry(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Delivers one denial for each entry, as a user refusing would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Idles the main looper so the UI shown in response, the message and the settings link, is
        // in place before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        assertNotNull(Host.withText(screen, activity.getString(R.string.permissions_not_granted_rw)));
        Host.withText(screen, activity.getString(R.string.goToPermissionSetting)).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must open this app's details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Up still finishes the screen after the denial.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
