// Stand-in for the face library's spline maths: Catmull-Rom interpolation, computed for real.
package com.dexati.face.algorithm;

import android.graphics.PointF;

public class Effect {
    /** Sets out to the point at t (0..1) of the Catmull-Rom spline between p1 and p2. */
    public static void interpolateSpline(PointF out, float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        out.x = spline(t, p0.x, p1.x, p2.x, p3.x);
        out.y = spline(t, p0.y, p1.y, p2.y, p3.y);
    }

    public static void interpolate(PointF out, float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        interpolateSpline(out, t, p0, p1, p2, p3);
    }

    private static float spline(float t, float v0, float v1, float v2, float v3) {
        return 0.5f * (2 * v1 + (v2 - v0) * t + (2 * v0 - 5 * v1 + 4 * v2 - v3) * t * t
                + (3 * v1 - v0 - 3 * v2 + v3) * t * t * t);
    }
}
