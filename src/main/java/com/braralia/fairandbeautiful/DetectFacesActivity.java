/*
 * Finds photos with faces in one gallery bucket and lists them in a grid; tapping one opens
 * LiraMakerActivity with its path. onCreate wires the views through initGallery and then calls
 * loadImages. loadImages picks a bucket with getBiggestBucketId, queries its file paths newest
 * first and starts a LoadFacesTask. The task runs isFaceImage on a background thread and publishes
 * each examined path to the UI thread, where face paths are added to GalleryAdapter. Work comes in
 * batches of up to ten faces: the static processedCount lets the find-more button resume where the
 * last batch stopped, while foundCount limits each batch.
 */
package com.braralia.fairandbeautiful;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.face.algorithm.Effect;
import com.dexati.face.algorithm.Feature;
import com.braralia.fairandbeautiful.util.ImageLoader;
import com.braralia.fairandbeautiful.fairmaker.LiraMakerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class DetectFacesActivity extends AppCompatActivity{

    //---------- member ------------------
    private LinearLayout galleryLayout;
    /**
     * Universal Image Loader singleton, set in initGallery; GalleryAdapter uses it to load the
     * thumbnails.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private TextView noGalleryText = null;
    private GridView galleryGrid;
    /**
     * Created once in loadImages and reused by later calls, so faces from every batch stay in the
     * same grid.
     */
    private GalleryAdapter galleryAdapter;
    /**
     * The most recently started task; onPause cancels it.
     */
    private LoadFacesTask loadTask;
    private Button findMoreButton;

    /**
     * Index of the next image to examine, shared by all batches. Each task starts its loop here,
     * and handleProgress advances it by one per examined image on the UI thread. Being static, it
     * outlives the activity, so onCreate resets it.
     */
    private static int processedCount = 0;
    /**
     * Faces found in the current batch; onPreExecute zeroes it and doInBackground stops once it
     * reaches 10.
     */
    private static int foundCount = 0;
    /**
     * Paths of the chosen bucket, rebuilt by each loadImages call; a task keeps the list it was
     * given.
     */
    private ArrayList<String> imagePaths;

    //---------- Process ------------------

    private int countBucketImages(String bucketId) {
        // Counts the images whose BUCKET_ID matches by querying their paths and reading the cursor
        // size; the sort order has no effect on the count.
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor bucketImages = galleryLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor gives -1, which never beats a size of 0 in getBiggestBucketId.
        if (bucketImages == null) {
            return -1;
        }
        int count = bucketImages.getCount();
        bucketImages.close();
        return count;
    }

    /**
     * Builds a closed outline through points[i0..i2] inclusive, treated as a ring: for each point
     * m, the wrapped previous index and the next two indices feed addBezierSegment. With i0 = 0
     * and i2 = 19, size is 20: m = 0 gives m0 = 19, m1 = 1, m2 = 2, and m = 19 gives m0 = 18, m1 =
     * 0, m2 = 1. Each of the 20 points adds three line segments.
     */
    private Path createFacePath(PointF[] points, int i0, int i2) {
        Path path = new Path();
        path.moveTo(points[i0].x, points[i0].y);
        int size = i2 - i0 + 1;
        for (int m = i0; m <= i2; ++m) {
            int m0 = (size + (m - i0) - 1) % size + i0;
            int m1 = (m - i0 + 1) % size + i0;
            int m2 = (m - i0 + 2) % size + i0;
            addBezierSegment(path, points[m0], points[m], points[m1], points[m2]);
        }
        path.close();
        return path;
    }

    /**
     * Shows an ad, if AdManager reports one available, before the usual back handling.
     */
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
        setContentView(R.layout.activity_detect_faces);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The counters are static, so a new instance starts over from the first image here.
        processedCount = 0;
        foundCount = 0;
        // initGallery must run before loadImages, which reads galleryLayout, noGalleryText and
        // galleryGrid.
        initGallery();
        findMoreButton = findViewById(R.id.btn_find_more);
        findMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadImages();
            }
        });
        loadImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

     /**
      * Cancelling with interruption stops the scan at the next isCancelled check in
      * doInBackground. onCancelled then hides the loading panel and may offer the find-more
      * button.
      */
     @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Adds three straight segments: one to p2, then one to each point that
     * Effect.interpolateSpline writes into tmp for parameters 1/3 and 2/3 of the p1..p4 spline.
     * The next call starts with a line to p3, so consecutive calls chain around the outline.
     */
    private void addBezierSegment(Path path, PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF tmp = new PointF();
        path.lineTo(p2.x, p2.y);
        Effect.interpolateSpline(tmp, 0.33333334f, p1, p2, p3, p4);
        path.lineTo(tmp.x, tmp.y);
        Effect.interpolateSpline(tmp, 0.6666667f, p1, p2, p3, p4);
        path.lineTo(tmp.x, tmp.y);
    }

    /**
     * Returns true only when the first detected face's outline is large. The bitmap is decoded at
     * a reduced size with 200 by 200 as the requested bounds, and points 0 to 19 of face 0 form
     * the outline. Its bounding box must reach a sixth of the bitmap in both width and height, by
     * integer division; for a 180 by 240 bitmap the box needs width 30 and height 40. Paths ending
     * in GIF, in any case, are skipped.
     */
    private boolean isFaceImage(String imgPath) {
        boolean retValue = false;
        Log.v("KM", "Checking Image :" + imgPath);
        if (!imgPath.toUpperCase().endsWith("GIF")) {
            try {
                Bitmap faceImage = ImageLoader.decodeSampledBitmap(imgPath, 200, 200);
                PointF[][] facePoints = Feature.detectFacePoints(this, faceImage, imgPath);
                if (facePoints.length > 0) {
                    Path faceOutline = createFacePath(facePoints[0], 0, 19);
                    RectF faceBounds = new RectF();
                    faceOutline.computeBounds(faceBounds, true);
                    retValue = faceBounds.width() >= (faceImage.getWidth() / 6) && faceBounds.height() >= (faceImage.getHeight() / 6);
                }
            } catch (Throwable throwable) {
                Log.v("KM", "Error while checking file :" + imgPath, throwable);
            }
        }
        return retValue;
    }

    //---------- UI ------------------
    private void initGallery() {
        galleryLayout = findViewById(R.id.layoutGalleryPhoto);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        noGalleryText = galleryLayout.findViewById(R.id.textview_no_gallery_image);
        galleryGrid = galleryLayout.findViewById(R.id.gridGallery);
        // A tap can only land on an item after loadImages has set galleryAdapter as the grid's
        // adapter. The chosen path goes to LiraMakerActivity under the imgPath extra.
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                String path = galleryAdapter.getPath(position);
                Intent editorIntent = new Intent();
                editorIntent.setClass(DetectFacesActivity.this, LiraMakerActivity.class);
                editorIntent.putExtra("imgPath", path);
                startActivity(editorIntent);
            }
        });

    }
    /**
     * File.length() returns 0 for a missing file as well as an empty one, so both are left out.
     */
    private void addImagePath(Cursor bucketImages, int pathColumnIndex) {
        File testFile = new File(bucketImages.getString(pathColumnIndex));
        if( testFile.length() != 0 ) {
            imagePaths.add(bucketImages.getString(pathColumnIndex));
        }
    }

    /**
     * Each call re-queries the chosen bucket in full. The new task then starts from
     * processedCount, so a find-more press skips images examined by earlier batches.
     */
    private void loadImages() {
        String bucketId = getBiggestBucketId();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // With no bucket at all the cursor stays null and the path list ends up empty.
        Cursor bucketImages = bucketId == null ? null : galleryLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        imagePaths = new ArrayList<>();
        if (bucketImages != null) {
            for (int i = 0; i < bucketImages.getCount(); i++) {
                bucketImages.moveToPosition(i);
                int pathColumnIndex = bucketImages.getColumnIndex(MediaStore.Images.Media.DATA);
                addImagePath(bucketImages, pathColumnIndex);
            }
            bucketImages.close();
        }
        // The grid is shown before the task runs. It is hidden again below when the list is empty,
        // and showResults hides it when a batch ends with no faces in the adapter.
        noGalleryText.setVisibility(View.GONE);
        galleryGrid.setVisibility(View.VISIBLE);
        if (galleryAdapter == null) {
            galleryAdapter = new GalleryAdapter(galleryLayout.getContext());
            galleryGrid.setAdapter(galleryAdapter);
        }

        loadTask = new LoadFacesTask(imagePaths);
        // execute runs onPreExecute on this thread before returning, so the find-more button is
        // already hidden and the loading panel shown. On a first run with an empty list, the
        // background loop does nothing and showResults shows the done toast, since processedCount
        // and the size are both 0.
        loadTask.execute(new Void[0]);
        if ( imagePaths == null || imagePaths.size() <= 0 ){
            noGalleryText.setVisibility(View.VISIBLE);
            galleryGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the first bucket named camera, ignoring case, wherever it falls in the list. Otherwise
     * it picks the bucket with the most images: ties keep the earlier one, and index 0 stays
     * chosen if no count exceeds 0. Example: Screenshots with 50 images followed by Camera with 30
     * returns Camera, since the name match breaks the loop. Returns null only when there are no
     * buckets.
     */
    private String getBiggestBucketId() {
        ArrayList<Bucket> buckets = getBuckets();
        int biggestIndex = 0;
        int size = 0;
        if (buckets != null) {
            for (int i = 0; i < buckets.size(); i++) {
                if (buckets.get(i).getBucketName().equalsIgnoreCase("camera")) {
                    biggestIndex = i;
                    break;
                } else {
                    // Each improvement queries the media store twice, once to compare and once to
                    // store the size.
                    if (countBucketImages(buckets.get(i).bucketId) > size) {
                        biggestIndex = i;
                        size = countBucketImages(buckets.get(i).bucketId);
                    }
                }
            }
        }
        return buckets != null && !buckets.isEmpty() ? buckets.get(biggestIndex).bucketId : null;
    }

    /**
     * Reads every image newest first and keeps one Bucket per distinct display name, filled from
     * that name's newest row. Buckets sharing a display name collapse into one entry carrying the
     * id of whichever holds the newest image. The list is ordered by each bucket's newest image.
     */
    private ArrayList<Bucket> getBuckets() {
        ArrayList<Bucket> buckets = new ArrayList<>();

        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        Cursor bucketImages = galleryLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        HashSet<String> bucketNames = new HashSet<>();
        if (bucketImages != null) {
            for (int i = 0; i < bucketImages.getCount(); i++) {
                Bucket bucket = new Bucket();
                bucketImages.moveToPosition(i);
                int pathColumnIndex = bucketImages.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketNameColumnIndex = bucketImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumnIndex = bucketImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                bucketImages.getColumnIndex(MediaStore.Images.Media._ID);
                String bucketName = bucketImages.getString(bucketNameColumnIndex);
                bucket.setBucketName(bucketName);
                bucket.setImagePath(bucketImages.getString(pathColumnIndex));
                bucket.bucketId = bucketImages.getString(bucketIdColumnIndex);

                // HashSet.add returns false for a name already seen, so only the first row per
                // name makes a Bucket.
                if (bucketNames.add(bucketName)) {
                    buckets.add(bucket);
                }
            }
            bucketImages.close();
        }
        return buckets;
    }

    //inner class
    public class GalleryAdapter extends BaseAdapter {

        Context context;
        SparseBooleanArray checkedItems;
        ArrayList<String> paths;

        private DisplayImageOptions displayOptions;

        /**
         * Holds the paths of face images in the order found. The display options show ic_loader
         * while loading and on failure, keep bitmaps in memory, and turn each loaded bitmap into a
         * 140 by 140 thumbnail cropped around its centre. They are passed on every displayImage
         * call, so the app-wide defaults do not apply to this grid.
         */
        GalleryAdapter(Context context) {
            this.context = context;
            checkedItems = new SparseBooleanArray();
            paths = new ArrayList<>();
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_loader)
                    .showImageOnFail(R.drawable.ic_loader)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(final Bitmap source) {
                            return ThumbnailUtils.extractThumbnail(source, 140,
                                    140);
                        }
                    }).cacheInMemory(true).build();
        }

        public String getPath(int position) {
            return paths.get(position);
        }

        /**
         * Called from handleProgress on the UI thread; notifyDataSetChanged makes the grid redraw
         * with the new item.
         */
        public void addPath(String path) {
            paths.add(path);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; paths are only appended, so a position keeps its
            // path.
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.album_list_items_gallery_adapter, null);
            }
            ImageView imageView = convertView.findViewById(R.id.imageView);
            String path = getPath(i);
            Object imgViewTag = imageView.getTag();
            if (!TextUtils.equals(path, imgViewTag != null ? imgViewTag.toString() : null)) {

                imageLoader.cancelDisplayTask(imageView);
                imageLoader.displayImage("file://" + paths.get(i), imageView, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        Animation anim = AnimationUtils.loadAnimation(context,
                                android.R.anim.fade_in);
                        view.startAnimation(anim);
                        super.onLoadingComplete(imageUri, view, loadedImage);

                    }
                });
                imageView.setTag(path);
            }
            return convertView;
        }
    }

    /**
     * Scans images for faces off the UI thread and publishes one value per examined image: the
     * path for a face, or the sentinel progress otherwise. The list field holds the caller's own
     * reference, not a copy.
     */
    class LoadFacesTask extends AsyncTask<Void, String, Void> {
        private ArrayList<String> images = new ArrayList<>();
        LoadFacesTask(ArrayList<String> imagePaths) {
            images = imagePaths;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            // Example: with 25 paths and the tenth face at index 13, indices 0 to 13 are examined
            // and processedCount reaches 14. showResults then offers find-more, and the next batch
            // starts at 14.
            for (int i = processedCount; i < images.size(); i++) {
                if (isCancelled()) {
                    break;
                }
                // A batch stops once 10 faces have been counted. foundCount is incremented here,
                // as each face is found, so the count does not wait for the UI thread.
                if (foundCount < 10) {
                    if (isFaceImage(images.get(i))) {
                        foundCount++;
                        publishProgress(images.get(i));
                    } else {
                        publishProgress("progress");
                    }
                } else {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            // A cancelled run, such as one cancelled from onPause, offers the find-more button
            // while any image is left unexamined, as showResults does.
            if (processedCount < images.size()) {
                findMoreButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            showResults(aVoid);
        }

        /**
         * Zeroing foundCount here gives each batch its own limit of ten faces, while
         * processedCount carries over.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            foundCount = 0;
            findMoreButton.setVisibility(View.GONE);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            handleProgress(values);
        }

        /**
         * Every value counts as one examined image; only values other than the progress sentinel
         * are paths to add.
         */
        protected void handleProgress(final String... values) {
            processedCount++;
            if (!values[0].equalsIgnoreCase("progress")) {
                galleryAdapter.addPath(values[0]);
            }
        }

        /**
         * Runs when a batch ends without cancellation. If processedCount equals the list size,
         * every image has been examined and a done toast is shown; anything less offers find-more.
         * An ad is shown after each batch if one is available.
         */
        protected void showResults(final Void aVoid) {
            // if no face found then show no gallery interface
            if (galleryAdapter.getCount() <= 0) {
                noGalleryText.setVisibility(View.VISIBLE);
                galleryGrid.setVisibility(View.INVISIBLE);
            }
            // hide loading bar
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            if (processedCount == images.size()) {
                Toast.makeText(DetectFacesActivity.this, R.string.done_detection_toast, Toast.LENGTH_SHORT).show();
            } else {
                findMoreButton.setVisibility(View.VISIBLE);
            }
            if (AdManager.isAdAvailable(getApplication())) {
                AdManager.showAd();
            }
        }
    }

    /**
     * Describes one gallery bucket from getBuckets: its display name, its id and the path of its
     * newest image.
     */
    public class Bucket {
        private String bucketName;
        private String imagePath;
        public String bucketId;

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(final String bucketName) {
            this.bucketName = bucketName;
        }

        public void setImagePath(final String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
