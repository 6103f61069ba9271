/*
 * Static helpers behind the news detail screen: they load the page template from assets, keep the
 * reader's font-size index in the FinalDb store, and open the font-size, share, comment and wabao
 * dialogs. They also toggle favourites and derive cache file names and a screen-width bucket. The
 * font index moves both ways under one key: showRightDialog saves the chosen thumb index,
 * getTextSize reads it back, and both push it to an INewsDetailCallBack. Sharing registers a
 * favourite entry whose send runs goFavor, which reports the new state through the same callback.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.NewsDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.component.RoundAngleImageView;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.rangebar.RangeBar;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

import org.apache.http.util.EncodingUtils;

public class NewsDetailUtil {

	/**
	 * Calls setVisibility only when the state differs, so repeating the current value (VISIBLE,
	 * INVISIBLE or GONE) does no work.
	 */
	public static void setVisibility(View view, int isVi) {
		if (view.getVisibility() != isVi) {
			view.setVisibility(isVi);
		}
	}

	private static final int MAX_SHAREIMG_NUM = 3;
	/**
	 * Key of the DBDetailBean row that holds the font-size index as a string; showRightDialog
	 * writes it and getTextSize reads it.
	 */
	private static final String MYFONTURL = "myFontUrl";
	private Context mContext;
	private WebView mWebView;

	public NewsDetailUtil(Context context, WebView mWebView, FinalDb fdb) {
		this.mContext = context;
		this.mWebView = mWebView;
	}

	/**
	 * 读取新闻模板内容
	 * 
	 * @param context
	 * @return 模板内容，读取失败时为null
	 */
	public static String getHtmlUrl(Context context) {
		String res = null;
		InputStream in = null;
		try {
			// 得到assets中的数据流
			in = context.getResources().getAssets().open("newspage.html");
			// 得到数据的大小
			int length = in.available();

			byte[] buffer = new byte[length];

			// 读取数据
			in.read(buffer);

			// 按UTF-8编码转换，否则会乱码
			res = EncodingUtils.getString(buffer, "UTF-8");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed after success and failure alike; an error while closing is only
			// printed and does not change the returned text.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 取出数据
		return res;
	}

	/**
	 * Shows the font-size sheet in an alert with a 完成 button and a range bar with four labelled
	 * stops whose left thumb starts at fontSize (0 to 3, as getTextSize returns). Moving the thumb
	 * tells the listener the new index at once and saves it, so the choice applies before the
	 * dialog closes and is read back by getTextSize later.
	 */
	public static void showRightDialog(Context mContext, int fontSize, final FinalDb fdb, final INewsDetailCallBack listener) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View childView = mInflater.inflate(R.layout.news_textsize_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(180));
		childView.setLayoutParams(params);

		CustomAlert.showWXAlert(mContext, childView, "完成", true, null);

		RangeBar rangebar = (RangeBar) childView.findViewById(R.id.rangebar1);
		final TextView rangebar_index1 = (TextView) childView.findViewById(R.id.rangebar_index1);
		final TextView rangebar_index2 = (TextView) childView.findViewById(R.id.rangebar_index2);
		final TextView rangebar_index3 = (TextView) childView.findViewById(R.id.rangebar_index3);
		final TextView rangebar_index4 = (TextView) childView.findViewById(R.id.rangebar_index4);
		// 设置当前的字体
		rangebar.setLeftIndex(fontSize);
		rangebar.setBarColor(0xffdddddd);
		// Keeps each label centred on its stop: the bar passes the four stop x positions, and each
		// label is shifted left by half its estimated width.
		rangebar.setOnSetLabelListener(new RangeBar.OnSetLabelListener() {
			@Override
			@TargetApi(11)
			public void onSetLabelListener(List<Float> mBarPosition) {
				rangebar_index1.setX(mBarPosition.get(0) - getValue(rangebar_index1));
				rangebar_index2.setX(mBarPosition.get(1) - getValue(rangebar_index2));
				rangebar_index3.setX(mBarPosition.get(2) - getValue(rangebar_index3));
				rangebar_index4.setX(mBarPosition.get(3) - getValue(rangebar_index4));
			}
		});
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				if (listener != null) {
					listener.setFontSize(leftThumbIndex);
				}
				// Stored as a string such as "2"; getTextSize recognises only "0" to "3".
				Util.save(fdb, DBDetailBean.class, leftThumbIndex + "", MYFONTURL);
			}
		});

	}

	/**
	 * Estimates half a label's width as characters × text size ÷ 2; for example 2 characters at
	 * 24px give 24, so a stop at x=300 places the label at 276.
	 */
	private static float getValue(TextView view) {
		return (view.getText().length() * view.getTextSize()) / 2;
	}

	/**
	 * 读取保存的字体大小
	 * 
	 * @return
	 */
	public static int getTextSize(FinalDb fdb, INewsDetailCallBack listener) {
		int fontSize = 1;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, MYFONTURL);
		if (bean == null) {
			fontSize = 1;
		} else {
			String size = bean.getData();
			if (size.equals("1")) {
				fontSize = 1;

			} else if (size.equals("0")) {
				fontSize = 0;

			} else if (size.equals("2")) {
				fontSize = 2;

			} else if (size.equals("3")) {
				fontSize = 3;

			} else {
				fontSize = 3;
			}
		}
		if (listener != null) {
			listener.setFontSize(fontSize);
		}

		return fontSize;
	}

	/**
	 * 分享到第三方
	 * 
	 * @param mContext
	 * @param id
	 * @param fdb
	 * @param bean
	 * @param isFavor
	 * @param type
	 * @param listener
	 * @param mWebView
	 */
	public static void goToShareActivity(final Context mContext, final String id, final FinalDb fdb, final NewsDetailBean bean, final boolean isFavor, final String type, final INewsDetailCallBack listener, final WebView mWebView) {
		if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
			return;
		}
		final Dialog mDialog = MMProgress.showProgress(mContext, mContext.getString(R.string.share_loading), true);
		ShareUtils.setOtherPlat(new IShare() {

			@Override
			public String getName() {
				return "收藏";
			}

			// isFavor is captured when the method is called, so the icon and the direction goFavor
			// takes stay fixed for this share screen, even after a toggle.
			@Override
			public int getIcon() {
				return isFavor ? R.drawable.share_icon_favored : R.drawable.share_icon_favor;
			}

			@Override
			public void auth(AuthListener authListener, boolean isgetUserInfo) {
			}

			@Override
			public boolean byThirdApp() {
				return true;
			}

			@Override
			public boolean isSessionValid() {
				return true;
			}

			// Toggles the favourite through goFavor, then calls finishActivity on this IShare.
			@Override
			public void send(Bundle params) {
				goFavor(this, bean, id, fdb, isFavor, type, listener);
				finishActivity();
			}
		});
		Bundle bundle = getShareBundle(mContext, bean, mWebView);
		ShareUtils.GoToShareActivity(mContext, bundle);
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	/**
	 * 获取分享内容
	 * 
	 * @param mContext
	 * @param bean
	 * @param mWebView
	 * @return
	 */
	public static Bundle getShareBundle(Context mContext, NewsDetailBean bean, WebView mWebView) {
		// The bean must be non-null. The bundle carries the title, a content that repeats the
		// title, the article URL, and the index picture URL requested at 480.
		String content = bean.getTitle();
		Bundle bundle = new Bundle();
		bundle.putString("title", bean.getTitle());
		bundle.putString("content", content);
		bundle.putString("content_url", bean.getContent_url());
		bundle.putString("pic_url", Util.getImageUrlByWidthHeight(bean.getIndexpic(), 480));
		return bundle;
	}

	private static Bitmap captureWebView(WebView webView) {

		// Draws the web view's captured picture into an RGB_565 bitmap; the result is null when
		// the picture has zero width or height.
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = null;
		if (snapShot.getWidth() > 0 && snapShot.getHeight() > 0) {

			bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bmp);

			snapShot.draw(canvas);
		}

		return bmp;
	}

	/**
	 * Builds the favourite record (id, module_id, title, pic1) and passes it to
	 * FavoriteUtil.handlerFavor with isFavor; the callbacks report the new state to the listener
	 * and show a toast. A missing bean or an empty title shows the failure toast and returns
	 * before any favourite call. The listener is used without a null check, so callers must pass
	 * one.
	 */
	public static void goFavor(IShare iShare, final NewsDetailBean bean,
			String id, FinalDb fdb, boolean isFavor, String type,
			final INewsDetailCallBack listener) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);

		map.put("module_id", type);

		if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
			CustomToast.showToast(MainApplication.getInstance(), R.string.add_favor_fail, 0);
			return;
		}

		map.put("title", bean.getTitle());

		map.put("pic1", bean.getIndexpic());
		FavoriteUtil.handlerFavor(isFavor, fdb, map,
				new FavoriteUtil.HandleFavor() {
					@Override
					public void removeFavorite() {
						listener.setFavor(false);
						CustomToast.showToast(MainApplication.getInstance(), R.string.remove_favor_success, 0);
					}

					@Override
					public void addFavorite() {
						listener.setFavor(true);
						CustomToast.showToast(MainApplication.getInstance(), R.string.add_favor_success, 0);
					}
				});

	}

	/**
	 * 去评论列表界面
	 * 
	 * @param mContext
	 */
	public static void goCommentActivity(Context mContext, boolean isClickCommentCount, NewsDetailBean bean, String id) {
		// A null bean ends the call; otherwise only id reaches the comment list, as "cmid" under
		// the "news" module.
		if (bean == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("cmid", id);
		CommentUtil.goToComment(mContext, "news", isClickCommentCount, bundle);

	}

	/**
	 * 弹出挖宝层
	 * 
	 * @param mContext
	 */
	@TargetApi(11)
	public static void showWabaoDialog(final Context mContext, final String credit, final String backUrl, final String adUrl, final String link) {
		// Sizes the dialog to 90% of Variable.WIDTH, for example 972px on a 1080px screen. The ad
		// block appears only for a non-empty adUrl, and the background image is loaded at that
		// width by 135dp.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View childView = mInflater.inflate(R.layout.news_wabao_layout, null);
		ImageView wabao_back_img = (ImageView) childView.findViewById(R.id.wabao_back_img);
		ImageView wabao_cancle_img = (ImageView) childView.findViewById(R.id.wabao_cancle_img);
		TextView wabao_text = (TextView) childView.findViewById(R.id.wabao_text);
		RoundAngleImageView wabao_ad_img = (RoundAngleImageView) childView.findViewById(R.id.wabao_ad_img);
		LinearLayout wabao_ad_layout = (LinearLayout) childView.findViewById(R.id.wabao_ad_layout);
		TextView left_dash = (TextView) childView.findViewById(R.id.left_dash);
		left_dash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速
		TextView right_dash = (TextView) childView.findViewById(R.id.right_dash);
		right_dash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速

		final Dialog dialog = CustomAlert.showAlert(mContext, childView, true, (int) (Variable.WIDTH * .9), 0);
		if (!TextUtils.isEmpty(adUrl)) {
			wabao_ad_layout.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadingImg(mContext, adUrl, wabao_ad_img);
		}
		if (!TextUtils.isEmpty(backUrl)) {
			int height = Util.dip2px(135);
			ImageLoaderUtil.loadingImg(mContext, backUrl, wabao_back_img, (int) (Variable.WIDTH * .9), height);
		}
		wabao_text.setText(credit);

		wabao_ad_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the link through WUtil.goWhich only when it is non-empty.
				if (!Util.isEmpty(link)) {
					WUtil.goWhich(mContext, null, null, null, link);
				}

			}
		});

		wabao_cancle_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * 缓存的文件名称
	 * @param url
	 * @return
	 */
	public static String getCacheFileName(String loadCachePath_temp,String url){
    	String pathtemp="";
    	
    	// A null or empty url gives "". Otherwise the prefix is joined with no separator, so it
    	// must end with one to name a file inside the directory, for example "/cache/news/"
    	// followed by the md5.
    	if(TextUtils.isEmpty(url)){
    		pathtemp="";
    	}else{
    		// The given prefix plus the url's md5: where NewsImageAsyncized saves the picture.
    		pathtemp=loadCachePath_temp+Util.md5(url);
    	}
		return pathtemp;    	
    }

	/**
	 * Buckets Variable.WIDTH into "1" to "5" by the upper bounds 320, 720, 960 and 1080, each
	 * inclusive: 720 gives "2", 1080 gives "4", and anything wider gives "5".
	 */
	public static String getScreenLevel() {
		String screen_level="";
		if(Variable.WIDTH<=320){
			screen_level="1";
		}else if(Variable.WIDTH>320 && Variable.WIDTH<=720){
			screen_level="2";
		}else if(Variable.WIDTH>720 && Variable.WIDTH<=960){
			screen_level="3";
		}else if(Variable.WIDTH>960 && Variable.WIDTH<=1080){
			screen_level="4";
		}else{
			screen_level="5";
		}
		return screen_level;
	}
	/**
	 * Lets the screen react to changes made here: setFontSize receives the 0 to 3 index, and
	 * setFavor receives the state after an add or a remove.
	 */
	public interface INewsDetailCallBack {
		void setFontSize(int fontSize);

		void setFavor(boolean isFavor);
	}
}
