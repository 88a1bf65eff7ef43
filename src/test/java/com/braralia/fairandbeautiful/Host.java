package com.braralia.fairandbeautiful;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import device.GalleryProvider;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, for the start and the tests: the device gallery, the main loop, photos and screenshots. */
public class Host {
    /** The colours of the photos that photo() writes: a skin-toned face on a blue-grey ground. */
    public static final int FACE = Color.rgb(200, 140, 110), GROUND = Color.rgb(60, 90, 140);

    /** Serves the photos under folder as the device's gallery. */
    public static void gallery(File folder) {
        GalleryProvider.folder = folder;
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    /** Runs the main thread's loop, as the device does, until done holds (60 s at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a 300x400 PNG photo: grey-blue, with a skin-toned face oval when face is set. */
    public static File photo(File folder, String name, boolean face) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(GROUND);
        if (face) {
            Paint paint = new Paint();
            paint.setColor(FACE);
            canvas.drawOval(90, 100, 210, 260, paint);
        }
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the view as the screen shows it. */
    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            render(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view under root that shows text, as a user finds a button or message; null if none. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
