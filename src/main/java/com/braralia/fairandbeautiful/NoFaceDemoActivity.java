/*
 * Lets the user pick a photo and hands it to LiraMakerActivity. onClickRetry checks storage
 * permissions. With both read and write granted it opens GalleryTabActivity as a single-image
 * picker; otherwise it asks for them, possibly after a snackbar explanation. Request code 204
 * serves as the permission request code handled in onRequestPermissionsResult and as the picker
 * request code handled in onActivityResult. onActivityResult starts the editor with the chosen
 * path and finishes this screen, while a denied request leads to a snackbar that opens the app's
 * system settings.
 */
package com.braralia.fairandbeautiful;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.braralia.fairandbeautiful.fairmaker.LiraMakerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

public class NoFaceDemoActivity extends AppCompatActivity {

    /**
     * Opens the system details page for this app, addressed with a package: URI;
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Acts only on API 11 and later; on older versions nothing happens. With both permissions
     * granted, type 204 opens the picker and other types are ignored. Otherwise type becomes the
     * request code, so onRequestPermissionsResult can tell which action to resume.
     */
    private void checkStoragePermission(int type)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if ( (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ){
                switch (type) {
                    case 204:
                        openGalleryPicker();
                        break;
                    default :
                        break;
                }
            } else {
                // Permission is missing and must be requested.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                    // Show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    final int requestCode = type;
                    // The snackbar stays until dismissed; its action asks for both permissions
                    // with the same request code a direct request would use.
                    Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Requests permission.
                            ActivityCompat.requestPermissions( NoFaceDemoActivity.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }).show();
                } else {
                    // Permission has not been granted yet. Request it directly.
                    if ( (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        // Both permissions are requested together, with type as the request code.
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                type);
                    }
                }
            }
        }

    }

    /**
     * Its public (View) signature is the form a layout onClick attribute calls; 204 means open the
     * picker once permission is in place.
     */
    public void onClickRetry(View view){
        checkStoragePermission(204);
    }

    /**
     * Configures the picker for one image with no camera, no stickers and no multi-select. The
     * result comes back to onActivityResult under request code 204.
     */
    private void openGalleryPicker() {

        Intent i = new Intent(this,
                GalleryTabActivity.class);
        i.putExtra(GalleryConstants.EXTRA_TITLE,
                getString(R.string.choose_image)
        );
        i.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        i.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        i.putExtra(GalleryConstants.EXTRA_MULTI_SELECT, false);

        startActivityForResult(i, 204);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, for example backing out of the picker, finishes this
        // screen, whatever the request code.
        if (resultCode == RESULT_OK) {

            if (data != null) {
                switch (requestCode) {

                    case 204:
                        // The picker returns its selection in the path extra; a null path leaves
                        // this screen open.
                        String path = data.getStringExtra("path");
                        if (path != null) {
                            try {
                                Intent editorIntent = new Intent();
                                editorIntent.setClass(this, LiraMakerActivity.class);
                                editorIntent.putExtra("imgPath", path);
                                startActivity(editorIntent);
                                // Finishing here means going back from the editor does not return
                                // to this screen.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        {
            switch (requestCode) {
                case 204:
                    // Permission is decided by re-checking write access through
                    // hasStoragePermission, not from grantResults.
                    if (hasStoragePermission()) {
                        openGalleryPicker();
                    } else {
                        // When access is still missing, the snackbar's action opens the app's
                        // settings page, where the user can grant it by hand.
                        Snackbar.make( findViewById(R.id.LinearLayout1),
                                R.string.permissions_not_granted_rw,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting,
                                new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        openAppSettings(NoFaceDemoActivity.this);
                                    }
                                }).show();
                    }
                    break;
                default:
                    break;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * checkCallingOrSelfPermission checks this app's own grant when no IPC call is being handled;
     * only write access is tested.
     */
    private boolean hasStoragePermission(){
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_face_demo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Html.fromHtml turns the font tag into a white colour span around the title text.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.demo_selected_pic) + "</font>"));

        // An ad is shown on entry if AdManager reports one available.
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow goes through onBackPressed, so it shows an ad too; the result
        // of the super call is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
