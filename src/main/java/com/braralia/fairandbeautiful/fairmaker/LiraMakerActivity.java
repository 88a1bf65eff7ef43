/*
 * Lets the user smooth and whiten the skin of a face in a chosen image and compare the result
 * against the original. loadImage reads and fits the image on a background thread and shows it.
 * FaceDetectTask then finds face landmarks, bounds the face outline in faceRect and crops
 * faceBitmap. SkinSmoothTask runs the first smoothing and whitening pass, and later slider
 * releases rerun it through applySkinSmooth. Every pass masks the result to a circle, runs
 * ImageEffects.applyEffect and pastes it over a copy of originalBitmap at faceRect's corner. That
 * copy becomes splitView's foreground, and the compare switch and save action read it.
 */
package com.braralia.fairandbeautiful.fairmaker;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.InterstitialManager;
import com.braralia.fairandbeautiful.NoFaceDemoActivity;
import com.braralia.fairandbeautiful.R;
import com.braralia.fairandbeautiful.SharingActivity;
import com.braralia.fairandbeautiful.util.ImageFitter;
import com.braralia.fairandbeautiful.util.ImageLoader;
import com.braralia.fairandbeautiful.util.ImageSaveTask;
import com.braralia.fairandbeautiful.ShareCallback;
import com.braralia.fairandbeautiful.view.SplitImageView;
import com.km.skinsmoothness.AmniXSkinSmooth;

import java.io.File;

public class LiraMakerActivity extends AppCompatActivity implements ShareCallback {


    private static final String TAG = LiraMakerActivity.class.getSimpleName();
    /**
     * faceBitmap holds the face cut out of the loaded image, and every smoothing pass starts from
     * it, so passes do not build on each other; processedBitmap holds the latest pass's result.
     */
    Bitmap faceBitmap, processedBitmap;
    /**
     * One smoother instance is shared by every pass; each pass runs loadBitmap, initialize, apply,
     * getResultBitmap and release in that order.
     */
    private final AmniXSkinSmooth skinSmoother = AmniXSkinSmooth.getInstance();
    /**
     * Bounds of the face outline in originalBitmap pixels; it stays null when no face is found,
     * which onFaceDetected checks.
     */
    private RectF faceRect;
    private SeekBar smoothnessSeekBar, whitenessSeekBar;
    private LinearLayout skinLayout;
    /**
     * The smoothness slider's progress 0..499 maps to smoothnessMin + step * progress, giving
     * levels 1..500.
     */
    private int smoothnessMax = 500;
    private int smoothnessMin = 1;
    private int smoothnessStep = 1;
    /**
     * The whiteness slider runs 0..40 and maps to -20..20; onProgressChanged scales negative
     * levels by 0.1.
     */
    private int whitenessMax = 20;
    private int whitenessMin = -20;
    private int whitenessStep = 1;
    private int smoothnessLevel = 1;
    private float whitenessLevel = 1;
    private ImageView skinButton;
    /**
     * Tracks whether the skin panel is open, so slideUpDown picks the opening or closing branch.
     */
    private boolean panelExpanded = false;
    /**
     * Split position used when the compare switch is turned on; it stays 50 until FaceDetectTask
     * sets it from the face's horizontal centre.
     */
    private int splitPercent = 50;
    private SwitchCompat compareSwitch;
    /**
     * Full-size image with the processed face pasted in; it is what the save action writes.
     */
    private Bitmap foregroundBitmap;
    private Bitmap originalBitmap;
    private SplitImageView splitView;
    private String imagePath;
    /**
     * Dialog shared by FaceDetectTask and SkinSmoothTask; the dialogs inside loadImage and
     * applySkinSmooth are separate locals that hide this field.
     */
    private ProgressDialog progressDialog;
    private int displayWidth;
    private int displayHeight;

    /**
     * Returns a new ARGB_8888 copy of originalBitmap with overlay drawn on top at (x, y). SRC_OVER
     * lets the transparent corners that toCircle leaves show the original through.
     */
    private Bitmap drawOverlay(int x, int y, @NonNull Bitmap overlay) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(originalBitmap, 0, 0, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        resultCanvas.drawBitmap(overlay, x, y, paint);
        return result;
    }

    /**
     * Under landscape the width takes the larger metric, otherwise the smaller; for metrics
     * 1080x1920 in portrait this gives width 1080 and height 1920.
     */
    private void updateScreenSize(@NonNull Resources resources) {
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        displayWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Loads and fits the image off the main thread, then hands it to face detection. On failure it
     * shows a toast and closes the activity.
     */
    private void loadImage() {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... voids) {
                // The load is bounded by the display size from updateScreenSize, which onCreate
                // calls before this method.
                originalBitmap = ImageLoader.loadBitmap(LiraMakerActivity.this,
                        displayWidth, displayHeight, true, null, imagePath);

                if (originalBitmap != null)
                    originalBitmap = ImageFitter.scaleBitmap(originalBitmap, displayWidth, displayHeight, ImageFitter.ScaleMode.FIT);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (originalBitmap != null) {
                    // FaceDetectTask takes the image as its first varargs element.
                    Bitmap[] bitmaps = {
                            originalBitmap
                    };
                    splitView.setBackgroundImageBitmap(originalBitmap);

                    // This dialog is dismissed first; FaceDetectTask shows the activity-level
                    // dialog in its own onPreExecute.
                    new FaceDetectTask().execute(bitmaps);
                } else {
                    Toast.makeText(LiraMakerActivity.this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(LiraMakerActivity.this, getString(R.string.text_please_wait),
                        getString(R.string.processing), true, false);
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Reruns both effects with the current slider levels, and does nothing until face detection
     * has produced faceBitmap. The smoothing pass reads faceBitmap, and the whitening pass reads
     * that pass's output.
     */
    private void applySkinSmooth() {
        if (faceBitmap != null) {
            new AsyncTask<Void, Void, Void>() {
                private ProgressDialog progressDialog;

                @Override
                protected Void doInBackground(Void... voids) {
                    skinSmoother.loadBitmap(faceBitmap, false);
                    skinSmoother.initialize();
                    skinSmoother.applySmoothness(smoothnessLevel);
                    processedBitmap = skinSmoother.getResultBitmap();
                    skinSmoother.release();

                    skinSmoother.loadBitmap(processedBitmap, false);
                    skinSmoother.initialize();
                    skinSmoother.applyWhiteness(whitenessLevel);
                    processedBitmap = skinSmoother.getResultBitmap();
                    skinSmoother.release();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // This reads compareSwitch, which is only assigned in onCreateOptionsMenu.
                    if (processedBitmap != null) {
                        processedBitmap = toCircle(processedBitmap);
                        processedBitmap = ImageEffects.applyEffect(processedBitmap);
                        foregroundBitmap = drawOverlay((int) faceRect.left, (int) faceRect.top, processedBitmap);
                        splitView.setForegroundImageBitmap(foregroundBitmap);
                        // Keeps touch unveiling in step with the compare switch after the new
                        // foreground is set.
                        if (compareSwitch.isChecked()) {
                            splitView.setUnveilOnTouch(true);
                        } else {
                            splitView.setUnveilOnTouch(false);
                        }
                    }
                }


                @Override
                protected void onPreExecute() {
                    progressDialog = ProgressDialog.show(LiraMakerActivity.this, getString(R.string.text_please_wait),
                            getString(R.string.processing), true, false);
                    super.onPreExecute();
                }
            }.execute();
        }
    }

    /**
     * Draws an opaque oval that fills the bitmap, then draws the bitmap with SRC_IN. Pixels are
     * kept only where the oval is, and the corners outside it stay transparent. The oval's colour
     * is replaced by the bitmap's pixels; only its coverage counts.
     */
    public Bitmap toCircle(Bitmap bitmap) {
        Bitmap outPutBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outPutBitmap);
        final int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outPutBitmap;
    }

    @Override
    public void shareFile(final File path) {

         // The saved file's path string is passed under the "imageUrl" key.
         Intent intent=new Intent(LiraMakerActivity.this,SharingActivity.class);
          intent.putExtra("imageUrl",path.getPath());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // An interstitial is shown only when one is ready, and back navigation goes ahead either
        // way.
        if(InterstitialManager.isAdAvailable(getApplication())){
            InterstitialManager.showAd();
        }
        super.onBackPressed();

    }

    /**
     * Only the back action is handled here; every other view id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_maker);
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set up the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.app_name) + "</font>"));

        splitView = findViewById(R.id.imageViewOutput);
        // Split at 100 with unveiling off is the same state the compare switch's off branch
        // restores.
        splitView.setSplitPercent(100);
        splitView.setUnveilOnTouch(false);


        skinLayout = findViewById(R.id.skinLinear);
        skinButton = findViewById(R.id.buttonSkim);

        smoothnessSeekBar = findViewById(R.id.seekbar_adjust_smoothness);
        // With max 500, min 1 and step 1 this is 499.
        smoothnessSeekBar.setMax((smoothnessMax - smoothnessMin) / smoothnessStep);
        smoothnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 299 gives level 300.
                smoothnessLevel = smoothnessMin + (smoothnessStep * progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Processing runs only when the user lets go of the slider, not on every progress
                // change.
                applySkinSmooth();
            }
        });

        whitenessSeekBar = findViewById(R.id.seekbar_adjust_whiteness);
        whitenessSeekBar.setProgress(0);
        whitenessSeekBar.setMax((whitenessMax - whitenessMin) / whitenessStep);
        whitenessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 5 gives -15, scaled to -1.5; progress 30 gives 10,
                // unscaled.
                whitenessLevel = whitenessMin + (whitenessStep * progress);
                if (whitenessLevel < 0) {
                    whitenessLevel = whitenessLevel * 0.1F;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applySkinSmooth();
            }
        });

        updateScreenSize(getResources());
        final Intent i = getIntent();
        // When the intent is null, neither branch runs, so nothing is loaded and the activity
        // stays open.
        if (i != null) {
            imagePath = i.getStringExtra("imgPath");
            if (imagePath != null) {
                loadImage();
            } else {
                Toast.makeText(this, getString(R.string.not_supported_file), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        if(InterstitialManager.isAdAvailable(getApplication())){
            InterstitialManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.switchmenuitem).setActionView(R.layout.layout_switch);
        // The switch lives in the menu item's action view, so compareSwitch exists only after this
        // method has run.
        compareSwitch = menu.findItem(R.id.switchmenuitem).getActionView().findViewById(R.id.switchbutton);
        compareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on before a processed result exists sets it back to off. That
                // call re-enters this listener with isChecked false, which returns here again
                // without touching splitView.
                if (faceBitmap == null || faceBitmap.isRecycled() || processedBitmap == null || processedBitmap.isRecycled()) {

                    compareSwitch.setChecked(false);
                    return;
                } else if (isChecked) {
                    if (processedBitmap != null) {
                        splitView.setDebugDrawToShow(true);
                        // Places the split at the face centre found by FaceDetectTask.
                        splitView.setSplitPercent(splitPercent);
                        splitView.setUnveilOnTouch(true);
                    }
                } else {
                    splitView.setDebugDrawToShow(false);
                    splitView.setSplitPercent(100);
                    splitView.setUnveilOnTouch(false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                // The check is on processedBitmap, but the image saved is foregroundBitmap, the
                // full composite. This activity is also passed as the ShareCallback, whose
                // shareFile opens SharingActivity.
                if (processedBitmap != null)
                    new ImageSaveTask(this, foregroundBitmap, this).execute();
                return true;
            case android.R.id.home:
                finish();
                // The home case breaks instead of returning, so super.onOptionsItemSelected still
                // runs.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the skin panel. Opening shows the panel, animates the button and raises its bottom
     * margin when the animation ends. Closing hides the panel at once, animates the button and
     * resets its margin to 5.
     */
    public void slideUpDown(View view) {
        if (!panelExpanded) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

            skinLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinLayout.getLayoutParams();

            // The start Y is half the panel's layout width, and the end Y sits the button's height
            // plus 10 above the panel's top margin.
            int fromYDelta = params.width / 2;
            int toYDelta = params.topMargin - (lp.height) - 10;

            int startBottomMargin = lp.bottomMargin;
            // The rise is 1.5 times the gap between the button's top margin and toYDelta; for
            // topMargin 0 and toYDelta -150 it is 225.
            int bottomMarginRise = (int) ((lp.topMargin - toYDelta) * 1.5);
            Log.e("animation", "start y" + toYDelta);


            // TranslateAnimation takes (fromX, toX, fromY, toY).
            TranslateAnimation anim = new TranslateAnimation(lp.leftMargin, lp.topMargin, fromYDelta, toYDelta);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The animation is cleared before the margins change, so the final position
                    // comes from the layout params and not from the animation.
                    skinButton.clearAnimation();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinLayout.getLayoutParams();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

                    lp.bottomMargin = bottomMarginRise + startBottomMargin;
                    Log.e("margine", "left: " + lp.leftMargin + " top: " + lp.topMargin + " bottom: " + lp.bottomMargin);
                    skinButton.setLayoutParams(lp);
                    // The button's selected state follows panelExpanded.
                    skinButton.setSelected(true);

                }
            });

            skinButton.startAnimation(anim);

            panelExpanded = true;
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();
            int toXDelta = lp.topMargin;
            int fromYDelta = lp.leftMargin;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinLayout.getLayoutParams();
            // This reduces to 1.5 times the button's bottom margin; for a margin of 40 the Y
            // target is 60.
            int toYDelta = (int) ((params.height - (params.height - lp.bottomMargin)) * 1.5);
            skinLayout.setVisibility(View.GONE);

            // The button's left margin is used as both the starting X and the starting Y.
            TranslateAnimation anim = new TranslateAnimation(fromYDelta, toXDelta, fromYDelta, toYDelta);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    skinButton.clearAnimation();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinButton.getLayoutParams();

                    // Resets the bottom margin that the opening branch raised.
                    lp.bottomMargin = 5;
                    skinButton.setLayoutParams(lp);
                    skinButton.setSelected(false);

                }
            });

            skinButton.startAnimation(anim);

            panelExpanded = false;
        }
    }

    /**
     * Runs the first processing pass after face detection. It sets both sliders to 60% of their
     * range and runs the two-step pass twice. The first pass uses whatever whitenessLevel holds
     * when it starts, and the second uses the new whiteness value. It then composites the result
     * and turns the compare switch on.
     */
    class SkinSmoothTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            // Start both sliders at 60% of their range
            final int intensityValue = ((smoothnessMax - smoothnessMin) * 60 / 100) + smoothnessMin;
            // Only the sliders are set on the main thread; the smoothing runs here, in the
            // background, and has set processedBitmap by the time onPostExecute reads it.
            smoothnessLevel = smoothnessMin + (smoothnessStep * intensityValue);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    smoothnessSeekBar.setProgress(intensityValue);
                }
            });
            skinSmoother.loadBitmap(faceBitmap, false);
            skinSmoother.initialize();
            skinSmoother.applySmoothness(smoothnessLevel);
            processedBitmap = skinSmoother.getResultBitmap();
            skinSmoother.release();

            skinSmoother.loadBitmap(processedBitmap, false);
            skinSmoother.initialize();
            skinSmoother.applyWhiteness(whitenessLevel);
            processedBitmap = skinSmoother.getResultBitmap();
            skinSmoother.release();

            // 40 * 60 / 100 = 24, so whitenessLevel becomes -20 + 24 = 4, which matches slider
            // progress 24.
            final int whitevalue = ((whitenessMax - whitenessMin) * 60 / 100);
            whitenessLevel = whitenessMin + (whitenessStep * whitevalue);
            if (whitenessLevel < 0) {
                whitenessLevel = whitenessLevel * 0.1F;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    whitenessSeekBar.setProgress(whitevalue);
                }
            });
            skinSmoother.loadBitmap(faceBitmap, false);
            skinSmoother.initialize();
            skinSmoother.applySmoothness(smoothnessLevel);
            processedBitmap = skinSmoother.getResultBitmap();
            skinSmoother.release();

            skinSmoother.loadBitmap(processedBitmap, false);
            skinSmoother.initialize();
            skinSmoother.applyWhiteness(whitenessLevel);
            processedBitmap = skinSmoother.getResultBitmap();
            skinSmoother.release();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is set to null after dismissal, so a later FaceDetectTask.onPreExecute
            // would create a new one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (processedBitmap != null) {
                processedBitmap = toCircle(processedBitmap);
                processedBitmap = ImageEffects.applyEffect(processedBitmap);
                foregroundBitmap = drawOverlay((int) faceRect.left, (int) faceRect.top, processedBitmap);
                splitView.setForegroundImageBitmap(foregroundBitmap);
                // Checking the switch runs its listener, which moves the split to splitPercent and
                // turns on unveiling.
                compareSwitch.setChecked(true);
            }
        }
    }

    /**
     * Detects face landmarks on the loaded image in the background and derives faceRect,
     * splitPercent and a copy of the image. On the main thread it crops the face and starts
     * SkinSmoothTask, or opens NoFaceDemoActivity when no usable face is found.
     */
    class FaceDetectTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private PointF[][] landmarks;

        // Closed path through points[startIndex..endIndex], smoothed with interpolated points between neighbours
        private Path buildPath(@NonNull PointF[] points, int startIndex, int endIndex) {
            Path path = new Path();
            path.moveTo(points[startIndex].x, points[startIndex].y);
            // Indices wrap within the range. With startIndex 0 and endIndex 19 the range is 20, so
            // i = 0 uses previous index 19, and i = 19 uses next 0 and next-next 1, which closes
            // the loop smoothly.
            int range = endIndex - startIndex + 1;
            for (int i = startIndex; i <= endIndex; ++i) {
                int index_p = startIndex + ((i - startIndex) + range - 1) % range;
                int index_c = startIndex + ((i - startIndex) + range) % range;
                int index_n = startIndex + ((i - startIndex) + range + 1) % range;
                int index_nn = startIndex + ((i - startIndex) + range + 2) % range;
                addBezierSegment(path, points[index_p], points[index_c], points[index_n], points[index_nn]);
            }
            path.close();
            return path;
        }

        /**
         * Adds a line to p1, then lines to two points that Effect.interpolate computes from the
         * four neighbours at parameters 1/3 and 2/3, filling in the p1-to-p2 span.
         */
        private void addBezierSegment(@NonNull Path path, @NonNull PointF p0, @NonNull PointF p1, @NonNull PointF p2, @NonNull PointF p3) {
            PointF q = new PointF();
            path.lineTo(p1.x, p1.y);
            com.dexati.face.algorithm.Effect.interpolate(q, 1.0f / 3, p0, p1, p2, p3);
            path.lineTo(q.x, q.y);
            com.dexati.face.algorithm.Effect.interpolate(q, 2.0f / 3, p0, p1, p2, p3);
            path.lineTo(q.x, q.y);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            landmarks = com.dexati.face.algorithm.Feature.detectLandmarks(LiraMakerActivity.this, bitmaps[0], imagePath);
            // Only the first detected face is used, and points 0..19 must exist, since buildPath
            // indexes them directly.
            if (landmarks.length > 0) {
                int index = 0;
                PointF[] points = landmarks[0];
                for (PointF point : points) {
                    ++index;
                    Log.e(TAG, "AD" + index + " : " + point);
                }
                Path faceOutline = buildPath(points, 0, 19);
                faceRect = new RectF();
                faceOutline.computeBounds(faceRect, true);
                float x = faceRect.centerX();
                if (x <= 0) x = 1;
                // This equals x / width. For width 1000 and centre 420 the scale is 0.42, so
                // splitPercent becomes 42; a centre at or below 0 is raised to 1 first.
                double scale = 1 - ((bitmaps[0].getWidth() - x) / bitmaps[0].getWidth());
                splitPercent = (int) (scale * 100);
                // A mutable copy is taken so faceBitmap does not share pixels with originalBitmap.
                faceBitmap = bitmaps[0].copy(bitmaps[0].getConfig(), true);
                Canvas faceCanvas = new Canvas(faceBitmap);
                faceCanvas.save();
                faceCanvas.clipPath(faceOutline);
                faceCanvas.restore();
            }
            // The result is always null; callers learn the outcome from faceRect and faceBitmap.
            return null;
        }

        protected void onFaceDetected(@Nullable Bitmap bmp) {
            // faceRect is only assigned when landmarks were found, so null here means no face.
            if (faceRect == null) {
                progressDialog.dismiss();
                Intent i = new Intent(LiraMakerActivity.this, NoFaceDemoActivity.class);
                startActivity(i);
                finish();
            } else {
                try {
                    // Vertical circle position for splitView. yOffset is half the height
                    // difference between view and image, and scale is the smaller height over the
                    // larger. For view height 1600, image height 1200, face top 300 and face
                    // height 400: yOffset 200, scale 0.75, cy = 225 + 200 - 200 = 225.
                    int yOffset = Math.abs(splitView.getHeight() / 2 - originalBitmap.getHeight() / 2);
                    float scale = originalBitmap.getHeight() > splitView.getHeight() ? (float) splitView.getHeight() / originalBitmap.getHeight() : (float) originalBitmap.getHeight() / splitView.getHeight();
                    float cy = scale * faceRect.top + yOffset - faceRect.height() / 2;
                    if (cy < yOffset) cy = yOffset;
                    splitView.setSplitFilterCirclecY(cy);
                    // The crop throws IllegalArgumentException when faceRect reaches past the
                    // image or has zero size, and that case is treated like no face found.
                    faceBitmap = Bitmap.createBitmap(faceBitmap, (int) faceRect.left, (int) faceRect.top, (int) faceRect.width(), (int) faceRect.height());
                } catch (IllegalArgumentException e) {
                    progressDialog.dismiss();
                    Intent i = new Intent(LiraMakerActivity.this, NoFaceDemoActivity.class);
                    startActivity(i);
                    finish();
                    return;
                }
                // SkinSmoothTask needs the cropped faceBitmap, so it starts only after the crop
                // succeeds.
                new SkinSmoothTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // A dialog is created only if none is already showing in the shared field.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(LiraMakerActivity.this);
                progressDialog.setTitle(getString(R.string.please_wait));
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            onFaceDetected(bmp);
        }

    }


}
