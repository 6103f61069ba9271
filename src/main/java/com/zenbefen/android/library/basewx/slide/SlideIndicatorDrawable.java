/*
 * Static factories that return a new ShapeDrawable in a given ARGB colour for slide indicators: a
 * filled dot, an outlined ring or a filled bar. Each call builds a fresh drawable, so callers can
 * size and place each one independently.
 */
package com.zenbefen.android.library.basewx.slide;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

public class SlideIndicatorDrawable {
    public static Drawable getDotDrawable(int Color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color);
        circle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        return circle;
    }

    public static Drawable getCircleDrawable(int Color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color);
        // STROKE paints only the outline, and with the paint's default stroke width of zero it is
        // drawn as a hairline.
        circle.getPaint().setStyle(Paint.Style.STROKE);
        return circle;
    }

    public static Drawable getLineDrawable(int Color) {
        ShapeDrawable rectangle = new ShapeDrawable(new RectShape());
        rectangle.getPaint().setColor(Color);
        rectangle.getPaint().setStyle(Paint.Style.FILL);
        return rectangle;
    }
}
