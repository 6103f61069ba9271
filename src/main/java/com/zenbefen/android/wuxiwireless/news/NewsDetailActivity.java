/*
 * Shows one news or vod item. It requests the item JSON, falling back to a copy cached in fdb, and
 * scans the body on a worker thread with Jsoup to collect gallery, video and picture markers. It
 * then fills an HTML template and loads it into a WebView whose JavaScript calls back through the
 * "news" interface. After the page finishes, images download one after another, related news and
 * hot comments are pushed in through JavaScript, and zan and comment counts arrive through
 * mCountHandler. Video plays either in a fixed header (vod) or in a VideoViewLayout laid over the
 * WebView at a placeholder image's position. The fields htmlUrl, columnList, the maps, urls and
 * index are shared by these stages, so the stages must run in this order.
 */
package com.zenbefen.android.wuxiwireless.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.CommentBean;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.bean.NewsDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.MyVideoView;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.ZanProcessor;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.share.IShare;
import com.zenbefen.android.wuxiwireless.share.QQ;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.share.SinaWeibo;
import com.zenbefen.android.wuxiwireless.share.WeiXin;
import com.zenbefen.android.wuxiwireless.share.WeiXinMoments;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.VideoViewLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements VideoLayoutListener so the embedded player reports full-screen, back, load and
 * completion events to this activity, which handles rotation and layout for it.
 */
@SuppressLint({ "JavascriptInterface", "NewApi", "InflateParams", "HandlerLeak" })
public class NewsDetailActivity extends
		BaseDetailActivity implements
		VideoViewLayout.VideoLayoutListener {
	/** 布局 */
	private LinearLayout footer_2_layout, comment_create_layout;
	private FrameLayout comment_list_layout; // 评论列表按钮
	private FrameLayout zan_layout; // 赞按钮
	private FrameLayout share_layout; // 分享按钮
	private ImageView news_wabao_img; // 挖宝图标
	private RelativeLayout video_layout; // vod详情视频载体
	private LinearLayout webview_layout; // 包括上一级、下一级按钮、评论等
	private ImageView video_img; // vod详情videoimg
	private ImageView video_play_img; // vod详情播放按钮
	private View empty_space; // 占位用，使上一级、下一级等为透明styel
	private ImageView video_back; // vod详情videoback
	/** 评论、赞数字 */
	private TextView comment_num_tv, zan_num_tv;
	/** 布局 */
	private ImageView zan_img;
	/** 数据 */
	private String id, module_id;
	// First JSON object of the item response; getMatchData reads template keys from it.
	private JSONObject obj; // 返回的JSON
	// Parsed item detail. It stays null until the first showDataToView, which is why the comment
	// click handlers check it.
	private NewsDetailBean bean;
	// Starts as the item's own video URL; openVideoUrl replaces it with the clicked inline video's
	// URL before addVideoView loads it.
	private String currentVideoUrl;
	// Once true, the zan click handler ignores further taps.
	private boolean iszaned;
	// Body HTML: the brief for vod, the full content otherwise. Jsoup scans it and getBody
	// rewrites it.
	private String content; // 内容
	/** 私有变量 */
	private String path;
	private WebView mWebView;
	private View convertView;
	// Holds the template text from NewsDetailUtil.getHtmlUrl; martch replaces its {##key##}
	// markers in place, so after inflateData it is the page source.
	private String htmlUrl;
	// m2o_mark values other than pic_ ones, such as tuji_ and livmedia_ keys; rebuilt on each
	// showDataToView.
	private ArrayList<String> columnList;
	// href values of every anchor in the content; handleLink turns each one into a goToLink call.
	private ArrayList<String> urlsList = new ArrayList<String>();
	// Gallery images keyed by tuji_ marker, each a full URL built from host, dir, filepath and
	// filename.
	private HashMap<String, ArrayList<String>> tuji_listMap = new HashMap<String, ArrayList<String>>();
	// Playable URL per livmedia_ marker, read by openVideoUrl.
	private HashMap<String, String> videoUrlMap = new HashMap<String, String>();
	// Preview image URL per livmedia_ marker; its md5 is also the id of the placeholder img in the
	// page.
	private HashMap<String, String> videoImgUrlMap = new HashMap<String, String>();
	// Image URL to download-finished flag. getBody seeds entries with false, and the map is passed
	// to every NewsImageAsyncized; the JS handlers open an image or video only when its entry is
	// true.
	private HashMap<String, Boolean> isSuccessLoadImageMap = new HashMap<String, Boolean>();
	// Caption per tuji_ or livmedia_ marker; a literal "null" brief is stored as "".
	private HashMap<String, String> mBriefMap = new HashMap<String, String>();
	// Download queue walked by startLoadImage. getSpecialData appends ad images, and getBody
	// clears the list and then adds body pictures followed by cover and preview images.
	private ArrayList<String> urls = new ArrayList<String>();
	private String LOCAL_PATH = "file:///android_asset/";
	private Animation anim;
	private boolean isFavor = false;
	// Position in urls of the next image to download; only startLoadImage advances it.
	private int index = 0;// 图片下载的idx
	// Font level 0 to 3, matching the cases in listener.setFontSize; passed to the menu dialog so
	// it can show the current level.
	private int fontSize = 1; // 字体
	private ZanProcessor mZanProcessor;
	// Cached response text for the current URL, shown when the network request fails.
	private String dbData;
	// Random content offset in the range 0 up to half the content height, chosen in showWebview.
	// dispatchTouchEvent reveals the treasure icon once the scroll passes it.
	private int radomY; // 挖宝出现位置
	private Handler handler = new Handler();
	// 评论、赞数的handler
	private Handler mCountHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int count = msg.arg1;
			switch (msg.what) {
			case 2000:
				if (count > 0) {
					NewsDetailUtil.setVisibility(comment_num_tv, View.VISIBLE);
					comment_num_tv.setText(count + "");
				} else {
					NewsDetailUtil.setVisibility(comment_num_tv, View.GONE);
				}
				break;
			case 2001:
				if (count > 0) {
					NewsDetailUtil.setVisibility(zan_num_tv, View.VISIBLE);
					zan_num_tv.setText(count + "");
				} else {
					NewsDetailUtil.setVisibility(zan_num_tv, View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	private static final int MENU_RIGHT = 11;
	IShare iShare = null;
	// Header height is width times 0.75, e.g. a width of 1080 gives 810.
	private final float videoRate = (float) 0.75; // vod详情播放按钮默认高为4:3
	/** 各种状态 **/
	private boolean isVod = false;
	private boolean isExistVideo = false;
	private boolean isShowWabao = false; // 是否显示挖宝

	// webview中字体改变回调
	NewsDetailUtil.INewsDetailCallBack listener = new NewsDetailUtil.INewsDetailCallBack() {

		@Override
		public void setFontSize(int mFontSize) {
			switch (mFontSize) {
			case 0:
				fontSize = 0;
				mWebView.loadUrl("javascript:showSmallSize()");
				break;
			case 1:
				fontSize = 1;
				mWebView.loadUrl("javascript:showMidSize()");
				break;
			case 2:
				fontSize = 2;
				mWebView.loadUrl("javascript:showBigSize()");
				break;
			case 3:
				fontSize = 3;
				mWebView.loadUrl("javascript:showSuperBigSize()");
				break;
			default:
				break;
			}
		}

		@Override
		public void setFavor(boolean isFavor) {
			NewsDetailActivity.this.isFavor = isFavor;
		}

	};

	/**
	 * 内嵌视频的位置与大小
	 */
	private int x, y, width, height;
	// Scroll offset saved by fullScreen and restored by updatePortraitVideo, so leaving full
	// screen returns to the same spot in the article.
	private int mCurrentPoint; // 当前滚动的位置

	private VideoViewLayout mVideoViewLayout;
	private MyVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras come from the launching intent; only id is replaced later by onNewIntent.
		id = getIntent().getStringExtra("id");
		module_id = getIntent().getStringExtra("module_id");
		LoginUtil.getInstance().registerReceiver(mContext);

		// Any module other than "vod" is treated as "news": left-to-right swipe is turned off and
		// the action bar background is set to color 0.
		if (!TextUtils.equals("vod", module_id)) {
			module_id = "news";
			mCanL2R = false;
			actionBar.setBackgroundColor(0);
		} else {
			isVod = true;
		}

		path = StorageUtils.getPath(MainApplication.getInstance());
		convertView = getLayoutInflater().inflate(R.layout.news_detail_layout,
				null);
		// The second argument is true for news and false for vod, whose header takes the place of
		// the action bar.
		setContentView(convertView, !TextUtils.equals("vod", module_id));

		// The template must be loaded before loadData, because inflateData fills in this text.
		htmlUrl = NewsDetailUtil.getHtmlUrl(this);
		initBaseViews();
		getViews();
		setListeners();
		// 赞
		mZanProcessor = new ZanProcessor(fdb);
		// The zanned state is only looked up for a signed-in user, but the zan count is always
		// requested and delivered through mCountHandler.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
			iszaned = mZanProcessor.isZaned(id, module_id);
			if (iszaned) {
				zan_img.setImageResource(R.drawable.nav_zan_pressed);
			}
		}
		mZanProcessor.getZanCount(mContext, id, mCountHandler);

		// loadData runs on the main handler 200 ms after creation rather than inline.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 200);
	}

	// 增加导航栏的功能按钮
	@Override
	public void initActionBar() {
		super.initActionBar();
		// Adds the right-hand menu button under MENU_RIGHT; onMenuClick opens the font, favourite
		// and share dialog for it.
		ImageView news_more = new ImageView(mContext);
		news_more.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
		news_more.setScaleType(ImageView.ScaleType.FIT_CENTER);
		news_more.setImageResource(R.drawable.news_more_selector);
		actionBar.addMenu(MENU_RIGHT, news_more);
	}

	/**
	 * 响应右侧按钮
	 */
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_RIGHT:
			// The dialog gets the current fontSize so it can mark the active level, and it reports
			// changes through listener.
			NewsDetailUtil.showRightDialog(mContext, fontSize, fdb, listener);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only id is replaced; module_id stays as it was set in onCreate. When offline, the page
		// shown is left unchanged.
		id = intent.getStringExtra("id");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 200);

			if (!TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
				iszaned = mZanProcessor.isZaned(id, module_id);
				if (iszaned) {
					zan_img.setImageResource(R.drawable.nav_zan_pressed);
				}
			}
			mZanProcessor.getZanCount(mContext, id, mCountHandler);
		}
	}

	/**
	 * 模板解析
	 */
	private void martch() {
		// Matches template markers such as {##title##} or {##a.b##}; group 1 is the key, made of
		// word characters, slashes and dots. The matcher keeps scanning the original text because
		// Strings are immutable, while each replace rewrites htmlUrl.
		Pattern p = Pattern.compile("\\{##([\\w/.]+?)##\\}");
		Matcher m = p.matcher(htmlUrl);
		while (m.find()) {
			// "content" and "adinfo" are built from the parsed bean; every other key is looked up
			// in obj.
			if (TextUtils.equals("content", m.group(1))) {
				htmlUrl = htmlUrl.replace("{##content##}", getBody());
			} else if (TextUtils.equals("adinfo", m.group(1))) {
				htmlUrl = htmlUrl.replace("{##adinfo##}", getSpecialData());
			} else {
				getMatchData(m.group(0), m.group(1));
			}
		}
	}

	// Builds one ad block per special item. Each image is requested at (WIDTH - 40) by 60 *
	// DESITY, e.g. 1040 x 180 when WIDTH is 1080 and DESITY is 3. An empty or null list gives "".
	private String getSpecialData() {
		String specialHtml = "";
		ArrayList<NewsBean> specialList = bean.getSpecialData();
		if (specialList != null && specialList.size() != 0) {
			int l = specialList.size();
			for (int i = 0; i < l; i++) {

				String outLink = specialList.get(i).getOutlink();
				String imgUrl = Util.getImageUrlByWidthHeight(
						specialList.get(i).getImgUrl(), Variable.WIDTH - 40, (int) (60 * Variable.DESITY));
				// Queues the ad image so startLoadImage downloads it after the page loads.
				urls.add(imgUrl);
				// Items without an outlink fall back to "special#" plus the item id, which
				// goToLink hands to WUtil.goWhich.
				outLink = TextUtils.isEmpty(outLink) ? "special#"
						+ specialList.get(i).getId() : outLink;
				// The img starts with the bundled placeholder; src_link names the cache file, and
				// the md5 id lets the download code find this element.
				specialHtml += "<div class='ad-place'>"
						+ "<img onclick=\"window.news.goToLink('" + outLink
						+ "')\" " + "id='" + Util.md5(imgUrl) + "'"
						+ " src='file:///android_asset/default_pic.png'  "
						+ " src_link='file://"
						+ NewsDetailUtil.getCacheFileName(path, imgUrl) + "'"
						+ " /></div>";
			}
		}

		return specialHtml;
	}

	/**
	 * 获取热门评论列表数据
	 */
	private void getHotCommentList() {
		// Runs after onPageFinished so the page's getCommentlist function exists. No error
		// listener is given, so a failed request changes nothing.
		if (bean != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cmid", id);
			map.put("hot_comment", "1");
			String url = Util.getUrl("comment.php", map);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							if (ValidateHelper.isHogeValidData(mContext,
									response, false)) {
								List<CommentBean> list = JsonUtil
										.getCommentBeanList(response);
								// The raw response text is passed to JavaScript only when it
								// parses to at least one comment.
								if (list != null && list.size() > 0) {
									mWebView.loadUrl("javascript:getCommentlist("
											+ response + ")");
								}
							}
						}
					}, null);
		}
	}

	/**
	 * 获取相关新闻
	 */
	private void getAboutNews() {

		Map<String, String> map = new HashMap<String, String>();
		// If building a parameter throws, the error is logged and the request is still sent with
		// whatever was added before it.
		try {
			map.put("exclude_id", bean.getContent_id());
			map.put("column_id", bean.getColumn_id());
			map.put("title", Util.enCodeUtf8(bean.getTitle()));
			map.put("bundle_id", bean.getBundle_id());
			map.put("keywords", Util.enCodeUtf8(bean.getKeywords()));
			map.put("count", "3");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = Util.getUrl("related_content.php", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				if (ValidateHelper.isHogeValidData(mContext, t, false)) {
					// The response is passed into the page as a JavaScript argument, together with
					// the screen level.
					mWebView.loadUrl("javascript:initaboutNews(" + t + ",'"
							+ NewsDetailUtil.getScreenLevel() + "')");
				}
			}
		}, null);
	}

	/**
	 * 单个模板解析
	 */
	private void getMatchData(String str, String key) {
		try {			
			// A dotted key walks nested objects, e.g. "source.name" becomes ["source", "name"];
			// the init, parse and get calls on JsonUtil must run in this order.
			String[]keys = key.split("\\.");
			JsonUtil.initJsonString();
			JsonUtil.parseJson(obj, keys,0);
			String data = JsonUtil.getJsonString();
			htmlUrl = htmlUrl.replace(str, data);

			// If the value is empty, the element whose class starts with the key gets " hide"
			// added inside its class attribute, e.g. class="title big" becomes class="title big
			// hide".
			if (TextUtils.isEmpty(data)) {
				Pattern p = Pattern.compile("class=\"" + key + "(.*)\"");
				Matcher m = p.matcher(htmlUrl);
				if (m.find()) {
					htmlUrl = htmlUrl.replace(m.group(), m.group().substring(0,
							m.group().length() - 1)
							+ " hide" + '"');
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 布局
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void getViews() {

		// Fade-in from transparent over 500 ms; showWebview starts it, and fill-after keeps the
		// page opaque when it ends.
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		anim.setFillAfter(true);
		footer_2_layout = (LinearLayout) findViewById(R.id.footer_2_layout); // 含有评论列表、评论编辑、赞和分享的layout
		comment_create_layout = (LinearLayout) findViewById(R.id.comment_create_layout); // 添加评论的layout
		comment_list_layout = (FrameLayout) findViewById(R.id.comment_list_layout);
		comment_num_tv = (TextView) findViewById(R.id.comment_num_tv);
		zan_layout = (FrameLayout) findViewById(R.id.zan_layout);
		zan_num_tv = (TextView) findViewById(R.id.zan_num_tv);
		zan_img = (ImageView) findViewById(R.id.zan_img);
		share_layout = (FrameLayout) findViewById(R.id.share_layout);
		news_wabao_img = (ImageView) findViewById(R.id.news_wabao_img);
		video_play_img = (ImageView) findViewById(R.id.video_play_img);
		video_img = (ImageView) findViewById(R.id.video_img);
		video_layout = (RelativeLayout) findViewById(R.id.video_layout);
		webview_layout = (LinearLayout) findViewById(R.id.webview_layout);
		empty_space = findViewById(R.id.empty_space);
		video_back = (ImageView) findViewById(R.id.video_back);
		mWebView = (WebView) findViewById(R.id.webView);

		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes MyJavaScriptInterface to page scripts as window.news; the onclick handlers built
		// in getBody, getSpecialData and handleLink call it.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news"); // 注册Js接口
		// For vod, the header is sized WIDTH by WIDTH * videoRate, the action bar is hidden, and
		// the player comes from the layout, so initVideoView does not create one.
		if (TextUtils.equals("vod", module_id)) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					Variable.WIDTH, (int) (Variable.WIDTH * videoRate));
			video_layout.setLayoutParams(lp);
			actionBar.setVisibility(View.GONE);
			mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_view);
			mVideoViewLayout.onOrientationPortrait();
			mVideoViewLayout.setBackBtnImage(R.drawable.navbar_icon_back_white_3x);
		}
		// Must run after the vod branch so that initVideoView sees the inflated player instead of
		// building a new one.
		initVideoView();
	}

	/**
	 * 注册监听
	 */
	public void setListeners() {

		video_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		news_wabao_img.setOnClickListener(new View.OnClickListener() {
			// Requests the treasure and hides the icon. Clearing isShowWabao stops showWebview and
			// dispatchTouchEvent from showing the icon again.
			@Override
			public void onClick(View arg0) {
				// 挖宝功能请求
				getWabaoData(bean.getTreasure_id());
				isShowWabao = false;
				NewsDetailUtil.setVisibility(news_wabao_img, View.GONE);
			}
		});

		// Retry: shows the loading layout and hides the failure view and the WebView until the new
		// response arrives.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		});

		share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailUtil.goToShareActivity(mContext, id, fdb, bean,
						isFavor, "news", listener, mWebView);
			}
		});

		// The true flag opens the comment editor; the comment-list click below passes false.
		comment_create_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null)
					NewsDetailUtil.goCommentActivity(mContext, true, bean, id);
			}
		});

		zan_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Already zanned: the tap does nothing.
				if (iszaned)
					return;
				// Without a token the user logs in first, and the callback then applies the same
				// update as the signed-in branch.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext,
							new LoginUtil.ILoginCallBackListener() {
								@Override
								public void loginCallBack(Context mContext) {
									String zanNum = zan_num_tv.getText()
											.toString();
									// A hidden label means no zans yet, so it shows "1"; otherwise
									// the shown number is incremented, e.g. "12" becomes "13".
									if (zan_num_tv.getVisibility() == View.GONE) {
										zan_num_tv.setVisibility(View.VISIBLE);
										zan_num_tv.setText("1");
									} else {
										zan_num_tv
												.setText((ConvertUtils
														.toInt(zan_num_tv
																.getText()
																.toString()) + 1)
														+ "");
									}
									zan_img.setImageResource(R.drawable.nav_zan_pressed);
									zan_img.setEnabled(false);
									mZanProcessor.createZan(mContext, id,
											module_id);
									iszaned = true;
								}
							});
				} else {
					String zanNum = zan_num_tv.getText().toString();
					if (zan_num_tv.getVisibility() == View.GONE) {
						zan_num_tv.setVisibility(View.VISIBLE);
						zan_num_tv.setText("1");
					} else {
						zan_num_tv.setText((ConvertUtils.toInt(zan_num_tv
								.getText().toString()) + 1)
								+ "");
					}

					zan_img.setImageResource(R.drawable.nav_zan_pressed);
					zan_img.setEnabled(false);
					mZanProcessor.createZan(mContext, id, module_id);
					iszaned = true;
				}
			}
		});

		comment_list_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bean != null)
					NewsDetailUtil.goCommentActivity(mContext, false, bean, id);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once the page is loaded: start the image download chain, apply the saved font
				// size, reveal the page, then fetch related news and hot comments, which need the
				// page's JavaScript functions.
				startLoadImage();
				fontSize = NewsDetailUtil.getTextSize(fdb, listener);
				showWebview();
				// 获取相关新闻
				getAboutNews();
				// 热门评论
				getHotCommentList();
			}

		});

		video_play_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Vod play: the player replaces the preview image and play button in the header.
				NewsDetailUtil.setVisibility(mVideoViewLayout, View.VISIBLE);
				NewsDetailUtil.setVisibility(video_img, View.GONE);
				NewsDetailUtil.setVisibility(video_play_img, View.GONE);
				loadVideoUrl(currentVideoUrl);
			}
		});
	}

	/**
	 * 从后台获取挖宝数据
	 */
	private void getWabaoData(final String id) {
		// The item id is appended to the base URL of get_treasure.php.
		String url = Util.getUrl("get_treasure.php", null) + "&id=" + id;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						boolean validData = Util.isValidData(response);
						try {
							if (validData) {
								// Only the first element of the response array is read.
								JSONObject obj = new JSONArray(response)
										.getJSONObject(0);
								String backimgUrl = null, adUrl = null, link = null;

								// Image URLs are host + dir + filepath + filename. A part that
								// fails to parse leaves its URL null but still reaches the dialog,
								// while an invalid outer array skips the dialog.
								if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,
										"backdrop_img"))) {
									try {
										JSONObject backimg = obj
												.getJSONObject("backdrop_img");
										backimgUrl = JsonUtil
												.parseJsonBykey(backimg, "host")
												+ JsonUtil
														.parseJsonBykey(
																backimg, "dir")
												+ JsonUtil
														.parseJsonBykey(
																backimg,
																"filepath")
												+ JsonUtil
														.parseJsonBykey(
																backimg,
																"filename");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Only the first treasure_adv entry is used, giving the ad image
								// URL and its link.
								if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj,
										"treasure_adv"))) {
									JSONObject adv_obj = null;
									try {
										adv_obj = obj.getJSONArray(
												"treasure_adv").getJSONObject(
												0);
										if (!Util
												.isEmpty(JsonUtil
														.parseJsonBykey(
																adv_obj,
																"material"))) {
											JSONObject material = adv_obj
													.getJSONObject("material");
											adUrl = JsonUtil.parseJsonBykey(
													material, "host")
													+ JsonUtil
															.parseJsonBykey(
																	material,
																	"dir")
													+ JsonUtil
															.parseJsonBykey(
																	material,
																	"filepath")
													+ JsonUtil
															.parseJsonBykey(
																	material,
																	"filename");
										}
										link = JsonUtil.parseJsonBykey(adv_obj,
												"link");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								NewsDetailUtil.showWabaoDialog(mContext,
										JsonUtil.parseJsonBykey(obj,
												"credit_show"), backimgUrl,
										adUrl, link);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// A failed request shows a retry-later toast.
						showToast("挖宝失败，请稍后再试！");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null mVideoView means initVideoView ran, so the player is released.
		if (mVideoView != null) {
			mVideoViewLayout.onDestroy();
		}
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The cache lookup uses the request URL as its key, so the cached copy and the live
		// response belong to the same module and id.
		String url = Util.getUrl("item.php?module_id=" + module_id + "&id=" + id, null);
		DBDetailBean bean = (DBDetailBean) Util.find(fdb,
				DBDetailBean.class, url);
		if (bean != null) {
			dbData = bean.getData();
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				Log.d("wuxi", "url = " + url);
				if (isSuccessLoadImageMap != null) {
					// On success the page is drawn and the response is saved under the same URL,
					// ready for the next offline open.
					showDataToView(t);
					Util.save(fdb, DBDetailBean.class, t, url);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// When offline with a cached copy, that copy is shown along with the no-connection
				// toast; the failure view appears only when nothing is cached.
				if (!isFinishing()) {
					if (!TextUtils.isEmpty(dbData)) {
						showDataToView(dbData);
					}
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
					if (TextUtils.isEmpty(dbData)) {
						mWebView.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 在界面上显示数据
	 */
	private void showDataToView(String data) {
		columnList = new ArrayList<String>();
		try {

			// The response may be a JSON array, whose first object is used, or a single object.
			if (data.startsWith("[")) {
				JSONArray array = new JSONArray(data);
				obj = array.getJSONObject(0);
			} else {
				obj = new JSONObject(data);
			}

			bean = (NewsDetailBean) JsonUtil.getNewsDetailContent(data).get(0);
			currentVideoUrl = bean.getVideo_url();
			// The treasure icon is allowed only when the item has a treasure image; the image is
			// loaded at 32 by 32 dp.
			isShowWabao = !TextUtils.isEmpty(bean.getTreasure_img());
			if (isShowWabao) {
				ImageLoaderUtil.loadingImg(mContext, bean.getTreasure_img(),
						news_wabao_img, Util.toDip(32), Util.toDip(32)); // 挖宝
			}
			// 设置标题
			setTitle(bean.getColumn_name());

			content = TextUtils.equals("vod", module_id) ? bean.getBrief()
					: bean.getContent();

			// Marks the item as read under the module id that came back in the response.
			ReadedUtil.saveReaded(fdb, bean.getModule_id(), id);
			if (TextUtils.equals("vod", module_id)) {
				video_layout.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(),
						video_img, Variable.WIDTH,
						(int) (Variable.WIDTH * videoRate));
			}

			// Jsoup parsing and JSON walking run off the main thread; the results are handed back
			// through handler.post because the WebView may only be touched on the UI thread.
			new Thread() {
				public void run() {
					try {
						/**
						 * 这里一共有四种类型内容：tuji_,livmedia_,pic_,非特殊符号
						 * "m2o_mark"特征值也是在这几种中产生
						 * 
						 * columnList 特征值列表，用以匹配正文内容模板中的【特征值】 tuji_listMap
						 * 图集内容信息,key为tuji_ videoUrlMap 视频url,key为livmedia_
						 * videoImgUrlMap 视频预览图片url,key为livmedia_ mBriefMap
						 * 视频或者图集简述
						 */
						Elements elements = Jsoup.parse(content)
								.getElementsByAttribute("m2o_mark");

						/** 获取图集、视频和图片区的特征值 */
						for (Element ele : elements) {
							// pic_ markers are skipped because getBody fills them by index from
							// bean.getMaterial().
							Elements linkText = ele.select("[m2o_mark]");
							if (!linkText.attr("m2o_mark").contains("pic_"))
								columnList
										.add(linkText.attr("m2o_mark"));
						}

						/** 获取去图标签 */
						elements = Jsoup.parse(content).getElementsByTag("a");
						for (Element element : elements) {
							urlsList.add(element.attr("href"));
						}

						/** 获取文档中图集与被视频的路径 */
						String content_material_list = bean
								.getContent_material_list();
						JSONObject object = null;

						/**
						 * 过滤掉content_material_list为[]的json型
						 */
						if (!content_material_list.equals("[]")) {
							try {
								object = new JSONObject(content_material_list);
							} catch (Exception e) {
							}
						}

						if (object != null) {
							/**
							 * 图集图片地址由host、dir、filepath、filename拼成，tuji_listMap是其集合
							 */
							for (String column : columnList) {
								if (column.contains("tuji_")) {
									ArrayList<String> tuji_list = new ArrayList<String>();
									// img_src holds a JSON array encoded as a string, so it is
									// parsed a second time.
									JSONObject tuji_obj = object
											.getJSONObject(column);
									JSONArray tuji_array = new JSONArray(
											tuji_obj.getString("img_src"));

									if (tuji_obj.getString("brief").equals(
											"null")) {
										mBriefMap.put(column, "");
									} else {
										mBriefMap.put(column,
												tuji_obj.getString("brief"));
									}

									for (int j = 0; j < tuji_array.length(); j++) {
										JSONObject img_obj = tuji_array
												.getJSONObject(j);

										String img_url = img_obj
												.getString("host")
												+ img_obj.getString("dir")
												+ img_obj.getString("filepath")
												+ img_obj
														.getString("filename");
										tuji_list.add(img_url);
									}
									tuji_listMap.put(column, tuji_list);
								}
								// Stores the playable URL, caption and preview image URL for the
								// video marker.
								if (column.contains("livmedia_")) {
									JSONObject video_obj = object
											.getJSONObject(column);
									JSONObject index_pic_obj = video_obj
											.getJSONObject("indexpic");
									videoUrlMap.put(column,
											video_obj.getString("video_url"));
									if (video_obj.getString("brief").equals(
											"null")) {
										mBriefMap.put(column, "");
									} else
										mBriefMap
												.put(column, video_obj
														.getString("brief"));
									videoImgUrlMap
											.put(column,
													index_pic_obj
															.getString("host")
															+ index_pic_obj
																	.getString("dir")
															+ index_pic_obj
																	.getString("filepath")
															+ index_pic_obj
																	.getString("filename"));
								}
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								/** 在界面上显示数据 */
								inflateData();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, such as a marker missing from the material list, stops
						// collection there, but the page is still built from whatever was
						// gathered.
						handler.post(new Runnable() {
							@Override
							public void run() {
								inflateData();
							}
						});
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 组装数据，显示到界面上去
	private void inflateData() {
		try {
			martch(); // 模板合使，将数据填充到模板中去
			mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlUrl, "text/html",
					"UTF-8", "");
			mWebView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示内容
	private void showWebview() {
		mWebView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mWebView.startAnimation(anim);
		// After 200 ms the content height is known. If the scaled content fits in the view, e.g.
		// 500 x 2 = 1000 against a height of 1200, nothing can be scrolled, so the icon is shown
		// at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				radomY = (int) (Math.random() * (mWebView.getContentHeight() / 2));
				if (isShowWabao && mWebView.getContentHeight() * mWebView.getScale() <= mWebView
						.getHeight()) {
					NewsDetailUtil.setVisibility(news_wabao_img, View.VISIBLE);
				}

			}
		}, 200);
	}

	/**
	 * 给每个图集，图片，视频区内放上占位图。然后为每个图片、视频区设置对应的列表下标
	 */
	public String getBody() {
		// Rebuilds the download queue from scratch on every page build.
		urls.clear();
		String img = "";
		String data = content; // 取出content
		data = handleLink(data);

		String[] matericalpic = bean.getMaterial();
		if (matericalpic != null && matericalpic.length > 0) {
			int l = matericalpic.length;
			for (int i = 0; i < l; i++) {
				String picurl = matericalpic[i];
				// Each picture is marked not yet downloaded, so openImageUrl downloads it again
				// instead of opening a viewer.
				isSuccessLoadImageMap.put(picurl, false);
				if (picurl == null)
					continue;
				urls.add(picurl);// 这个图片列表
				img = "<div class='medias'>" + "<img onclick=\"window.news.openImageUrl('"
						+ picurl + "')\" class=\"medias-img\" id='"
						+ Util.md5(picurl) + "'"
						+ " src='file:///android_asset/default_pic.png'  "
						+ " src_link='file://"
						+ NewsDetailUtil.getCacheFileName(path, picurl) + "'"
						+ " /></div>";
				// The placeholder must match this exact markup, e.g. <div m2o_mark="pic_2"
				// style="display:none"></div> for the third material picture, or no replacement
				// happens.
				data = data.replace("<div m2o_mark=\"pic_" + i
						+ "\" style=\"display:none\"></div>", img);
			}
		}

		for (String column : columnList) {
			// A gallery shows its first image as the cover with a gallery flag over it; tapping it
			// calls openImageUrls with the marker.
			if ((column.contains("tuji_"))
					&& (tuji_listMap.get(column) != null)
					&& tuji_listMap.get(column).size() > 0) {
				img = "<div class='medias'>"
						+ "<a onclick=\"window.news.openImageUrls('"
						+ column
						+ "')\">"
						+ "<img class=\"medias-img\" id='"
						+ Util.md5(tuji_listMap.get(column).get(0))
						+ "'"
						+ " src='file:///android_asset/default_pic.png' "
						+ "src_link='file://"
						+ NewsDetailUtil.getCacheFileName(path,
								tuji_listMap.get(column).get(0))
						+ "' /><img class='tuji' src='file:///android_asset/img_set_flag.png'/></a></div>"
						+ "<div class='livemedia-title'>"
						+ mBriefMap.get(column) + "</div>";
				data = data.replace("<div m2o_mark=\"" + column
						+ "\" style=\"display:none\"></div>", img);
				isSuccessLoadImageMap
						.put(tuji_listMap.get(column).get(0), false);
			}
			// A video shows its preview image with a play flag; tapping it calls openVideoUrl,
			// which positions the player over this image.
			if ((column.contains("livmedia_"))
					&& !TextUtils.isEmpty(videoImgUrlMap.get(column))) {
				img = "<div class='medias'>" + "<a onclick=\"window.news.openVideoUrl('"
						+ column
						+ "')\">"
						+ "<img class=\"medias-img\" id='"
						+ Util.md5(videoImgUrlMap.get(column))
						+ "'"
						+ " src='file:///android_asset/default_pic.png' "
						+ "src_link='file://"
						+ NewsDetailUtil.getCacheFileName(path,
								videoImgUrlMap.get(column))
						+ "' /><img class='play' src='file:///android_asset/video_set_flag.png'/></a></div>"
						+ "<div class='livemedia-title'>"
						+ mBriefMap.get(column) + "</div>";
				data = data.replace("<div m2o_mark=\"" + column
						+ "\" style=\"display:none\"></div>", img);
				isSuccessLoadImageMap.put(videoImgUrlMap.get(column), false);
			}
		}

		// Covers and previews go into the queue after the body pictures, so body pictures download
		// first.
		for (String column : columnList) {
			if (column.contains("tuji_")
					&& tuji_listMap.get(column) != null
					&& tuji_listMap.get(column).size() > 0) {
				urls.add(tuji_listMap.get(column).get(0));
			}
			if (column.contains("livmedia_")) {
				urls.add(videoImgUrlMap.get(column));
			}
		}

		return data;
	}

	/**
	 * 将所有链接指向去图的网址
	 */
	private String handleLink(String data) {
		// Each link's href is replaced by a goToLink call and a link colour, e.g. href="U" becomes
		// onclick="window.news.goToLink('U')".
		if (urlsList != null) {
			for (String url : urlsList) {
				data = data
						.replace(
								"href=\"" + url + "\"",
								"onclick=\"window.news.goToLink('"
										+ url
										+ "')\" style=\"color:rgb(79, 148, 205)\";");
			}
		}
		return data;
	}

	/**
	 * 图片下载
	 */
	private void startLoadImage() {
		String url = null;
		// Downloads run one at a time. Each one's doNext callback calls this method again, and
		// index moves to the next URL; an empty URL ends the chain because index is not advanced.
		if (urls.size() > 0 && index <= urls.size() - 1) {
			url = urls.get(index);
			if (!TextUtils.isEmpty(url)) {
				NewsImageAsyncized wi = new NewsImageAsyncized(mContext, path,
						mWebView, isSuccessLoadImageMap,
						new NewsImageAsyncized.DownLoadImageListener() {
							@Override
							public void doNext() {
								startLoadImage();
							}

						});
				wi.execute(url);
				index++;
			}
		}
	}

	/**
	 * 右划
	 */
	@Override
	public void right2Left() {
		// Swipes are ignored on vod pages and once an inline video has been opened, so playback
		// gestures do not leave the page.
		if (isVod || isExistVideo) {
			return;
		}
		super.right2Left();
		// The comment list opens only when the item has both a title and an index picture.
		if (bean != null && !TextUtils.isEmpty(bean.getTitle())&& !TextUtils.isEmpty(bean.getIndexpic()))
			NewsDetailUtil.goCommentActivity(mContext, false, bean, id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The favourite state and comment count are refreshed on every resume, which updates them
		// after returning from the share or comment screens.
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

			@Override
			public void isFavorite() {
				if (FavoriteUtil.isFavor(fdb, id, "news")) {
					isFavor = true;
				} else {
					isFavor = false;
				}
			}
		});

		new CommentCountProcessor().getCommentCount(mContext, id, mCountHandler);

		if (mVideoView != null) {
			mVideoViewLayout.onResume();
		}
	}

	@Override
	protected void onStop() {
		// The player is stopped before the activity's own onStop.
		if (mVideoView != null)
			mVideoViewLayout.onStop();
		super.onStop();
	}

	/**
	 * 取得图片在网页中的位置，由JS回传给getPosition
	 * 
	 * @param imgName
	 */
	public void loadVideoPosition(String imgName) {
		// Injects a script that measures the element with this id (the md5 of the preview URL) and
		// sends "left,top,width,height" in CSS pixels, relative to the viewport, to getPosition.
		String s = "javascript:(function f(){ var imgs = document.getElementById('"
				+ imgName
				+ "');"
				+ "var retVal = []; var r = imgs.getBoundingClientRect(); "
				+ "retVal.push(''+r.left+','+r.top+','+r.width+','+r.height+'');"
				+ " window.news.getPosition(retVal.join(';'));" + " })()";
		mWebView.loadUrl(s);
	}

	private void addVideoView(String positionStr) {
		String[] str = positionStr.split(",");
		// CSS pixels are scaled by DESITY, and the viewport-relative top has the current scroll
		// added, e.g. top 50, DESITY 3 and scrollY 600 give y = 750.
		x = (int) (ConvertUtils.toFloat(str[0]) * Variable.DESITY);
		y = (int) (ConvertUtils.toFloat(str[1].trim()) * Variable.DESITY + mWebView
				.getScrollY());
		width = (int) (ConvertUtils.toFloat(str[2]) * Variable.DESITY);
		height = (int) (ConvertUtils.toFloat(str[3]) * Variable.DESITY);
		// Removes the hidden player added by initVideoView, or a previous one, before adding it
		// back at the new rectangle.
		if (mWebView.getChildCount() > 0)
			mWebView.removeAllViews();
		addVideo();
		// Loading is posted so that it runs after the player has been attached.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadVideoUrl(currentVideoUrl);
			}
		});
	}

	private void addVideo() {
		// One extra pixel in each dimension; the same size is restored in updatePortraitVideo.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				width + 1, height + 1, x, y);
		mVideoViewLayout.setLayoutParams(params);
		mVideoViewLayout.setRatioWidth(width);
		mVideoViewLayout.setRatioHeight(height);
		mVideoViewLayout.onOrientationPortrait();
		mVideoViewLayout.setProgramName(bean.getTitle());
		NewsDetailUtil.setVisibility(mVideoViewLayout, View.VISIBLE);
		mWebView.addView(mVideoViewLayout, params);
	}

	private void updateLandScapeVideo() {
		// The vod header takes Variable.HEIGHT by Variable.WIDTH. An inline player moves to the
		// origin at that size, and the scroll is reset so the origin is on screen.
		if (isVod) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout
					.getLayoutParams();
			lp.width = Variable.HEIGHT;
			lp.height = Variable.WIDTH;
			video_layout.setLayoutParams(lp);
		} else {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					Variable.HEIGHT, Variable.WIDTH, 0, 0);
			mVideoViewLayout.setLayoutParams(params);
			mWebView.setScrollY(0);
		}
	}

	private void updatePortraitVideo() {
		// Restores the portrait header size or the inline rectangle, and the saved scroll
		// position.
		if (isVod) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout
					.getLayoutParams();
			lp.width = Variable.WIDTH;
			lp.height = (int) (Variable.WIDTH * videoRate);
			video_layout.setLayoutParams(lp);
		} else {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					width + 1, height + 1, x, y);
			mVideoViewLayout.setLayoutParams(params);
			mWebView.setScrollY(mCurrentPoint);
		}
	}

	/**
	 * 初始化视频播放
	 */
	private void initVideoView() {
		// Runs once. Vod reuses the player from the layout; news creates one and parks it hidden
		// inside the WebView at 0,0 until addVideoView places it.
		if (mVideoView == null) {
			if (mVideoViewLayout == null) {
				mVideoViewLayout = new VideoViewLayout(mContext);
			}
			mVideoViewLayout.checkNetWork();
			mVideoView = mVideoViewLayout.getVideoView();
			mVideoViewLayout.setShareBtnVisibility(false);
			mVideoViewLayout.setOnVideoLayoutListener(this);
			mVideoView = mVideoViewLayout.getVideoView();

			if (!TextUtils.equals("vod", module_id)) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
				mVideoViewLayout.setLayoutParams(params);
				mWebView.addView(mVideoViewLayout);
				NewsDetailUtil.setVisibility(mVideoViewLayout, View.GONE);
			}
		}
	}

	@Override
	public void loadVideoUrl(String videoUrl) {
		mVideoViewLayout.setVideoUrl(videoUrl);
	}

	@Override
	public void fullScreen() {
		// The scroll is saved before switching to landscape; onConfigurationChanged does the
		// resizing.
		mCurrentPoint = mWebView.getScrollY();
		mWebView.setScrollY(0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	}

	@Override
	public void back() {
		// In full screen, back returns to portrait and stores the play position so playback goes
		// on; otherwise the activity finishes.
		if (mVideoViewLayout.isFull()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mVideoViewLayout
					.setPlay_position(mVideoViewLayout.getCurrentPosition());
		} else {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the current resource orientation. Landscape hides the footer and the vod back
		// button and info area (or the action bar for news) and sets the fullscreen window flag;
		// portrait undoes each step.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideFooter();
			mVideoViewLayout.setFull(true);
			mVideoViewLayout.onOrientationLandscape();
			updateLandScapeVideo();
			if (isVod) {
				NewsDetailUtil.setVisibility(video_back, View.GONE);
				NewsDetailUtil.setVisibility(webview_layout, View.GONE);
			} else {
				NewsDetailUtil.setVisibility(actionBar, View.GONE);
			}

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVideoViewLayout.setFull(false);
			mVideoViewLayout.onOrientationPortrait();
			updatePortraitVideo();
			showFooter();
			if (isVod) {
				NewsDetailUtil.setVisibility(video_back, View.VISIBLE);
				NewsDetailUtil.setVisibility(webview_layout, View.VISIBLE);
			} else {
				NewsDetailUtil.setVisibility(actionBar, View.VISIBLE);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void showFooter() {
		NewsDetailUtil.setVisibility(footer_2_layout, View.VISIBLE);
		NewsDetailUtil.setVisibility(empty_space, View.VISIBLE);
	}

	private void hideFooter() {
		NewsDetailUtil.setVisibility(empty_space, View.GONE);
		NewsDetailUtil.setVisibility(footer_2_layout, View.GONE);
	}

	@Override
	public void share() {
	}

	@Override
	public void comment() {
	}

	@Override
	public void left2Right() {
		// Same rule as right2Left: no swipe on vod pages or after an inline video has been opened.
		if (!isVod && !isExistVideo)
			super.left2Right();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isShowWabao) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				// On finger up, the icon appears once the scroll passes radomY in screen pixels,
				// e.g. radomY 400 at scale 2 needs scrollY above 800.
				if (mWebView.getScrollY() > radomY * mWebView.getScale()) {
					NewsDetailUtil.setVisibility(news_wabao_img, View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through back() and is reported as handled; other keys keep the
		// default handling.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public void onCompletionListener() {
		// Shows the preview and play button again. A full-screen player rotates back to portrait,
		// and a vod player is hidden.
		NewsDetailUtil.setVisibility(video_img, View.VISIBLE);
		NewsDetailUtil.setVisibility(video_play_img, View.VISIBLE);
		if (mVideoViewLayout.isFull()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (isVod) {
			NewsDetailUtil.setVisibility(mVideoViewLayout, View.GONE);
		}
	}

	// Its methods are called from page scripts as window.news.*. Work that touches views is posted
	// to the UI thread because these calls do not arrive on it.
	public class MyJavaScriptInterface implements
			com.zenbefen.android.wuxiwireless.news.NewsJSCallback {
		@JavascriptInterface
		public void goToLink(final String outlink) {
			if (TextUtils.isEmpty(outlink))
				return;
			WUtil.goWhich(mContext, null, null, null, outlink);
		}

		@JavascriptInterface
		public void openVideoUrl(final String column) {
			// If the preview has been downloaded, the placeholder is measured and the player is
			// overlaid on it through getPosition; otherwise the placeholder is reset and the image
			// is downloaded again.
			currentVideoUrl = videoUrlMap.get(column);
			final String imgUrl = videoImgUrlMap.get(column);
			if (isSuccessLoadImageMap.get(imgUrl)) {
				isExistVideo = true;
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadVideoPosition(Util.md5(imgUrl));
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
								+ Util.md5(imgUrl)
								+ "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
					}
				});
				new NewsImageAsyncized(mContext, path, mWebView,  isSuccessLoadImageMap,
						new NewsImageAsyncized.DownLoadImageListener() {
							@Override
							public void doNext() {
								startLoadImage();
							}
						}).execute(imgUrl);
			}
		}

		@JavascriptInterface
		public void getLink(String outlink, String module_id, String contentid,
				String content_fromid) {

			// A real outlink wins; the string "undefined" is treated as missing. Without one,
			// news, vod and tuji open by contentid and other modules by content_fromid, and each
			// path finishes this page.
			if (!TextUtils.isEmpty(outlink)
					&& !TextUtils.equals("undefined", outlink)) {
				WUtil.goWhich(mContext, contentid, "", module_id, outlink);
				finish();
				return;
			}

			if (TextUtils.equals("news", module_id)
					|| TextUtils.equals("vod",
							module_id)
					|| TextUtils.equals("tuji",
							module_id)) {
				WUtil.goWhich(mContext, contentid, "", module_id,outlink);
				finish();
			} else {
				WUtil.goWhich(mContext, content_fromid, "", module_id,outlink);
				finish();
			}
		}

		@JavascriptInterface
		public void openImageUrl(final String url) {
			// A downloaded image opens in the viewer activity whose action is the package name
			// plus ".viewimgs"; otherwise it is downloaded again with the extra "show" argument.
			if (isSuccessLoadImageMap.get(url)) {
				Intent intent = new Intent(mContext.getPackageName()
						+ ".viewimgs");
				intent.putExtra("url", url);
				startActivityNoAnim(intent);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
								+ Util.md5(url)
								+ "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
					}
				});

				new NewsImageAsyncized(mContext, path, mWebView,isSuccessLoadImageMap,
						new NewsImageAsyncized.DownLoadImageListener() {
							@Override
							public void doNext() {
								startLoadImage();
							}
						}).execute(url, "show");
			}
		}

		@JavascriptInterface
		public void openImageUrls(final String column) {
			// The cover image's download state decides whether the whole gallery list can be
			// opened.
			final String url = tuji_listMap.get(column).get(0);
			if (isSuccessLoadImageMap.get(url)) {
				ArrayList<String> urls = tuji_listMap.get(column);
				Intent intent = new Intent(mContext.getPackageName()
						+ ".viewimgs");
				intent.putExtra("urls", urls);
				startActivityNoAnim(intent);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
								+ Util.md5(url)
								+ "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
					}
				});
				new NewsImageAsyncized(mContext, path, mWebView,isSuccessLoadImageMap,
						new NewsImageAsyncized.DownLoadImageListener() {
							@Override
							public void doNext() {
								startLoadImage();
							}
						}).execute(url);
			}
		}

		@JavascriptInterface
		public void makeTelephone(final String tel) {
			// The alert's only option is the number itself; choosing it, index 0, places the call.
			CustomAlert.showAlert(mContext, "拨打电话",
					new String[] { tel }, null, new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								Intent dialIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + tel));
								startActivity(dialIntent);
								break;
							default:
								break;
							}
						}
					});
		}

		// 调用新的分享
		@JavascriptInterface
		public void goToShare(final String plat_name) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// "more" opens the full share screen; otherwise the platform name picks an
					// IShare, and an unknown name or a null bean shares nothing.
					if (TextUtils.equals(plat_name, "more")) {
						NewsDetailUtil.goToShareActivity(mContext, id, fdb,
								bean, isFavor, "news",
								listener, mWebView);
					} else {
						iShare = null;
						if (TextUtils.equals("weiXinFriend",
								plat_name)) {
							iShare = new WeiXin(NewsDetailActivity.this);
						} else if (TextUtils.equals(
								"weiXinTimeline", plat_name)) {
							iShare = new WeiXinMoments(NewsDetailActivity.this);
						} else if (TextUtils
								.equals("sina", plat_name)) {
							iShare = new SinaWeibo(NewsDetailActivity.this);
						} else if (TextUtils
								.equals("qq", plat_name)) {
							iShare = new QQ(NewsDetailActivity.this);
						}

						if (iShare != null) {
							if (bean != null) {
								// The cover is requested at 640 by 480 dp. A loaded bitmap is
								// added as PNG bytes under "share_bitmap"; a null bitmap still
								// shares without an image.
								String img_url = Util.getImageUrlByWidthHeight(
										bean.getIndexpic(), Util.toDip(640),
										Util.toDip(480));
								if (!TextUtils.isEmpty(img_url)) {
									ShareUtils.displayImg(
											NewsDetailActivity.this, img_url,
											new ShareUtils.IDisplayImgListener() {
												@Override
												public void displayListener(
														Bitmap loadedImage) {
													Bundle b = NewsDetailUtil
															.getShareBundle(
																	mContext,
																	bean,
																	mWebView);
													if (loadedImage != null) {
														ByteArrayOutputStream baos = new ByteArrayOutputStream();
														loadedImage
																.compress(
																		Bitmap.CompressFormat.PNG,
																		100,
																		baos);
														byte[] bitmapByte = baos
																.toByteArray();
														b.putByteArray(
																"share_bitmap",
																bitmapByte);
													}
													ShareUtils
															.startShare(
																	NewsDetailActivity.this,
																	module_id,
																	iShare, b);
												}
											});
								} else {
									ShareUtils.startShare(
											NewsDetailActivity.this, module_id,
											iShare, NewsDetailUtil
													.getShareBundle(mContext,
															bean, mWebView));
								}
							}
						}
					}
				}
			});
		}

		// 跳转评论列表
		@JavascriptInterface
		public void goToCommentList() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Posted so the activity starts from the main thread.
					NewsDetailUtil.goCommentActivity(mContext, false, bean, id);
				}
			});
		}

		// 跳转更多新闻
		@JavascriptInterface
		public void goToMoreNews() {
			// Opens the news list through goToLink's "news#" target, then closes this page.
			goToLink("news#");
			finish();
		}

		/**
		 * 接收JS回传的视频占位图位置
		 * 
		 * @param positionStr
		 */
		@JavascriptInterface
		public void getPosition(final String positionStr) {
			// The rectangle is applied on the main thread, since addVideoView changes WebView
			// children and layout.
			handler.post(new Runnable() {
				@Override
				public void run() {
					addVideoView(positionStr);
				}
			});
		}
	}
}
