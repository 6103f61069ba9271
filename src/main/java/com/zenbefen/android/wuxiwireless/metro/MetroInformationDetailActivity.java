/*
 * Shows one metro service article, fetched from the server by the "id" extra and cached locally so
 * that a failed request can fall back to the last good copy. The response is parsed on a worker
 * thread to collect media markers, gallery and video data and link targets. The bundled
 * newspage.html is then loaded, and it pulls the title, time and rewritten body back through the
 * "news" JavaScript bridge. Once the page has finished, images download one at a time into a file
 * cache, and each finished download swaps a placeholder for the cached file and starts the next.
 * The shared maps are keyed by marker name or image URL. isSuccessLoadImageMap decides whether a
 * tap opens a viewer or retries the download.
 */
package com.zenbefen.android.wuxiwireless.metro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.NewsDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.share.ScreenShotUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.utils.ColumnTool;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.vod.VideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("InflateParams")
public class MetroInformationDetailActivity extends BaseDetailActivity {

	/**
	 * Set in onCreate and read by the static getCacheFileName and by every download, so it must be
	 * assigned before any image work starts.
	 */
	private static String path = null;
	private WebView mWebView;
	private NewsDetailBean bean;
	private ImageView shareImageView, commentImageView, backImageView, fontImageView, favorImageView;
	private String id;
	/**
	 * Every anchor href found in the article body; handleLink turns each one into a call to the
	 * bridge.
	 */
	private List<String> urlsList = new ArrayList<String>();
	/**
	 * Maps a gallery marker name to its image URLs; element 0 is the cover that is shown inline
	 * and downloaded first.
	 */
	private Map<String, ArrayList<String>> tuji_listMap = new HashMap<String, ArrayList<String>>();
	private Map<String, String> videoUrlMap = new HashMap<String, String>();
	private Map<String, String> videoImgUrlMap = new HashMap<String, String>();
	/**
	 * Maps an image URL to whether its cache file is ready. getBody sets entries to false and
	 * onPostExecute records each download's result.
	 */
	private Map<String, Boolean> isSuccessLoadImageMap = new HashMap<String, Boolean>();
	/**
	 * Caption per gallery or video marker; the server's literal string "null" is stored as an
	 * empty string.
	 */
	private Map<String, String> mBriefMap = new HashMap<String, String>();
	public static final String MYFONTURL = "myFontUrl";
	/**
	 * Marker names from the body other than pic_ ones, rebuilt by showDataToView and filled on its
	 * worker thread.
	 */
	private List<String> columnList;
	/**
	 * Download queue: getBody clears it and adds material pictures, then onPageFinished appends
	 * gallery covers and video posters.
	 */
	private List<String> urls = new ArrayList<String>();
	private String LOCAL_PATH = "file:///android_asset/";
	private PopupWindow fontPopupWindow;
	private RadioGroup fontRadioGroup;
	private RadioButton bigRadioButton, middleRadioButton, smallRadioButton;
	private View popView, convertView;
	private Animation anim;
	private boolean isFavor = false;
	/**
	 * Position in urls of the next download to start; only startLoadImage advances it.
	 */
	private int index = 0;
	/**
	 * Stored font choice as 1 big, 2 middle or 3 small, handed to the page through getTextSize.
	 */
	private int fontSize = 2;
	private Handler handler = new Handler();
	TextView title;//软件界面  标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = StorageUtils.getPath(this);
		convertView = getLayoutInflater().inflate(R.layout.news_detail_layout, null);
		setContentView(convertView, false);
		id = getIntent().getStringExtra("id");
		initBaseViews();
		initView();
		// Runs after initView, which creates the radio buttons, and before setListeners, so
		// checking a button here does not fire the group listener that would call page JavaScript
		// and save the value again.
		getTextSize();
		// The first request is posted 200 ms later instead of being made directly inside onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 200L);
		setListeners();
	}


	@Override
	public void initActionBar() {
		super.initActionBar();
		// Opening the comment list needs a loaded article with a title; before that, taps do
		// nothing.
		actionBar.addCommentMenu(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}
				goComment(false);
			}
		});
	}

	/**
	 * Opens comments for this article with the id as "cmid" under module "metro"; is_create is
	 * true from the comment icon and false from the menu and right2Left.
	 */
	private void goComment(boolean is_create) {
		Bundle bundle = new Bundle();
		bundle.putString("cmid", id);
		CommentUtil.goToComment(mContext, "metro", is_create,
				bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new id replaces the old one, but the page reloads only when connected; offline, the
		// previous article stays on screen.
		id = intent.getStringExtra("id");
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}, 200L);
		}
	}

	/**
	 * Reads the saved font choice stored under MYFONTURL. With no record it defaults to 2
	 * (middle). A stored value other than "1", "2" or "3" leaves fontSize at its current value and
	 * checks no button.
	 */
	private void getTextSize() {
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, MYFONTURL);
		if (bean == null) {
			fontSize = 2;
			middleRadioButton.setChecked(true);
		} else {
			if (bean.getData().equals("1")) {
				fontSize = 1;
				bigRadioButton.setChecked(true);
			}
			if (bean.getData().equals("2")) {
				fontSize = 2;
				middleRadioButton.setChecked(true);
			}
			if (bean.getData().equals("3")) {
				fontSize = 3;
				smallRadioButton.setChecked(true);
			}
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "InflateParams" })
	private void initView() {
		// Fade-in played on the WebView each time a page finishes loading.
		anim = new AlphaAnimation(0f, 1f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		anim.setFillAfter(true);
		popView = getLayoutInflater().inflate(R.layout.font_select_layout, null);
		fontRadioGroup = (RadioGroup) popView.findViewById(R.id.font_radiogroup);
		smallRadioButton = (RadioButton) popView.findViewById(R.id.font_small_rb);
		middleRadioButton = (RadioButton) popView.findViewById(R.id.font_normal_rb);
		bigRadioButton = (RadioButton) popView.findViewById(R.id.font_big_rb);
		// Popup size is 210 by 47 multiplied by Variable.DESITY.
		fontPopupWindow = new PopupWindow(popView, (int) (210 * Variable.DESITY), (int) (47 * Variable.DESITY));
		fontPopupWindow.setContentView(popView);
		fontPopupWindow.setOutsideTouchable(true);
		// A background drawable, transparent here, is what lets PopupWindow dismiss on outside
		// touches.
		fontPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		fontPopupWindow.setFocusable(true);
		backImageView = (ImageView) findViewById(R.id.detail_header_left);
		shareImageView = (ImageView) findViewById(R.id.share_img);
		commentImageView = (ImageView) findViewById(R.id.comment_img);
		favorImageView = (ImageView) findViewById(R.id.favor_img);
		fontImageView = (ImageView) findViewById(R.id.font_img);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposed to page scripts as window.news; the onclick handlers injected by getBody and
		// handleLink call back through it.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");
	}

	/**
	 * capturePicture records the whole page content, not only the visible part, so the bitmap
	 * takes the picture's full width and height.
	 */
	private Bitmap captureWebView(WebView webView) {
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}

	public void setListeners() {
		// Retry shows the loading layout and hides the page until onPageFinished or the error
		// handler changes visibility again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
		});
		// Sharing needs a title. It stacks the header image, a page snapshot and the footer image
		// into one picture through makeJPG. The picture is saved as a PNG named by
		// second-resolution time, so two shares within one second reuse the same name. If
		// composing fails, sharing continues without pic_path.
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}
				String share_content = bean.getTitle() + "   " + getResources().getString(R.string.share_by_user);
				Bundle bundle = new Bundle();
				bundle.putString("content", share_content);
				bundle.putString("content_url", bean.getContent_url());
				File folder = new File(StorageUtils.getPath(mContext) + "screenshot/");
				if (!folder.exists()) {
					// mkdir creates only the last directory level, under the directory returned by
					// StorageUtils.getPath.
					folder.mkdir();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String pic_path = StorageUtils.getPath(mContext) + "screenshot/" + dateFormat.format(new Date()) + ".png";
				ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
				Bitmap bmpCenter = captureWebView(mWebView);
				Bitmap bmpHeader = BitmapFactory.decodeResource(getResources(), R.drawable.share_header);
				Bitmap bmpFooter = BitmapFactory.decodeResource(getResources(), R.drawable.share_footer);
				bmps.add(bmpHeader);
				bmps.add(bmpCenter);
				bmps.add(bmpFooter);
				Bitmap shareBmp = ScreenShotUtil.makeJPG(bmps);
				if (shareBmp != null) {
					ScreenShotUtil.savePic(shareBmp, pic_path);
					bundle.putString("pic_path", pic_path);
				}
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		commentImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				goComment(true);
			}
		});
		// Favorites are stored under module "news", the same module onResume queries. isFavor
		// decides between remove and add, and the callbacks keep the icon and flag in step.
		favorImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("module_id", "news");
				Log.d("wuxi", "bean = " + bean);
				Log.d("wuxi", "title = " + (bean != null ? bean.getTitle() : null));
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					showToast(R.string.add_favor_fail);
				} else {
					map.put("title", bean.getTitle());
					map.put("pic1", bean.getIndexpic());
					FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
						@Override
						public void removeFavorite() {
							favorImageView.setImageResource(R.drawable.favor_selector);
							isFavor = false;
							showToast(R.string.remove_favor_success);
						}

						@Override
						public void addFavorite() {
							favorImageView.setImageResource(R.drawable.favor_selector_selected);
							isFavor = true;
							showToast(R.string.add_favor_success);
						}
					});
				}
			}
		});
		fontImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null || TextUtils.isEmpty(bean.getTitle())) {
					return;
				}
				if (fontPopupWindow.isShowing()) {
					fontPopupWindow.dismiss();
				} else {
					fontPopupWindow.showAsDropDown(fontImageView, -10, 5);
				}
			}
		});
		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button calls a size function in the bundled page and saves the code that
				// getTextSize decodes: small saves "3", normal "2" and big "1".
				switch (checkedId) {
				case R.id.font_small_rb:
					mWebView.loadUrl("javascript:showSmallSize()");
					Util.save(fdb, DBDetailBean.class, "3", MYFONTURL);
					break;
				case R.id.font_normal_rb:
					mWebView.loadUrl("javascript:showMidSize()");
					Util.save(fdb, DBDetailBean.class, "2", MYFONTURL);
					break;
				case R.id.font_big_rb:
					mWebView.loadUrl("javascript:showBigSize()");
					Util.save(fdb, DBDetailBean.class, "1", MYFONTURL);
					break;
				default:
					break;
				}
				if (fontPopupWindow != null)
					fontPopupWindow.dismiss();
			}
		});
		// After the page appears, every gallery cover and video poster is appended to urls behind
		// the material pictures that getBody queued, and the first download starts. The rest
		// follow one by one from onPostExecute.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mWebView.startAnimation(anim);
				for (String column : columnList) {
					if (column.contains("tuji_")) {
						urls.add(tuji_listMap.get(column).get(0));
					}
					if (column.contains("livmedia_")) {
						urls.add(videoImgUrlMap.get(column));
					}
				}
				startLoadImage();
			}
		});
	}

	/**
	 * Success renders the response and caches the raw JSON under the request URL. An error shows a
	 * toast and falls back to that cached copy, or to the failure layout if none exists.
	 */
	private void loadData() {
		String url = Util.getUrl("subwayService.php?a=get_subway_service_info&id=" + id, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if (isSuccessLoadImageMap != null) {
					showDataToView(t);
					// The request URL is the cache key, so errorResponse can find this copy by the
					// same string.
					Util.save(fdb, DBDetailBean.class, t, url);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// Skipped once the activity is finishing, since it would touch views that are
				// being torn down.
				if (!isFinishing()) {
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
					DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
					if (bean != null) {
						showDataToView(bean.getData());
					} else {
						mWebView.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Uses the first bean parsed from the JSON, makes the action bar title open its column, and
	 * marks the article read. The HTML parsing runs on a new thread. inflateData is posted to the
	 * main thread on success and on failure alike, so the page loads with whatever was collected.
	 */
	private void showDataToView(String data) {
		columnList = new ArrayList<String>();
		try {
			bean = (NewsDetailBean) JsonUtil.getNewsDetailContent(data).get(0);
			title = actionBar.setTitle(bean.getColumn_name());
			title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (bean == null) {
						return;
					}
					ColumnTool.onNewsColumnAction(mContext, bean.getColumn_id());
				}
			});
			ReadedUtil.saveReaded(fdb, bean.getModule_id(), id);
			new Thread() {
				@Override
				public void run() {
					try {
						Document doc = Jsoup.parse(bean.getContent());
						Elements media = doc.getElementsByAttribute("m2o_mark");
						for (Element ele : media) {
							Elements linkText = ele.select("[m2o_mark]");
							// pic_ markers are left out because getBody matches those by material
							// index, not through columnList.
							if (!linkText.attr("m2o_mark").contains("pic_")) {
								columnList.add(linkText.attr("m2o_mark"));
							}
						}
						Document doc2 = Jsoup.parse(bean.getContent());
						Elements link = doc2.getElementsByTag("a");
						for (Element element : link) {
							urlsList.add(element.attr("href"));
						}
						String content_material_list = bean.getContent_material_list();
						JSONObject object = null;
						// "[]" means no materials; then, as after a parse failure, object stays
						// null and the gallery and video maps get no new entries.
						if (!content_material_list.equals("[]")) {
							try {
								object = new JSONObject(content_material_list);
							} catch (Exception e) {
							}
						}
						if (object != null) {
							for (String column : columnList) {
								if (column.contains("tuji_")) {
									ArrayList<String> tuji_list = new ArrayList<String>();
									JSONObject tuji_obj = object.getJSONObject(column);
									JSONArray tuji_array = new JSONArray(tuji_obj.getString("img_src"));
									if (tuji_obj.getString("brief").equals("null")) {
										mBriefMap.put(column, "");
									} else {
										mBriefMap.put(column, tuji_obj.getString("brief"));
									}
									for (int j = 0; j < tuji_array.length(); j++) {
										JSONObject img_obj = tuji_array.getJSONObject(j);
										// The four parts are joined with no separator, so each
										// part must carry its own slashes.
										String img_url = img_obj.getString("host") + img_obj.getString("dir") + img_obj.getString("filepath") + img_obj.getString("filename");
										tuji_list.add(img_url);
									}
									tuji_listMap.put(column, tuji_list);
								}
								if (column.contains("livmedia_")) {
									JSONObject video_obj = object.getJSONObject(column);
									JSONObject index_pic_obj = video_obj.getJSONObject("indexpic");
									videoUrlMap.put(column, video_obj.getString("video_url"));
									if (video_obj.getString("brief").equals("null")) {
										mBriefMap.put(column, "");
									} else {
										mBriefMap.put(column, video_obj.getString("brief"));
									}
									videoImgUrlMap.put(column, index_pic_obj.getString("host") + index_pic_obj.getString("dir") + index_pic_obj.getString("filepath") + index_pic_obj.getString("filename"));
								}
							}
						}
						// WebView calls must happen on the main thread, hence the post through
						// handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								inflateData();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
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

	/**
	 * Loads the bundled newspage.html, then queues a call to the page's getBody function.
	 */
	private void inflateData() {
		try {
			mWebView.loadUrl(new StringBuilder(LOCAL_PATH).append("newspage.html").toString());
			mWebView.loadUrl("javascript:getBody()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each href="X" found in the body becomes onclick="window.news.goToLink('X')" plus a link
	 * colour, so links open through goToLink instead of inside this WebView.
	 */
	private String handleLink(String data) {
		if (urlsList != null) {
			for (String url : urlsList) {
				data = data.replace("href=\"" + url + "\"", "onclick=\"window.news.goToLink('" + url + "')\" style=\"color:rgb(79, 148, 205)\";");
			}
		}
		return data;
	}

	public class MyJavaScriptInterface implements NewsDetailJSCallback {
		@Override
		public String getTitle() {
			return bean.getTitle();
		}

		@Override
		public String getBrief() {
			return null;
		}

		@Override
		public String getSource() {
			return bean.getSource();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public String getTime() {
			// publish_time is taken as seconds and multiplied by 1000; for example "60" becomes
			// 60000 ms and is formatted in the device time zone. A value that does not parse is
			// returned unchanged.
			String time;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				time = format.format(new Date(Long.parseLong(bean.getPublish_time()) * 1000));
			} catch (Exception e) {
				time = bean.getPublish_time();
			}
			return time;
		}

		public int getTextSize() {
			return fontSize;
		}

		@Override
		public String getBody() {
			// Rewrites the body for the page. Links are turned into bridge calls. Each hidden
			// media placeholder becomes a tappable image that first shows default_pic.png, and its
			// src_link holds the cache file path. The element id is the image URL, which
			// onPostExecute and the tap handlers use to find the element again.
			urls.clear();
			String data = bean.getContent();
			data = handleLink(data);
			String[] matericalpic = bean.getMaterial();
			String img;
			if (matericalpic != null && matericalpic.length > 0) {
				for (int i = 0, length = matericalpic.length; i < length; i++) {
					String picurl = matericalpic[i];
					// Each material picture is marked not-loaded before its download is queued, so
					// an early tap triggers a retry instead of opening the viewer.
					isSuccessLoadImageMap.put(picurl, false);
					if (picurl != null) {
						urls.add(picurl);
						img = "<div class='medias'><a onclick=\"window.news.openImageUrl('" + picurl + "')\"><img class=\"medias-img\" id='" + picurl + "'"
								+ " src='file:///android_asset/default_pic.png'" + "  " + " src_link='file://" + getCacheFileName(picurl) + "'" + " />"
								+ "</a></div>";
						// For i = 0, only the exact text <div m2o_mark="pic_0"
						// style="display:none"></div> is replaced; any other markup for that
						// marker stays as it is.
						data = data.replace("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>", img);
					}
				}
			}
			for (String column : columnList) {
				if (column.contains("tuji_")) {
					// Gallery cover plus the img_set_flag overlay, with the marker's caption in a
					// centred div below.
					img = "<div class='medias'><a onclick=\"window.news.openImageUrls('" + column + "')\"><img class=\"medias-img\" id='"
							+ tuji_listMap.get(column).get(0) + "'" + " src='file:///android_asset/default_pic.png'" + " src_link='file://"
							+ getCacheFileName(tuji_listMap.get(column).get(0)) + "'" + " /><img class='tuji' src='file:///android_asset/img_set_flag.png'/></a></div>"
							+ "<div class='tCenter'>" + mBriefMap.get(column) + "</div>";
					data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
					isSuccessLoadImageMap.put(tuji_listMap.get(column).get(0), false);
				}
				if (column.contains("livmedia_")) {
					img = "<div class='medias'><a onclick=\"window.news.openVideoUrl('" + column + "')\"><img class=\"medias-img\" id='" + videoImgUrlMap.get(column)
							+ "'" + " src='file:///android_asset/default_pic.png'" + " src_link='file://" + getCacheFileName(videoImgUrlMap.get(column)) + "'"
							+ " /><img class='play' src='file:///android_asset/video_set_flag.png'/></a></div>" + "<div class='tCenter'>"
							+ mBriefMap.get(column) + "</div>";
					data = data.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
					isSuccessLoadImageMap.put(videoImgUrlMap.get(column), false);
				}
			}
			return data;
		}

		@Override
		public void makeTelephone(String tel) {

		}

		@Override
		public void goToLink(String url) {
			WUtil.goWhich(mContext, null, null, null, url);
		}

		@Override
		public void openVideoUrl(String column) {
			String url = videoUrlMap.get(column);
			String imgUrl = videoImgUrlMap.get(column);
			// With the poster cached, BroadcastService is stopped and the player opens with the
			// video URL. Otherwise the placeholder is restored and the poster download is retried.
			if (isSuccessLoadImageMap.get(imgUrl)) {
				stopService(new Intent(mContext, BroadcastService.class));
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else {
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + imgUrl + "');   " + "obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');" + "})()");
				new LoadImageAsyncized().execute(imgUrl);
			}
		}

		@Override
		public void openImageUrl(String url) {
			if (isSuccessLoadImageMap.get(url)) {
				// The viewer is reached through an implicit action made of the package name plus
				// ".viewimgs".
				Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
				intent.putExtra("url", url);
				startActivityNoAnim(intent);
			} else {
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + url + "');   " + "obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');" + "})()");
				new LoadImageAsyncized().execute(url);
			}
		}

		@Override
		public void openImageUrls(String column) {
			// A gallery counts as ready when its cover is cached; the viewer then receives the
			// whole URL list.
			String url = tuji_listMap.get(column).get(0);
			if (isSuccessLoadImageMap.get(url)) {
				ArrayList<String> urls = tuji_listMap.get(column);
				Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
				intent.putExtra("urls", urls);
				startActivityNoAnim(intent);
			} else {
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + url + "');   " + "obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');" + "})()");
				new LoadImageAsyncized().execute(url);
			}
		}
	}

	/**
	 * Downloads one URL into path/md5(url) and reports "Success" or "Failure". onPostExecute shows
	 * the cached file or a reload image and then calls startLoadImage, which chains the queue one
	 * download at a time. Retries started from taps also advance the queue when they finish.
	 */
	private class LoadImageAsyncized extends AsyncTask<String, Integer, String> {
		String imgSrcUrl = null;

		@Override
		protected String doInBackground(String... params) {
			imgSrcUrl = params[0];
			String urlString = imgSrcUrl;
			HttpURLConnection conn = null;
			FileOutputStream outputStream = null;
			File file = null;
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The md5 name matches getCacheFileName, so the page's src_link points at this
				// file.
				file = new File(path, Util.md5(urlString));
				if (!file.exists()) {
					file.createNewFile();
				} else {
					// an already cached, non-empty file counts as loaded
					if (file.length() > 0) {
						return "Success";
					}
				}
				// Opening the stream truncates the empty file created above before the body is
				// written.
				outputStream = new FileOutputStream(file);
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				// Only a 60 second connect timeout is set.
				conn.setConnectTimeout(60 * 1000);
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				// Any status other than 200 removes the empty file, so the next attempt downloads
				// again instead of hitting the cache check.
				if (responseCode != 200) {
					file.delete();
					return "Failure";
				} else {
					InputStream in = conn.getInputStream();
					float totalCount = conn.getContentLength();
					float downloadByte = 0f;
					int len = -1;
					byte[] buf = new byte[1024 * 2];
					while ((len = in.read(buf)) != -1) {
						outputStream.write(buf, 0, len);
						downloadByte += len;
						// Percent done; for example 1024 of 4096 bytes gives 25. The value is
						// published, but onProgressUpdate does nothing with it.
						int progress = (int) ((downloadByte / totalCount) * 100);
						publishProgress(progress);
					}
				}
			} catch (Exception e) {
				// A partial file is deleted so that the length check above never takes a truncated
				// download as cached.
				e.printStackTrace();
				if (file != null) {
					file.delete();
				}
				return "Failure";
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return "Success";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Success")) {
				// Finds the image by its URL id and swaps src to src_link, if that attribute
				// exists.
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + imgSrcUrl + "');   var imgSrc = obj.getAttribute(\"src_link\"); "
						+ "  if(imgSrc){obj.setAttribute(\"src\",imgSrc);}" + "})()");
				isSuccessLoadImageMap.put(imgSrcUrl, true);
			} else {
				isSuccessLoadImageMap.put(imgSrcUrl, false);
				mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + imgSrcUrl + "');   " + "obj.setAttribute(\"src\",'file:///android_asset/big_reload_img.png');" + "})()");
			}
			startLoadImage();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Returns path plus md5 of the URL, or an empty string for an empty URL. When external storage
	 * is not mounted, it returns the app cache directory path alone, with no file name.
	 */
	public static String getCacheFileName(String ImagUrl) {
		if (TextUtils.isEmpty(ImagUrl)) {
			return "";
		}
		String filePath = path + Util.md5(ImagUrl);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			filePath = MainApplication.getInstance().getCacheDir().getPath();
		}
		return filePath;
	}

	/**
	 * Starts at most one download per call. An empty URL stops the chain without advancing index.
	 * With three queued URLs and index 3, nothing happens.
	 */
	private void startLoadImage() {
		if (urls.size() > 0 && index <= urls.size() - 1) {
			String url = urls.get(index);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			new LoadImageAsyncized().execute(url);
			index++;
		}
	}

	@Override
	public void right2Left() {
		super.right2Left();
		// Besides a title, this path also needs an index picture before comments open.
		if (bean == null || TextUtils.isEmpty(bean.getTitle()) || TextUtils.isEmpty(bean.getIndexpic())) {
			return;
		}
		goComment(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Favorite state is queried on every resume, so changes made elsewhere show up. The
		// comment count arrives in msg.arg1.
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
			@Override
			public void isFavorite() {
				if (FavoriteUtil.isFavor(fdb, id, "news")) {
					favorImageView.setImageResource(R.drawable.favor_selector_selected);
					isFavor = true;
				} else {
					favorImageView.setImageResource(R.drawable.favor_selector);
					isFavor = false;
				}
			}
		});
		new CommentCountProcessor().getCommentCount(mContext, id, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				actionBar.setCommentCount(String.valueOf(msg.arg1));
			}
		});
	}

}
