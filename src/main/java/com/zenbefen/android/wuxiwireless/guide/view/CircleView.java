/*
 * Draws the second guide phase, one frame per drawSelf call. Each frame fills the six ArcView
 * circles in translucent colour, then grows two white lines and an arc from the frame counter
 * index. Once the lines are complete, secondIndex fades in a fingerprint bitmap, a text line and
 * an outlined button. When the button's alpha passes 255, SurfaceGuideView.isGuideFinished is set;
 * this starts the random circle drift and enables the open tap in GuideActivity3.
 */
package com.zenbefen.android.wuxiwireless.guide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Random;

public class CircleView {

    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private Paint paint4;
    private Paint paint5;
    private Paint paint6;
    public final float Circle_Alpha = 0.75f;

    /**
     * Current drifted centre of one circle, kept between frames in circleLoactionMap.
     */
    public class GuideCircleBean {

        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

    }

    /**
     * Frames drawn so far; each frame adds 10 px to the lines and 10 degrees to the arc.
     */
    private int index;

    /**
     * Frames drawn after the lines reached full length; it drives all three fade-ins.
     */
    private int secondIndex;

    private int textColor = Color.parseColor("#646464");

    /**
     * Together with angle, sets the sloping line's direction: per 10 px of growth it moves
     * 10·0.51/0.98 ≈ 5.2 px left and 10·0.51·0.98 ≈ 5.0 px down.
     */
    public float angleoffset = 0.98f;

    public float angle = 0.51f;

    public int threeY = (int) (Variable.HEIGHT * 0.28668478261);

    /**
     * Start and end x of the horizontal line at threeY. At width 1080 these are 380 and 720, a 340
     * px line that is complete at index 34.
     */
    public int[] threeline1 = { (int) (Variable.WIDTH * 0.35261044), (int) (Variable.WIDTH * 0.66746987952) };

    public int[] threeline2 = { (int) (Variable.WIDTH * 0.66746987952), threeY - Util.toDip(10) };

    private Paint threepaint;

    private RectF threeoval;

    private int threeradius = (int) (Variable.WIDTH * 0.308433735 * 0.5);

    private int[] threecenter = { Variable.WIDTH / 2, (int) (Variable.HEIGHT * 0.42844203) };

    private String info = "智 慧 无 锡   指 点 精 彩";

    private int infoTextSize = (int) (Variable.WIDTH * 0.0482);

    private Rect infoRect;

    private Paint infopaint;

    private String open = "开启3.0时代";

    private int openTextSize = (int) (Variable.WIDTH * 0.0385542);

    private Rect openRect;

    private RectF openBoderRect;

    private Paint openpaint;

    private Paint fingerPaint;

    private Bitmap fingerBm;

    /**
     * Starting drift directions, picked once per instance and shared by every circle until each
     * circle has its own entry in xMap and yMap.
     */
    private boolean defaultXadd = (new Random().nextInt(2)) == 1;

    private boolean defaultYadd = (new Random().nextInt(2)) == 1;

    private SparseArray<GuideCircleBean> circleLoactionMap = new SparseArray<GuideCircleBean>();

    private SparseArray<Integer> maxMap = new SparseArray<Integer>();

    private SparseArray<Boolean> xMap = new SparseArray<Boolean>();

    private SparseArray<Boolean> yMap = new SparseArray<Boolean>();

    public CircleView(Context context) {
        // Alpha 191 is about 0.75 of 255.
        paint1 = getPaint(ArcView.color1, 191);
        paint2 = getPaint(ArcView.color2, 191);
        paint3 = getPaint(ArcView.color3, 191);
        paint4 = getPaint(ArcView.color4, 191);
        paint5 = getPaint(ArcView.color5, 191);
        paint6 = getPaint(ArcView.color6, 191);

        threepaint = getPaint(Color.WHITE, 255);
        // The paint is created as FILL; drawThreeLine switches it to STROKE before drawing the
        // arc, so the arc is a line and not a filled segment.
        threepaint.setStrokeWidth(Util.dip2px(2.0f));
        threeoval = getRectF(threecenter, threeradius);

        infoRect = new Rect(Util.toDip(50), (int) (Variable.HEIGHT * 0.76), Variable.WIDTH - Util.toDip(50),
                (int) (Variable.HEIGHT * 0.76) + infoTextSize);
        infopaint = getPaint(textColor, 255);
        infopaint.setStrokeWidth(Util.toDip(1));
        infopaint.setTextSize(infoTextSize);
        infopaint.setTextAlign(Paint.Align.CENTER);

        // openBoderRect covers nearly the same area that GuideActivity3 gives its open view, so
        // the drawn button lines up with the tap target.
        openRect = new Rect(Util.toDip(50), (int) (Variable.HEIGHT * 0.83), Variable.WIDTH - Util.toDip(50),
                (int) (Variable.HEIGHT * 0.85));
        openBoderRect = new RectF((int) (Variable.WIDTH * 0.345), (int) (Variable.HEIGHT * 0.812),
                (int) (Variable.WIDTH * 0.65), (int) (Variable.HEIGHT * 0.869));
        openpaint = getPaint(textColor, 255);
        openpaint.setStrokeWidth(Util.dip2px(0.5f));
        openpaint.setTextSize(openTextSize);
        openpaint.setTextAlign(Paint.Align.CENTER);
        openpaint.setStyle(Paint.Style.STROKE);

        fingerBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.guidd_fingerprint_icon);
        fingerBm = Bitmap
                .createScaledBitmap(fingerBm, (int) (Variable.WIDTH * 0.1783), (int) (Variable.WIDTH * 0.1783), true);
        fingerPaint = getPaint(Color.WHITE, 255);
    }

    public void drawSelf(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);

            drawCircle(canvas, ArcView.center1[0], ArcView.center1[1], ArcView.radius1, paint1, 0);
            drawCircle(canvas, ArcView.center2[0], ArcView.center2[1], ArcView.radius2, paint2, 1);
            drawCircle(canvas, ArcView.center3[0], ArcView.center3[1], ArcView.radius3, paint3, 2);
            drawCircle(canvas, ArcView.center4[0], ArcView.center4[1], ArcView.radius4, paint4, 3);
            drawCircle(canvas, ArcView.center5[0], ArcView.center5[1], ArcView.radius5, paint5, 4);
            drawCircle(canvas, ArcView.center6[0], ArcView.center6[1], ArcView.radius6, paint6, 5);

            drawThreeLine(canvas);

            index++;
        }
    }

    private void drawThreeLine(Canvas canvas) {
        int threeIndex = index * 10;

        // Runs while the lines are growing, which is index 0–33 at width 1080. The arc stops at
        // 240 degrees (index 24) and jumps to 270 once the lines are complete.
        if (threeline1[0] + threeIndex < threeline1[1]) {
            canvas.drawLine(threeline1[0], threeY, threeline1[0] + threeIndex, threeY, threepaint);
            canvas.drawLine(threeline2[0], threeline2[1], threeline2[0] - threeIndex * angle / angleoffset, threeline2[1] + threeIndex * angle
                    * angleoffset, threepaint);
            threepaint.setStyle(Paint.Style.STROKE);

            canvas.drawArc(threeoval, -90, ((index * 10 < 240) ? index * 10 : 240), false, threepaint);
        } else {
            canvas.drawLine(threeline1[0], threeY, threeline1[1], threeY, threepaint);
            canvas.drawLine(threeline2[0], threeline2[1], threeline2[0] - (threeline1[1] - threeline1[0]) * angle / angleoffset, threeline2[1]
                    + (threeline1[1] - threeline1[0]) * angle * angleoffset, threepaint);
            threepaint.setStyle(Paint.Style.STROKE);

            canvas.drawArc(threeoval, -90, 270, false, threepaint);

            // The fingerprint and the info text both gain 25.5 alpha per frame and reach full
            // opacity at secondIndex 10; larger values are clamped.
            fingerPaint.setAlpha((int) (((secondIndex * 25.5) > 255) ? 255 : secondIndex * 25.5));
            // The bitmap's top-left corner is half a radius plus 10 px up and left of the arc's
            // centre.
            canvas.drawBitmap(fingerBm, threecenter[0] - (int) (threeradius * 0.5) - 10, threecenter[1] - (int) (threeradius * 0.5) - 10,
                    fingerPaint);

            drawInfo(canvas);
            drawOpen(canvas);

            // Incremented after the fades have read it, so the first completed frame draws them at
            // alpha 0.
            secondIndex++;
        }
    }

    private void drawInfo(Canvas canvas) {
        int alpha = (int) ((secondIndex * 2.55) * 10);
        infopaint.setAlpha((alpha > 255) ? 255 : alpha);
        Paint.FontMetricsInt fontMetrics = infopaint.getFontMetricsInt();
        // Centres the text vertically in infoRect; e.g. top 1459, height 52, metrics top −50 and
        // bottom 13 give 1459 + (52 − 13 − 50)/2 + 50 = 1504 with integer division.
        int baseline = infoRect.top + (infoRect.bottom - infoRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(info, infoRect.centerX(), baseline, infopaint);
    }

    private void drawOpen(Canvas canvas) {
        openRect = new Rect(Util.toDip(50), (int) (Variable.HEIGHT * 0.83), Variable.WIDTH - Util.toDip(50), (int) (Variable.HEIGHT * 0.85));
        // Gains 5.1 alpha per frame, five times slower than the info text, so the button needs
        // about 50 frames after the lines complete.
        int alpha = (int) ((secondIndex * 2.55) * 2);
        openpaint.setAlpha((alpha > 255) ? 255 : alpha);
        Paint.FontMetricsInt fontMetrics = openpaint.getFontMetricsInt();
        int baseline = openRect.top + (openRect.bottom - openRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        // One paint is stroked for the rounded border and then filled for the label, so each style
        // switch must stay before its draw call.
        openpaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(openBoderRect, 20, 20, openpaint);

        openpaint.setStyle(Paint.Style.FILL);
        canvas.drawText(open, openRect.centerX(), baseline, openpaint);

        // The check uses the unclamped value. The flag is static, and drawCircle runs earlier in
        // drawSelf, so the circles start drifting on the next frame.
        if (alpha > 255) {
            SurfaceGuideView.isGuideFinished = true;
        }
    }

    /**
     * Draws a circle at its origin; once the guide has finished, the circle
     * drifts back and forth around that origin within a small random range.
     */
    private void drawCircle(Canvas canvas, float x, float y, int radius, Paint paint, int position) {
        if (!SurfaceGuideView.isGuideFinished) {
            canvas.drawCircle(x, y, radius, paint);
        } else {
            // position is the circle's fixed index, 0 to 5, from drawSelf and is the key in all
            // three maps.
            GuideCircleBean bean = circleLoactionMap.get(position);
            if (bean == null) {
                bean = new GuideCircleBean();
                bean.setX(x);
                bean.setY(y);
            }

            // Drift limit in px on each side of the origin; without a stored value it is random, 5
            // to 24.
            int maxDistans = maxMap.get(position) == null ? (new Random().nextInt(20) + 5) : maxMap.get(position);
            // Each axis moves 0 or 0.25 px per frame, chosen at random, so the motion is slow and
            // uneven.
            float x_f = (new Random().nextInt(2) * 0.25f);
            float y_f = (new Random().nextInt(2) * 0.25f);
            boolean isxadd = xMap.get(position) == null ? defaultXadd : xMap.get(position);
            boolean isyadd = yMap.get(position) == null ? defaultYadd : yMap.get(position);

            // Keeps the current direction unless the next step would pass origin ± maxDistans, and
            // reverses if it would. For example, origin 324, limit 10 and current 333.9 moving
            // right give 334.15 > 334, so the circle turns and moves to 333.65.
            if (isxadd) {
                if (bean.getX() + x_f > (maxDistans + x)) {
                    isxadd = false;
                } else {
                    isxadd = true;
                }
            } else {
                if ((bean.getX() - x_f) < (x - maxDistans)) {
                    isxadd = true;
                } else {
                    isxadd = false;
                }
            }
            // x stops holding the origin only here, after its bound check; the y check below still
            // compares against the unchanged origin y.
            x = isxadd ? (bean.getX() + x_f) : (bean.getX() - x_f);

            if (isyadd) {
                if (bean.getY() + y_f > (maxDistans + y)) {
                    isyadd = false;
                } else {
                    isyadd = true;
                }
            } else {
                if ((bean.getY() - y_f) < (y - maxDistans)) {
                    isyadd = true;
                } else {
                    isyadd = false;
                }
            }
            y = isyadd ? (bean.getY() + y_f) : (bean.getY() - y_f);

            canvas.drawCircle(x, y, radius, paint);
            
            bean.setX(x);
            bean.setY(y);
            circleLoactionMap.put(position, bean);
            xMap.put(position, isxadd);
            yMap.put(position, isyadd);
        }
    }

    private Paint getPaint(int color, int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Alpha is set after setColor because setColor also replaces the alpha.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private RectF getRectF(int[] center, int radius) {
        RectF oval = new RectF();
        oval.left = center[0] - radius;
        oval.right = center[0] + radius;
        oval.top = center[1] - radius;
        oval.bottom = center[1] + radius;
        return oval;
    }
}
