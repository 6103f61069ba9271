/*
 * Handles sharing for the share platforms. It builds the list of platform objects, fills default
 * share fields into a Bundle, and routes a share one of three ways: straight to the platform, to
 * the edit screen, or through authorization first. State sits in static fields shared by every
 * caller: the platform handed to the edit screen, the last edited bundle, the loaded share image
 * and the sign given to ShareCallBack. editParams reads loadBitmap when startShare runs, so an
 * image must be loaded before that to be attached. Platform results come back through a
 * ShareListener and are posted to a static Handler that shows the toast.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.avos.avoscloud.LogUtil;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.submit.HandlerImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Platform last passed to the edit screen by showShareView; getIShare exposes it.
     */
    private static IShare miShare;
    /**
     * Optional extra platform that getSharePlats appends after the seven built-in ones; when null
     * the list stays at seven.
     */
    private static IShare otherPlat;
    /**
     * Bundle built by the latest startShare; the auth callback reads it later, so a newer
     * startShare replaces what a pending authorization will show.
     */
    private static Bundle shareBundle;
    // 分享显示的bitmap
    private static Bitmap loadBitmap;
    /**
     * Set by each startShare and read by the handler when a success message arrives, so the
     * callback gets the sign of the most recent share.
     */
    private static String sign = "web";

    public static void setOtherPlat(IShare plat) {
        otherPlat = plat;
    }

    public static IShare getIShare() {
        return miShare;
    }

    public static String getShareClientName(Context mContext) {
        return " 分享来自  " + mContext.getResources().getString(R.string.appname)
                + " 客户端";
    }

    /**
     * Decodes the PNG bytes editParams stores under "share_bitmap"; null input gives null, and so
     * do bytes BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapByByte(byte[] bis) {
        if (bis != null) {
            return BitmapFactory.decodeByteArray(bis, 0, bis.length);
        }
        return null;

    }

    /**
     * Returns a new list on each call, in a fixed order; the built-in platforms are created with
     * the given Activity, and otherPlat receives it through setContext.
     */
    public static ArrayList<IShare> getSharePlats(Activity mContext) {
        ArrayList<IShare> plats = new ArrayList<IShare>();
        plats.add(new WeiXin(mContext));
        plats.add(new WeiXinMoments(mContext));
        plats.add(new SinaWeibo(mContext));
        plats.add(new QQ(mContext));
        plats.add(new QQZone(mContext));
        plats.add(new SMS(mContext));
        plats.add(new Email(mContext));

        if (otherPlat != null) {
            otherPlat.setContext(mContext);
            plats.add(otherPlat);
        }
        return plats;
    }

    /**
     * Creates a bundle if none is given and fills empty fields: content_url gets a fixed site
     * address, pic_url the empty string, title the app name, and content the title.
     */
    private static Bundle editParams(Activity activity, Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }
        if (TextUtils.isEmpty(bundle.getString("content_url"))) {
            bundle.putString("content_url", "http://www.city-portal.example");
        }

        if (TextUtils.isEmpty(bundle.getString("pic_url"))) {
            bundle.putString("pic_url", "");
        }
        if (TextUtils.isEmpty(bundle.getString("title"))) {
            bundle.putString("title", activity.getString(R.string.appname));
        }
        if (TextUtils.isEmpty(bundle.getString("content"))) {
            bundle.putString("content", bundle.getString("title"));
        }
        // The client-name suffix is appended only when absent, so passing an already edited bundle
        // through again does not add it twice.
        if (!bundle.getString("content").contains(
                getShareClientName(activity))) {
            bundle.putString("content", bundle.getString("content")
                    + getShareClientName(activity));
        }

        // The image from displayImg or getShareBitmapFromSDCard travels as PNG bytes under
        // "share_bitmap"; with no image that key is left as it was.
        if (loadBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            loadBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmapByte = baos.toByteArray();
            bundle.putByteArray("share_bitmap", bitmapByte);
        }
        return bundle;
    }

    /**
     * Inserts content_url just before the share-from marker text F. For content "news"+F+"app" and
     * URL u, split gives ["news","app"] and the result is "news"+"u "+" "+F+"app". If the content
     * lacks F or ends with it, split leaves one piece (the trailing empty piece is dropped).
     * contentarr[1] then throws, and the catch appends " "+u+" " instead. Content that already
     * contains the URL is returned unchanged.
     */
    public static String getContent(Activity activity, String content,
                                    String content_url) {

        if (!TextUtils.isEmpty(content) && content.contains(content_url)) {

        } else {
            try {
                String[] contentarr = content.split(activity
                        .getString(R.string.share_frome));

                content = contentarr[0]
                        + (TextUtils.isEmpty(content_url) ? "" : content_url
                        + " ") + " " + activity.getString(R.string.share_frome)
                        + contentarr[1];

            } catch (Exception e) {
                content = content
                        + " "
                        + (TextUtils.isEmpty(content_url) ? "" : content_url
                        + " ");
            }
        }
        return content;
    }

    /**
     * Sets the listener before anything is sent, so results reach the handler whether send runs
     * directly or after the edit screen. With a valid session the platform sends at once when
     * byThirdApp is true, or opens the edit screen otherwise. Without one it is authorized first,
     * and only a completed authorization opens the edit screen.
     */
    public static void startShare(final Activity context, String shareSign,
                                  final IShare iShare, Bundle bundle) {
        sign = shareSign;
        iShare.setShareListener(new IShare.ShareListener() {

            @Override
            public void startShare() {
            }

            @Override
            public void shareSuccess() {
                // The platform's finishActivity runs before the message is queued; each message
                // carries the Activity so the handler can show its toast against it.
                iShare.finishActivity();
                Message msg = new Message();
                msg.obj = context;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void shareFail(String message) {
                Message msg = new Message();
                msg.obj = context;
                msg.what = 1;
                LogUtil.log.e("wuxi", "ShareUtil:" + message);
                handler.sendMessage(msg);
            }
        });

        shareBundle = editParams(context, bundle);
        if (iShare.isSessionValid()) {
            if (iShare.byThirdApp()) {
                iShare.send(shareBundle);
            } else {
                showShareView(context, shareBundle, iShare);
            }

        } else {
            iShare.auth(new IShare.AuthListener() {

                @Override
                public void onFail() {

                    CustomToast.showToast(context, "授权失败", 0);
                }

                @Override
                public void onComplete() {
                    CustomToast.showToast(context, "授权成功", 0);
                    // After authorization the edit screen opens even for platforms that send
                    // through a third-party app; shareBundle was set above, before auth began.
                    showShareView(context, shareBundle, iShare);
                }

                @Override
                public void onCancel() {
                    CustomToast.showToast(context, "授权取消", 0);
                }
            }, false);
        }

    }

    /**
     * Only the bundle travels in the Intent, under "extra"; the platform is kept in miShare,
     * reachable through getIShare.
     */
    private static void showShareView(Activity context, Bundle bundle,
                                      IShare iShare) {
        Intent intent = new Intent(context, ShareEditActivity.class);
        intent.putExtra("extra", bundle);
        miShare = iShare;
        context.startActivity(intent);
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that initializes
     * this class. Listener calls from other threads, such as SinaWeibo's upload thread, reach that
     * thread through sendMessage. what 0 means success and 1 failure; obj must be an Activity.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Activity context = (Activity) msg.obj;
            switch (msg.what) {
                case 0:
                    CustomToast.showToast(context, "分享成功", 102);
                    // Reports the sign of the latest startShare, which may differ from the share
                    // that produced this message.
                    ShareCallBack.shareCallBack(context, sign);
                    break;
                case 1:
                    CustomToast.showToast(context, "分享失败", 101);
                    break;
            }
        }
    };

    /**
     * Clears loadBitmap first so an image from an earlier share is not attached to this one. The
     * value returned is loadBitmap as it stands when this method returns. The loaded image is
     * delivered through the listener and stored in loadBitmap when ready.
     */
    public static Bitmap displayImg(final Activity context, String img_url,
                                    final IDisplayImgListener listener) {
        loadBitmap = null;
        String path = StorageUtils.getPath(MainApplication.getInstance());
        // An empty URL or the literal "hoge" means there is no image: loadBitmap stays null and the
        // listener is told at once.
        if (!TextUtils.isEmpty(img_url) && !TextUtils.equals(img_url, "hoge")) {
            final Dialog mDialog = MMProgress.showProgress(context,
                    "正在获取图片...", false);
            // Creates the storage directory if it is missing before the load starts.
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            ImageLoaderUtil.loadingImg(context, img_url,
                    new ImageLoaderUtil.LoadingImageListener() {

                        @Override
                        public <T> void onResourceReady(T resource) {
                            MMProgress.dismissProgress(mDialog);
                            // A null resource leaves loadBitmap null and shows a failure toast,
                            // but the listener is still called, with null.
                            if (resource != null) {
                                loadBitmap = (Bitmap) resource;
                            } else {
                                CustomToast.showToast(context, "获取图片失败",
                                        101);
                            }
                            if (listener != null) {
                                listener.displayListener((Bitmap) resource);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            // On failure the dialog is dismissed too and loadBitmap stays null.
                            MMProgress.dismissProgress(mDialog);
                            if (listener != null) {
                                listener.displayListener(null);
                            }
                        }
                    });
        } else if (listener != null) {
            listener.displayListener(null);
        }

        return loadBitmap;
    }

    /**
     * The returned bitmap and the listener's argument are the same object; an empty path returns
     * null without calling the listener.
     */
    public static Bitmap getShareBitmapFromSDCard(String img_path,
                                                  IDisplayImgListener listener) {
        loadBitmap = null;
        if (!TextUtils.isEmpty(img_path)) {

            loadBitmap = HandlerImage.getBitmapFromFile(img_path);
            if (listener != null) {
                listener.displayListener(loadBitmap);
            }
        }
        return loadBitmap;
    }

    /**
     * Opens the platform chooser with the bundle under "extra"; a BaseDetailActivity starts it
     * through its no-animation variant.
     */
    public static void GoToShareActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SharePlatsActivity.class);
        intent.putExtra("extra", bundle);
        if (context instanceof BaseDetailActivity) {
            ((BaseDetailActivity) context).startActivityNoAnim(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 提供图片给分享模块调用
     *
     */
    public interface IDisplayImgListener {
        public void displayListener(Bitmap bitmap);
    }

}
