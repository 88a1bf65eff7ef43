/*
 * Displays a previously saved image and lets the user send it to another app. onCreate reads a
 * file path from the "imageUrl" extra into imageFile and shows it. onClickShare later turns that
 * same file into a content URI through the app's file provider, so it relies on onCreate having
 * run first. The up arrow just backs out of the screen.
 */
package com.braralia.fairandbeautiful;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** Shows the saved image ("imageUrl") and shares it through the system chooser. */
public class SharingActivity extends AppCompatActivity {

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // The extra holds a plain file path, not a URI. A missing extra gives null here, and the
        // File constructor throws NullPointerException on null.
        imageFile = new File(getIntent().getStringExtra("imageUrl"));
        ((ImageView) findViewById(R.id.imageView)).setImageURI(Uri.fromFile(imageFile));
    }

    public void onClickShare(View view) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant, the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
