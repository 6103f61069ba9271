/*
 * Traces six circle outlines as black arcs that grow 5 degrees on each drawSelf call. The
 * positions, sizes and colours are public statics, so CircleView fills its circles in exactly the
 * same places.
 */
package com.zenbefen.android.wuxiwireless.guide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;

public class ArcView {

    public static int color1 = Color.parseColor("#2fdee9");

    /**
     * These statics are computed once, when the class loads, from Variable.WIDTH and
     * Variable.HEIGHT, so those must already hold the screen size; e.g. width 1080 gives radius1 =
     * 208.
     */
    public static int radius1 = (int) (Variable.WIDTH * 0.387 * 0.5);

    public static int[] center1 = { (int) (Variable.WIDTH * 0.3), (int) (Variable.HEIGHT * 0.457423) };

    public static int color2 = Color.parseColor("#e02ab3");

    public static int radius2 = (int) (Variable.WIDTH * 0.14 * 0.5);

    public static int[] center2 = { (int) (Variable.WIDTH * 0.3253), (int) (Variable.HEIGHT * 0.5557) };

    public static int color3 = Color.parseColor("#ff9600");

    public static int radius3 = (int) (Variable.WIDTH * 0.5646586345382 * 0.5);

    public static int[] center3 = { (int) (Variable.WIDTH * 0.62), (int) (Variable.HEIGHT * 0.38) };

    public static int color4 = Color.parseColor("#ffea00");

    public static int radius4 = (int) (Variable.WIDTH * 0.641 * 0.5);

    public static int[] center4 = { (int) (Variable.WIDTH * 0.464257), (int) (Variable.HEIGHT * 0.345562) };

    public static int color5 = Color.parseColor("#84d51a");

    public static int radius5 = (int) (Variable.WIDTH * 0.441 * 0.5);

    public static int[] center5 = { (int) (Variable.WIDTH * 0.545382), (int) (Variable.HEIGHT * 0.50452898551) };

    public static int color6 = Color.parseColor("#ef2042");

    public static int radius6 = (int) (Variable.WIDTH * 0.62731 * 0.5);

    public static int[] center6 = { (int) (Variable.WIDTH * 0.50682731), (int) (Variable.HEIGHT * 0.393115942) };

    private Paint paint;

    private RectF oval1;

    private RectF oval2;

    private RectF oval3;

    private RectF oval4;

    private RectF oval5;

    private RectF oval6;

    /**
     * Degrees swept so far; ArcTask reads it through getNextPos to decide when to switch phases.
     */
    private float sweepAngle = 0;

    public ArcView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(Util.toDip(1));
        paint.setStyle(Paint.Style.STROKE);

        oval1 = getRectF(center1, radius1);
        oval2 = getRectF(center2, radius2);
        oval3 = getRectF(center3, radius3);
        oval4 = getRectF(center4, radius4);
        oval5 = getRectF(center5, radius5);
        oval6 = getRectF(center6, radius6);
    }

    public void drawSelf(Canvas canvas) {
        // A null canvas, which lockCanvas can return, draws nothing and leaves the sweep
        // unchanged.
        if (canvas != null) {
            sweepAngle += 5;
            // Clearing to white is needed because every frame redraws each whole arc from its
            // start angle.
            canvas.drawColor(Color.WHITE);
            // Odd-numbered arcs start at -135 degrees (upper left) and grow clockwise;
            // even-numbered ones start at 135 degrees (lower left) and grow anticlockwise through
            // the negative sweep.
            canvas.drawArc(oval1, -135, sweepAngle, false, paint);
            canvas.drawArc(oval2, 135, -sweepAngle, false, paint);
            canvas.drawArc(oval3, -135, sweepAngle, false, paint);
            canvas.drawArc(oval4, 135, -sweepAngle, false, paint);
            canvas.drawArc(oval5, -135, sweepAngle, false, paint);
            canvas.drawArc(oval6, 135, -sweepAngle, false, paint);
        }
    }

    public float getNextPos() {
        return sweepAngle;
    }

    /**
     * Square bounding box of a circle: centre (324, 878) with radius 208 spans x 116–532 and y
     * 670–1086.
     */
    private RectF getRectF(int[] center, int radius) {
        RectF oval = new RectF();
        oval.left = center[0] - radius;
        oval.right = center[0] + radius;
        oval.top = center[1] - radius;
        oval.bottom = center[1] + radius;
        return oval;
    }
}
