/*
 * Fades the edge of an image by multiplying its alpha with an elliptical radial mask. The mask is
 * fully opaque out to 80% of the way from the centre to each edge, then falls to transparent at
 * the edge. The input bitmap is not drawn on; a mutable ARGB_8888 copy is masked and returned.
 */
package com.braralia.fairandbeautiful.fairmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class ImageEffects {

    /**
     * Fades the outer fifth of the circle-masked face to transparent, so that laid over the photo
     * it blends in without a hard edge.
     */
    public static Bitmap applyEffect(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The gradient is defined on a unit circle at the origin: opaque from radius 0 to 0.8,
        // then alpha falls to zero at radius 1. CLAMP keeps everything beyond radius 1
        // transparent, so the corners vanish.
        RadialGradient fade = new RadialGradient(0, 0, 1, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0, 0.8f, 1}, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Scaling by half the size and then translating to the centre, in that order, stretches
        // the unit circle into an ellipse touching all four edges. For a 200x100 bitmap the radii
        // become 100 and 50, centred at (100, 50).
        matrix.setScale(result.getWidth() / 2f, result.getHeight() / 2f);
        matrix.postTranslate(result.getWidth() / 2f, result.getHeight() / 2f);
        fade.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(fade);
        // DST_IN keeps the bitmap's colours and multiplies its alpha by the paint's alpha. Only
        // the gradient's alpha matters, not its black colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(result).drawPaint(paint);
        return result;
    }
}
