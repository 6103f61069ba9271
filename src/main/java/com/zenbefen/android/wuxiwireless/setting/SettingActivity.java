/*
 * Settings screen that shows the app version and image-cache size and lets the user change a few
 * options. It can switch push notifications on or off, clear cached database rows and images,
 * check for updates, open feedback and the store listing, send an SMS recommendation and open
 * other screens. Every click goes through onClick, which switches on the view id. The flag
 * Variable.IS_RECEIVE_NOTIFY is read in onResume and flipped in onClick, and the two toggle
 * layouts always mirror it. Cache clearing runs as an AsyncTask: a progress dialog appears before
 * it, the table deletes run in the background, and the image-cache clear and label reset follow on
 * the main thread.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.bean.FavorBean;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleDetailBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleListBean;
import com.zenbefen.android.library.basewx.bean.ReadBean;
import com.zenbefen.android.library.basewx.bean.ReadMagazineBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.library.basewx.utils.glide.GlideConfiguration;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.guide.GuideActivity2;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.welcome.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * One listener instance serves every clickable row and button, so each new control needs both a
 * setOnClickListener call in init and a case in onClick.
 */
public class SettingActivity extends BaseDetailActivity implements View.OnClickListener {

    /**
     * None of these annotated fields is assigned in this class; they are filled by Injection.init
     * and stay null until it has run.
     */
    @InjectByName
    private TextView app_version;
    @InjectByName
    private TextView app_author;

    @InjectByName
    private TextView setting_clear_cache_size;

    @InjectByName
    private LinearLayout setting_notify_btn;
    @InjectByName
    private LinearLayout setting_clear_btn;
    @InjectByName
    private Button setting_recommendpeople_btn;

    @InjectByName
    private Button setting_about_btn;

    @InjectByName
    private LinearLayout settinig_update_version;

    @InjectByName
    private TextView setting_version_name;

    @InjectByName
    private Button setting_feedback_btn;

    @InjectByName
    private Button setting_score_btn;

    @InjectByName
    private Button setting_recommend_btn;
    @InjectByName
    private Button setting_new_lead_btn;
    /**
     * Exactly one of the on and off layouts is visible at a time, chosen from
     * Variable.IS_RECEIVE_NOTIFY in onResume and in the notify click case.
     */
    @InjectByName
    private LinearLayout btn_on_layout;
    @InjectByName
    private LinearLayout btn_off_layout;
    @InjectByName
    private View setting_btn_on;
    @InjectByName
    private View setting_btn_off;

    /**
     * Created when the activity is constructed, so its posted runnables run on the main thread;
     * used to delay the cache-size read and the update-result handling.
     */
    private Handler mHandler = new Handler();

    /**
     * Placeholder shown until the delayed measurement in initData replaces it with the real size.
     */
    private String TEMP_FILE_CACHE_SIZE = "0Byte";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "settings");
        setContentView(R.layout.set_activity, false);
        // Must come after setContentView and before init, because init dereferences the injected
        // fields and would throw a NullPointerException on nulls.
        Injection.init(this);
        init();
        initData();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle(R.string.setting);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The views are re-synced on every resume, so the shown state follows the shared flag even
        // if it changed while this screen was in the background.
        if (Variable.IS_RECEIVE_NOTIFY) {
            btn_on_layout.setVisibility(View.VISIBLE);
            btn_off_layout.setVisibility(View.GONE);
        } else {
            btn_on_layout.setVisibility(View.GONE);
            btn_off_layout.setVisibility(View.VISIBLE);
        }
    }

    private void init() {

        app_version.setText("Version " + Util.getVersionName(mContext));
        setting_notify_btn.setOnClickListener(this);
        setting_clear_btn.setOnClickListener(this);
        setting_recommendpeople_btn.setOnClickListener(this);
        setting_new_lead_btn.setOnClickListener(this);
        setting_about_btn.setOnClickListener(this);
        settinig_update_version.setOnClickListener(this);
        setting_feedback_btn.setOnClickListener(this);
        setting_score_btn.setOnClickListener(this);
        setting_recommend_btn.setOnClickListener(this);
    }

    private void initData() {
        setting_version_name.setText("V " + Util.getVersionName(this));
        setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
        // The measurement runs one second later, but still on the main thread, because mHandler
        // belongs to the main looper.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The directory is the storage root from Util.getPath() plus the Glide cache
                // folder name and a trailing slash.
                final String cacheDir = Util.getPath()
                        + GlideConfiguration.CACHEDIR + "/";
                TEMP_FILE_CACHE_SIZE = FileHelper.getFileSize(new File(cacheDir));
                setting_clear_cache_size.setText(TEMP_FILE_CACHE_SIZE);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.detail_header_left:
                goBack();
                break;
            // 推送提醒
            case R.id.setting_notify_btn:
                // The toggle flips the flag, saves it under "is_receive_notify", swaps the two
                // layouts and then changes the "wifiwx" push subscription. Subscribing names
                // WelcomeActivity as the activity tied to that channel.
                if (Variable.IS_RECEIVE_NOTIFY) {
                    Variable.IS_RECEIVE_NOTIFY = false;
                    mSharedPreferenceService.put("is_receive_notify",
                            Variable.IS_RECEIVE_NOTIFY);
                    btn_on_layout.setVisibility(View.GONE);
                    btn_off_layout.setVisibility(View.VISIBLE);
                    PushService.unsubscribe(mContext, "wifiwx");
                } else {
                    Variable.IS_RECEIVE_NOTIFY = true;
                    mSharedPreferenceService.put("is_receive_notify",
                            Variable.IS_RECEIVE_NOTIFY);
                    btn_on_layout.setVisibility(View.VISIBLE);
                    btn_off_layout.setVisibility(View.GONE);
                    PushService.subscribe(mContext, "wifiwx",
                            WelcomeActivity.class);
                }

                break;
            // 清除缓存
            case R.id.setting_clear_btn:
                // Without storage the method returns before starting the task, so no cache is
                // cleared and no broadcast is sent.
                if (!Util.hasStorage()) {
                    showDialog(R.string.no_sdcard);
                    return;
                }
                // The task runs asynchronously, so the broadcast below goes out right away,
                // usually before the deletes have finished.
                new ClearTask().execute();
                Intent intent = new Intent();
                intent.setAction("cn.hoge.android.wuxi.clearcache");
                sendBroadcast(intent);
                break;
            // 推荐好友
            case R.id.setting_recommendpeople_btn:
                startActivity(new Intent(mContext, RecommendPersonActivity.class));
                break;
            // 新手引导
            case R.id.setting_new_lead_btn:
                Intent itn = new Intent(mContext, GuideActivity2.class);
                itn.putExtra("IS_FROM_SETTINGS", true);
                startActivity(itn);
                break;
            // 关于我们
            case R.id.setting_about_btn:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            // 版本更新
            case R.id.settinig_update_version:
                showToast(R.string.umeng_update_check_update);
                // The listener is set before update() so the result of this check reaches it; each
                // result is reposted with a one-second delay and then mapped to a toast by
                // umengCheckUpdate.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(final int updataStatue,
                                                 final UpdateResponse updateInfo) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                umengCheckUpdate(updataStatue, updateInfo);
                            }
                        }, 1000);
                    }
                });
                UmengUpdateAgent.update(this);
                break;

            // 意见反馈
            case R.id.setting_feedback_btn:

                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startFeedbackActivity();
                break;
            // 评分鼓励
            case R.id.setting_score_btn:
                scoreAction();
                break;
            // 推荐好友
            case R.id.setting_recommend_btn:

                onSettingMessageAction(R.string.recommend_msg);
                break;

            default:
                break;
        }
    }

    /**
     * 评分
     */
    private void scoreAction() {

        try {

            // The market: URI opens the store page for this package. If no app handles it,
            // startActivity throws, and the exception is only printed.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 短信推荐
     *
     * @param str
     */
    private void onSettingMessageAction(int str) {
        try {
            // The implicit VIEW intent with the SMS MIME type targets a messaging app and prefills
            // its body from the string resource.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", getString(str));
            intent.setType("vnd.android-dir/mms-sms");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the resource-id variant, but the caller passes the message text directly.
     */
    private void onSettingMessageAction(String str) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", str);
            intent.setType("vnd.android-dir/mms-sms");
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************** 清空缓存线程 ****************************/

    private class ClearTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; both callbacks run on the main
         * thread.
         */
        private Dialog dialog;

        /**
         * All listed bean tables are emptied with a null condition, which deletes every row. This
         * runs off the main thread; the image cache is cleared afterwards.
         */
        @Override
        protected Void doInBackground(Void... params) {

            fdb.deleteByWhere(DBDetailBean.class, null);
            fdb.deleteByWhere(ReadArticleDetailBean.class, null);
            fdb.deleteByWhere(ReadArticleListBean.class, null);
            fdb.deleteByWhere(ReadMagazineBean.class, null);
            fdb.deleteByWhere(DBReadedBean.class, null);
            fdb.deleteByWhere(DBListBean.class, null);
            fdb.deleteByWhere(GoodsBean.class, null);
            fdb.deleteByWhere(ReadBean.class, null);
            fdb.deleteByWhere(FavorBean.class, null);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The image cache clears its memory part on the main thread, and its disk part on a
            // thread of its own.
            ImageLoaderUtil.clearImageCache(mContext);

            // The label is set directly rather than re-measured, and this text has a space that
            // the "0Byte" placeholder lacks.
            setting_clear_cache_size.setText("0 Byte");
            if (dialog != null)
                dialog.dismiss();
            showToast("清除完成");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground starts, so the dialog is on screen
            // for the whole delete.
            dialog = ProgressDialog.show(mContext, "正在清除...", "请您稍候");
        }

    }

    /**
     * A directory is summed recursively with getFileSize and a plain file is measured with
     * getFileSizes, then the total is formatted. Any exception, such as a null listFiles result,
     * is printed and the method returns null. Example: a directory holding 1536 bytes gives
     * "1.5KB".
     */
    public String getSize(File file) {
        GetFileSize getFileSize = new GetFileSize();
        String fileSize = null;
        long size;
        try {
            if (file.isDirectory()) {
                size = getFileSize.getFileSize(file);
            } else {
                size = getFileSize.getFileSizes(file);
            }
            fileSize = getFileSize.FormetFileSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Same as the File overload, but the File is built from the path string inside the try block.
     */
    public String getSize(String path) {
        GetFileSize getFileSize = new GetFileSize();
        String fileSize = null;
        long size;
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                size = getFileSize.getFileSize(file);
            } else {
                size = getFileSize.getFileSizes(file);
            }
            fileSize = getFileSize.FormetFileSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**************************** 清空缓存线程 end ****************************/

    /***
     * umeng
     *
     * @param updataStatue
     * @param updateInfo
     */
    private void umengCheckUpdate(int updataStatue, UpdateResponse updateInfo) {

        // Only statuses 1, 2 and 3 produce a toast here; any other status falls to default and
        // shows nothing from this method.
        switch (updataStatue) {
            case 2:
                // No WIFI
                showToast(R.string.umeng_update_only_wifi);
                break;
            case 1:
                // No Update
                showToast(R.string.umeng_update_no_update);
                break;
            case 3:
                // Time Out
                showToast(R.string.umeng_update_time_out);
                break;
            default:
                break;
        }

    }

    /**
     * Size helpers used by getSize: measuring a file, summing a directory tree, formatting a byte
     * count and counting files.
     */
    public class GetFileSize {

        /**
         * 取得文件大小，文件不存在时创建该文件
         */
        public long getFileSizes(File f) throws Exception {
            // A missing file returns 0 after being created as an empty file. An existing file's
            // size is read with FileInputStream.available(), which returns an int.
            long size = 0;
            if (f.exists()) {
                FileInputStream fis;
                fis = new FileInputStream(f);
                size = fis.available();
            } else {
                f.createNewFile();
            }
            return size;
        }

        /**
         * Recursively sums File.length() of every plain file beneath f. Example: a.txt at 100
         * bytes plus sub/b at 200 bytes gives 300. listFiles returns null for a non-directory or
         * on an I/O error, so flist.length then throws.
         */
        public long getFileSize(File f) throws Exception {
            long size = 0;
            File flist[] = f.listFiles();
            for (int i = 0, l = flist.length; i < l; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
            return size;
        }

        public String FormetFileSize(long fileS) {// 转换文件大小
            // The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 is
            // shown as "1.5".
            DecimalFormat df = new DecimalFormat("#.##");
            String fileSizeString = "";
            // Each unit is chosen by the first bound the value falls under. 1023 gives "1023Byte",
            // 1048576 gives 1048576/1048576 = "1MB", and 1073741824 or more is shown in GB.
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "Byte";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824)
                        + "GB";
            }
            return fileSizeString;
        }

        /**
         * Counts the files in a tree without counting directories. Each directory adds its own
         * recursive count and then subtracts one for itself. Example: two files plus a
         * subdirectory holding three files gives 3 + 3 − 1 = 5.
         */
        public long getlist(File f) { // 递归求取目录文件个数
            long size = 0;
            File flist[] = f.listFiles();
            size = flist.length;
            for (int i = 0, l = flist.length; i < l; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getlist(flist[i]);
                    size--;
                }
            }
            return size;
        }
    }

}
