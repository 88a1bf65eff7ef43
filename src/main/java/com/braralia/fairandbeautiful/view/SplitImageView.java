/*
 * Draws a before/after comparison. The background is scaled to fit and centred, and the foreground
 * is drawn into the same rectangle but cut off on the right at a split position. onDraw records
 * that rectangle in imageRect, and onTouchEvent uses it to turn a finger's x into a split percent,
 * so touches are ignored until a draw with a background has happened. Each setter except
 * setUnveilOnTouch stores its value and requests a redraw.
 */
package com.braralia.fairandbeautiful.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the background image fitted to the view and, over it, the foreground image from the left
 * edge up to the split percent of the image's width.
 */
public class SplitImageView extends View {
    private Bitmap background, foreground;
    /**
     * At 100 the foreground covers the whole image; at 0 it is hidden.
     */
    private int splitPercent = 100;
    private boolean unveilOnTouch, debugDraw;
    /**
     * A y position in view pixels, used only by the debug circle.
     */
    private float circleY;
    private final RectF imageRect = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBackgroundImageBitmap(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void setForegroundImageBitmap(Bitmap bitmap) {
        foreground = bitmap;
        invalidate();
    }

    public void setSplitPercent(int percent) {
        splitPercent = percent;
        invalidate();
    }

    public void setUnveilOnTouch(boolean unveil) {
        unveilOnTouch = unveil;
    }

    /** Shows the split line, with a circle on it at the y of setSplitFilterCirclecY. */
    public void setDebugDrawToShow(boolean show) {
        debugDraw = show;
        invalidate();
    }

    public void setSplitFilterCirclecY(float y) {
        circleY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background == null) {
            return;
        }
        // Uses the smaller of the two ratios so the image fits inside the view. A 300x400 bitmap
        // in a 600x600 view gives min(2, 1.5) = 1.5 and draws at 450x600.
        float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
        float width = background.getWidth() * scale, height = background.getHeight() * scale;
        // Centres the scaled image; in the example it spans x 75 to 525 and y 0 to 600.
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(background, null, imageRect, null);
        if (foreground == null) {
            return;
        }
        // The split is a fraction of the drawn image's width, not the view's. At 50 percent the
        // example gives 75 + 450 * 50 / 100 = 300.
        float splitX = imageRect.left + imageRect.width() * splitPercent / 100;
        // Save and restore bracket the clip, so the debug line and circle drawn afterwards are not
        // cut off.
        canvas.save();
        canvas.clipRect(imageRect.left, imageRect.top, splitX, imageRect.bottom);
        // The foreground is stretched into the background's rectangle, so the two line up only
        // when both bitmaps have the same aspect ratio.
        canvas.drawBitmap(foreground, null, imageRect, null);
        canvas.restore();
        if (debugDraw) {
            canvas.drawLine(splitX, imageRect.top, splitX, imageRect.bottom, linePaint);
            // The radius is 20 dp, converted to pixels with the display density.
            canvas.drawCircle(splitX, circleY, 20 * getResources().getDisplayMetrics().density, linePaint);
        }
    }

    /** With unveil on touch, a touch or drag moves the split to the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands the touch back when unveiling is off, or before a draw has filled imageRect.
        if (!unveilOnTouch || imageRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Maps the finger's x to a percent of the image width, clamped to 0..100 so drags past
        // either edge stop at the ends. In the example, any x of 525 or more gives 100. Returning
        // true keeps the rest of the gesture coming to this view.
        setSplitPercent((int) Math.max(0, Math.min(100, (event.getX() - imageRect.left) * 100 / imageRect.width())));
        return true;
    }
}
