// Stand-in for the device's gallery: a MediaStore images provider serving the photos found under
// one folder, each folder of photos a bucket, newest first. The start and the tests register it
// under MediaStore's authority, as the device would.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the photo files found under folder as MediaStore image rows, newest first by file date;
 * unlike the device's provider, it ignores sortOrder, takes any selection only as a bucket id
 * match, and its insert, delete and update change nothing.
 */
public class GalleryProvider extends ContentProvider {
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers queries for the given columns; a selection is taken as "bucket_id=?". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> photos = new ArrayList<>();
        collect(folder, photos);
        photos.sort(Comparator.comparingLong(File::lastModified).reversed());
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < photos.size(); i++) {
            File photo = photos.get(i);
            Map<String, Object> row = new HashMap<>();
            row.put(Media.DATA, photo.getPath());
            row.put(Media._ID, i + 1);
            row.put(Media.BUCKET_ID, String.valueOf(photo.getParent().toLowerCase().hashCode()));
            row.put(Media.BUCKET_DISPLAY_NAME, photo.getParentFile().getName());
            row.put(Media.DATE_TAKEN, photo.lastModified());
            if (selection == null || row.get(Media.BUCKET_ID).equals(selectionArgs[0])) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    values[c] = row.get(projection[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private static void collect(File dir, List<File> photos) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, photos);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                photos.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
