/*
 * Captures screens and views as bitmaps, crops them, stacks several vertically, and writes some to
 * PNG files. getScreenShot and takeScreenShot render the window's decor view through its drawing
 * cache and cut away the status bar, getScreenShot also trimming header and footer bands scaled by
 * Variable.DESITY. makeJPG scales a list of bitmaps to the narrowest width and draws them top to
 * bottom on one white canvas. The other methods render a WebView, ScrollView or ListView onto a
 * canvas, and the inner Panel view composes two bitmaps read from files.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zenbefen.android.library.basewx.common.Variable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ScreenShotUtil {

    /**
     * Lays the decor view out at full display size, copies its drawing cache and crops it.
     * Example: status bar 50 px, headHeight 48, bottomHeight 50, DESITY 2.0 on a 1080x1920 display
     * give a crop starting at y = 50 + 96 = 146 and 1920 - 50 - 196 = 1674 px tall; a crop that
     * falls outside the bitmap makes createBitmap throw.
     */
    public static Bitmap getScreenShot(Activity a, int headHeight, int bottomHeight) {
        Bitmap bitmap = null;

        View view = a.getWindow().getDecorView();
        Display display = a.getWindowManager().getDefaultDisplay();
        view.layout(0, 0, display.getWidth(), display.getHeight());
        view.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(view.getDrawingCache());

        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);
        int width = a.getWindowManager().getDefaultDisplay().getWidth();
        int height = a.getWindowManager().getDefaultDisplay().getHeight();

        bitmap = Bitmap
                .createBitmap(bitmap, 0, statusBarHeight + (int) (headHeight * Variable.DESITY), width,
                        height - statusBarHeight - (int) ((bottomHeight + headHeight) * Variable.DESITY));

        view.destroyDrawingCache();

        return bitmap;
    }

    /* 拾取这个Activity屏幕 */
    public static Bitmap takeScreenShot(Activity a) {
        // Unlike getScreenShot, this builds the cache without re-laying out the view and crops
        // only the status bar; on OutOfMemoryError it returns null before the drawing cache is
        // destroyed.
        Bitmap bitmap = null;
        View view = a.getWindow().getDecorView();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();

        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);
        int width = a.getWindowManager().getDefaultDisplay().getWidth();
        int height = a.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;

        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        view.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Creates the file if needed and writes the bitmap as PNG, which is lossless, so the quality
     * 80 has no effect; I/O errors are only printed, so the caller cannot tell a save failed.
     */
    public static void savePic(Bitmap bitmap, String strFileName) {
        try {
            File f = new File(strFileName);
            f.createNewFile();
            FileOutputStream fout = new FileOutputStream(f);
            if (null != fout) {

                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fout);
                fout.flush();
                fout.close();
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * Read by Panel.onDraw, which needs it non-null.
     */
    Bitmap maskBitmap;

    /* 将多个Bitmap按最小宽度缩放后竖直方向合成 */
    public static Bitmap makeJPG(ArrayList<Bitmap> bmps) {
        // w starts at 10000, so the output is at most 10000 px wide; an empty list throws at
        // get(0) below.
        int w = 10000;
        int h = 0;
        for (Bitmap bmp : bmps) {
            if (bmp.getWidth() < w) {
                w = bmp.getWidth();
            }
            h += bmp.getHeight();
        }

        // The summed height is for unscaled images; this subtracts only what the first and last
        // bitmap lose when scaled to w. Example: heights 1000, 500, 800 with widths 1080, 720,
        // 1080 give w = 720, p = q ≈ 0.667, g ≈ 333 + 267 = 600, so h = 2300 - 600 = 1700,
        // matching 667 + 500 + 533.
        float p = (float) w / (float) bmps.get(0).getWidth();
        float q = (float) w / (float) bmps.get(bmps.size() - 1).getWidth();
        float g = (float) bmps.get(0).getHeight() * (1 - p) + (float) bmps.get(bmps.size() - 1).getHeight() * (1 - q);
        h = (int) ((float) h - g);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(w, h, Config.RGB_565);

            if (result == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawColor(Color.WHITE);
        Paint p1 = new Paint(); // 针对图片的缩放使能位图过滤
        p1.setFilterBitmap(true);
        int i = 0;
        for (Bitmap b : bmps) {
            float a = w / (float) b.getWidth();
            Matrix m = new Matrix();
            m.postScale(a, a);
            try {
                // Each bitmap is rescaled so its width equals w; if memory runs out midway the
                // loop stops and null is returned.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = null;
                break;
            }
            Rect r = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect r0 = new Rect(); // 让每个图片做缩放，在按照缩放后大小绘画
            // i is the running y offset, so each scaled bitmap sits directly below the previous
            // one.
            r0.set(0, i, b.getWidth(), b.getHeight() + i);
            resultCanvas.drawBitmap(b, r, r0, p1);
            i += b.getHeight();
        }
        return result;
    }

    /**
     * 截取WebView内容的截图 webView 网页视图组件
     */
    public static Bitmap captureWebView(WebView webView) {
        // capturePicture records the whole page content, so the bitmap takes the content size
        // rather than the visible area.
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        return bmp;
    }

    /**
     * 滚动视图截屏，包含所有子视图的全部高度
     */
    public static Bitmap getBitmapByScrollView(ScrollView scrollView, int resid) throws OutOfMemoryError {
        // Child heights are summed to size the bitmap to the whole content, and each child gets
        // the resid background for the capture; afterwards backgrounds are set to colour 0, not
        // restored.
        int h = 0;
        Bitmap bitmap = null;
        // 获取滚动视图的整个高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundResource(resid);//resid可以为0
        }

        try {
            // 创建对应大小的bitmap
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);

            FileOutputStream out = null;
            try {
                // If this stream cannot be opened the write is skipped and the bitmap is still
                // returned.
                out = new FileOutputStream("data/data/com.test/filse/test.png");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (out != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }

        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
        }
        // Runs even when drawing fails, since the errors above are caught; bitmap is null if its
        // allocation failed.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            scrollView.getChildAt(i).setBackgroundColor(0);
        }
        return bitmap;
    }

    /**
     * Same approach over the ListView's attached children only, so h covers the rows currently
     * laid out, not every adapter item; errors from createBitmap are not caught here.
     */
    public static Bitmap getbBitmap(ListView listView) {
        int h = 0;

        for (int i = 0; i < listView.getChildCount(); i++) {
            h += listView.getChildAt(i).getHeight();
        }

        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(listView.getWidth(), h, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        listView.draw(canvas);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream("data/data/com.test/filse/test.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (out != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    /**
     * Reads the status_bar_height id from the framework's internal R class by reflection and
     * resolves it to pixels; any failure is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    class Panel extends View {

        public Panel(Context context) {
            super(context);
        }

        @SuppressLint("NewApi")
        public void onDraw(Canvas c) {
            c.drawColor(Color.BLUE);

            int w = maskBitmap.getWidth();
            int h = maskBitmap.getHeight();

            // The array holds four ints per byte of the mask, and every slot starts with the fill
            // colour before the mask copies are written over it.
            int[] pixs = new int[maskBitmap.getByteCount() * 4];
            for (int i = 0; i < pixs.length; i++)
                pixs[i] = 0xffd8a722; // 填充底色

            maskBitmap.getPixels(pixs, 0, w * 2, 0, 0, w, h);
            maskBitmap.getPixels(pixs, w * w, w, 0, 0, w, h);
            maskBitmap.getPixels(pixs, w * w * 2, w, 0, 0, w, h);

            Bitmap.createBitmap(pixs, 0, w, w, h * 4, Config.ARGB_8888);

            int v = maskBitmap.getHeight();
            String g = Integer.toString(v);

            Bitmap s = BitmapFactory.decodeFile("data/data/com.test/filse/you.jpg");
            Bitmap e = BitmapFactory.decodeFile("data/data/com.test/filse/test.jpg");

            int s_w = (int) Variable.WIDTH;
            int s_h = (int) Variable.HEIGHT;
            Log.i("df", "" + s_w + " " + s_h);
            // Scale factors toward the screen width s_w: p and pe divide by the widths and add
            // 0.01, ph divides by the height. Example: s_w = 1080 and s at 540x960 give p = 2.01
            // and ph = 1.125, so s's aspect ratio changes, while e is scaled by pe on both axes.
            float p = (float) ((float) s_w / s.getWidth() + 0.01); // s_w是从屏幕获得的目标宽度
            float ph = (float) s_w / s.getHeight(); // ph是高度方向的缩放系数
            float pe = (float) ((float) s_w / e.getWidth() + 0.01);
            float ps = (float) s_w / e.getHeight();
            Log.i("dsf", "" + p + " " + pe + " " + e.getWidth());

            Matrix s_ = new Matrix();
            s_.postScale(p, ph);
            s = Bitmap.createBitmap(s, 0, 0, s.getWidth(), s.getHeight(), s_, true);

            Matrix ds = new Matrix();
            ds.postScale(pe, pe); // x y 拉长的系数
            e = Bitmap.createBitmap(e, 0, 0, e.getWidth(), e.getHeight(), ds, true);

            // The buffer is sized to hold both the two images stacked at width s_w and the result
            // rows read below.
            int[] pix = new int[Math.max(s_w * (s.getHeight() + e.getHeight()), s_w * s_h * 2)];
            // The two scaled images are copied into pix one above the other, s first, each read
            // s_w pixels wide from x = 0.
            s.getPixels(pix, 0, s_w, 0, 0, s_w, s.getHeight());
            e.getPixels(pix, s_w * s.getHeight(), s_w, 0, 0, s_w, e.getHeight());
            Log.v("cao ni mei", "" + s_w + " " + e.getWidth());
            // The result is s_h*2 rows high, which also fits within the buffer.
            Bitmap res = Bitmap.createBitmap(pix, 0, s_w, s_w, s_h * 2, Config.RGB_565);

            Matrix test = new Matrix();
            test.postScale(4, 1);

            // What goes to disk is this 400x400 shrink of res, compressed as JPEG at quality 100;
            // res itself is drawn at the canvas origin.
            Bitmap test_page = Bitmap.createScaledBitmap(res, 400, 400, false);

            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(new File("data/data/com.test/filse/new1.png"));
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }

            if (fOut != null) {
                test_page.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
            c.drawBitmap(res, 0, 0, null);
            System.exit(0); // 这里测试强制关闭
        }
    }
}
