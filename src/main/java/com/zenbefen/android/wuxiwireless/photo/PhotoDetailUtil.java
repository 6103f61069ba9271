/*
 * Static helpers for the photo-gallery detail screen: opening the share panel with one extra
 * favourite entry, adding or removing a favourite record, opening the comment page, and saving an
 * image to local storage. goToShareActivity packs the share fields into a Bundle and registers a
 * custom IShare whose send() calls goFavor. Picking that entry therefore adds or removes the
 * favourite and reports the new state through the INewsDetailCallBack. downLoadImg saves under
 * Variable.FILE_PATH with a name made from the MD5 of the URL, so the same URL always maps to the
 * same file name.
 */
package com.zenbefen.android.wuxiwireless.photo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.news.NewsDetailUtil;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.db.FinalDb;

public class PhotoDetailUtil {
	/**
	 * 跳转分享
	 * */
	public static void goToShareActivity(final Context mContext,
			final FinalDb fdb, final String picUrl, final String title,
			String content_url, final boolean isFavor,
			final HashMap<String, String> map, final NewsDetailUtil.INewsDetailCallBack listener) {
		// 分享内容为标题加上应用名称
		String content = title + " 分享自" + mContext.getString(R.string.share_app_name_client);
		// The module is fixed to "tuji", the same module name goCommentActivity passes to
		// CommentUtil.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("pic_url", picUrl);
		bundle.putString("module", "tuji");
		bundle.putString("content_url", content_url);
		// When picUrl is null or empty nothing happens at all: no progress dialog is shown and the
		// share panel is not opened.
		if (!TextUtils.isEmpty(picUrl)) {
			Dialog mDialog = MMProgress.showProgressDlg(mContext, null,
					mContext.getString(R.string.share_loading), false, true,
					null);
			// Registered before GoToShareActivity is called, so the panel opened below can list
			// this extra entry.
			ShareUtils.setOtherPlat(new IShare() {

				// 下面为选择面板的图标和名称
				@Override
				public int getIcon() {
					// The icon follows isFavor as captured when the panel is built; it is not
					// re-read while the panel is open.
					return isFavor ? R.drawable.share_icon_favored
							: R.drawable.share_icon_favor;
				}

				@Override
				public String getName() {
					return "收藏";
				}

				// 鉴权
				@Override
				public void auth(AuthListener mListener, boolean privateInfo) {
				}

				// 鉴权是否有效
				@Override
				public boolean isSessionValid() {
					// The entry only writes to the local FinalDb, so no login is involved and the
					// session is always reported valid.
					return true;
				}

				// 收藏或取消收藏后关闭分享页面
				@Override
				public void send(Bundle data) {
					// Passes the isFavor captured at build time; FavoriteUtil.handlerFavor decides
					// from it whether to add or remove, then the panel is closed.
					goFavor(this, map, fdb, isFavor, listener);
					finishActivity();
				}

				// 是否是单独的应用分享
				@Override
				public boolean byThirdApp() {
					return true;
				}
			});
			ShareUtils.GoToShareActivity(mContext, bundle);
			if (mDialog != null) {
				mDialog.cancel();
				mDialog.dismiss();
			}
		}
	}

	/**
	 * 添加收藏或取消收藏
	 * */
	public static void goFavor(IShare iShare, HashMap<String, String> map,
			FinalDb fdb, boolean isFavor, final NewsDetailUtil.INewsDetailCallBack listener) {
		// A null or empty map identifies no item, so only the failure toast is shown and the
		// listener is never called; with a non-empty map the listener must be non-null, because
		// both callbacks call it without a check.
		if (map != null && map.size() > 0) {
			FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {

				@Override
				public void removeFavorite() {
					// 去掉收藏图标的显示
					listener.setFavor(false);
					CustomToast.showToast(MainApplication.getInstance(),
							R.string.remove_favor_success, 0);
				}

				@Override
				public void addFavorite() {
					// 显示收藏图标
					listener.setFavor(true);
					CustomToast.showToast(MainApplication.getInstance(),
							R.string.add_favor_success, 0);
				}
			});
		} else {
			CustomToast.showToast(MainApplication.getInstance(),
					R.string.add_favor_fail, 0);
		}
	}

	/** 图集详情 跳转评论页面 */
	public static void goCommentActivity(Context mContext, boolean isToCreate,
			String id) {
		Bundle bundle = new Bundle();
		bundle.putString("cmid", id);
		// The gallery id travels under the key "cmid"; isToCreate is passed straight through to
		// CommentUtil.
		CommentUtil.goToComment(mContext, "tuji",
				isToCreate, bundle);
	}

	/** 下载图片 */
	public static void downLoadImg(final Context mContext, final String picUrl) {
		// An empty URL is ignored silently, with no toast.
		if (!TextUtils.isEmpty(picUrl)) {
			final String path = Variable.FILE_PATH;
			File dir = new File(path);
			// The target directory is created before the download starts; the result of mkdirs is
			// not checked.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name is the MD5 of the URL plus ".png", so downloading the same URL twice
			// targets the same file name.
			DataRequestUtil.getInstance(mContext).downLoad(picUrl, path,
					Util.md5(picUrl) + ".png",
					new DataRequestUtil.FileResponseListener() {

						@Override
						public void successResponse(File file) {
							CustomToast.showToast(mContext,
									"图片已保存到" + file.getAbsolutePath(), 2000, 0);
							// The gallery scan path is rebuilt from path and the same MD5 name, so
							// it names the file that was just written.
							Util.updateGallery(mContext, path + Util.md5(picUrl)
									+ ".png");
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							CustomToast.showToast(mContext,
									R.string.download_fail, 0);
						}
					}, null);
		}
	}
}
