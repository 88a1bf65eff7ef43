/*
 * Saves a bitmap as a JPEG off the main thread. Back on the main thread, it either passes the
 * written file to the ShareCallback or shows a failure toast. doInBackground returns the file or
 * null, and onPostExecute branches on that result.
 */
package com.braralia.fairandbeautiful.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.braralia.fairandbeautiful.R;
import com.braralia.fairandbeautiful.ShareCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the bitmap as a JPEG to the app's pictures folder, then hands the file to the callback. */
public class ImageSaveTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private final Bitmap bitmap;
    private final ShareCallback callback;

    public ImageSaveTask(Context context, Bitmap bitmap, ShareCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... voids) {
        // The millisecond timestamp in the name keeps successive saves from overwriting each
        // other.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "fair_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves at JPEG quality 95 of 100. A false from compress is reported as failure, the
            // same as an IOException.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            callback.shareFile(file);
        } else {
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
