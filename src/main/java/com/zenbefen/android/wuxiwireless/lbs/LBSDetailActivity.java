/*
 * Shows the detail page for one location-based entry, given by the "id" intent extra, and offers
 * share, comment, favorite and correction actions from a footer. onCreate asks for the device
 * location, binds the views and listeners, and then calls getData. getData requests the entry from
 * the server, caches valid replies under the request URL, and falls back to that cache when the
 * request fails. setData runs parseData to fill the string fields, tels, imgs and fields, then
 * shows or hides each section from those values. The click listeners read the same fields, so
 * before data has loaded they act on their empty defaults.
 */
package com.zenbefen.android.wuxiwireless.lbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.LBSFieldBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.VerticalScrollView;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LBSJsonParse;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.LBSIndexpicBean;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needed because setData inflates the field rows with a null parent and adds them to mExpandLayout
 * afterwards.
 */
@SuppressLint("InflateParams")
public class LBSDetailActivity extends BaseDetailActivity {

	private VerticalScrollView mContentLayout;
	private TextView mTitle;
	private TextView mSortName;
	private TextView mPerCapita;
	private TextView mDistance;
	private TextView mAddress;
	private TextView mTel;
	private TextView mBrief;
	private TextView mTime;
	private LinearLayout mAddressLayout;
	private RelativeLayout mTelLayout;
	private LinearLayout mBriefLayout;
	private RelativeLayout mTimeLayout;
	private ImageView mIndexPic;
	private LinearLayout mExpandLayout;
	private LinearLayout mRequsetLayout;
	private LinearLayout mFailedLayout;
	private String id = "";
	private String sort_id = "";
	private String title = "";
	private String sort_name = "";
	/**
	 * Baidu coordinates open LBSNavActivity from the address row, while the GPS pair below is what
	 * the share button sends.
	 */
	private String baidu_longitude = "";
	private String baidu_latitude = "";
	private String address = "";
	private String stime = "";
	private String etime = "";
	private String content = "";
	private String distance = "";
	/**
	 * Not read from a top-level key: setData fills it from the "catalog[rjxf]" custom field.
	 */
	private String per_capita = "";
	
	/**
	 * Full image URLs built in parseData; the first one is the header picture, the share picture
	 * and the favorite thumbnail.
	 */
	private ArrayList<String> imgs;
	private String GPS_longitude = "";
	private String GPS_latitude = "";
	private String business_status = "";
	private String business_text = "";
	protected ImageView mFootBtn01, mFootBtn02, mFootBtn03, mFootBtn04;
	protected FrameLayout mFootLayout01, mFootLayout02, mFootLayout03,
			mFootLayout04;
	/**
	 * One phone number per entry of the "tel" array, in server order; the call row shows only the
	 * first and the dialog offers all of them.
	 */
	private String[] tels;

	private String company_name = "";// 运营单位

	private TextView mBusinessStatus;

	/**
	 * Kept from the custom fields so that setData can show the two-cell space panel, but only when
	 * both are present.
	 */
	private LBSFieldBean kt_num = null;
	private LBSFieldBean kj_num = null;

	private List<LBSFieldBean> fields;

	/**
	 * Mirrors whether this id is stored as a favorite; onResume and the favorite callbacks set it,
	 * and the favorite button passes it to FavoriteUtil.handlerFavor to choose between adding and
	 * removing.
	 */
	private boolean isFavor;

	private LinearLayout mSpaceLayout;
	private LinearLayout mSpaceLeftLayout;
	private TextView mSpaceLeftTop;
	private TextView mSpaceLeftBottom;
	private LinearLayout mSpaceRightLayout;
	private TextView mSpaceRightTop;
	private TextView mSpaceRightBottom;

	@Override
	protected void onCreate(Bundle arg0) {
		// Read before any other step, because getData puts it in the request URL and the comment,
		// favorite and correction actions all send it.
		id = getIntent().getStringExtra("id");
		super.onCreate(arg0);
		// The location request only updates Variable.LAT and LNG when it succeeds, so the getData
		// call below uses whatever coordinates those fields hold at that moment.
		location();
		setContentView(R.layout.lbs_detail);
		initBaseViews();
		getViews();
		setListeners();
		getData();
	}

	/**
	 * Both comment entry points send the same bundle; isToCreate is true from the footer button
	 * and false from the action-bar menu.
	 */
	private void goComment(boolean isToCreate) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("content_title", title);
		bundle.putString("mod_uniqueid", "lbs");
		bundle.putString("app_uniqueid", "lbs");
		CommentUtil.goToComment(mContext, "lbs", isToCreate, bundle);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("详情");
		this.actionBar.addCommentMenu(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goComment(false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume so the favorite icon and isFavor stay correct after the user changes
		// favorites on another screen.
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

			@Override
			public void isFavorite() {
				if (FavoriteUtil.isFavor(fdb, id, "lbs")) {
					mFootBtn03.setImageResource(R.drawable.favor_selector_selected);
					isFavor = true;
				} else {
					mFootBtn03.setImageResource(R.drawable.footer_collection_bt_selected_bg);
					isFavor = false;
				}
			}
		});
	}

	private void location() {
		LocationUtil.getLocation(this, true, new CurrentLocationListener() {

			@Override
			public void onGetAccurateLocation(List<String> positionStr, String cityName) {

			}

			@Override
			public void onReceiveLocationSuccess(String latitude, String longitude) {
				super.onReceiveLocationSuccess(latitude, longitude);
				// Stored globally and in preferences so that later requests, including a retry
				// from the failure layout, send the latest position.
				Variable.LAT = latitude;
				Variable.LNG = longitude;

				mSharedPreferenceService.put("latitude", latitude);
				mSharedPreferenceService.put("longitude", longitude);
			}

			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
		});
	}

	private void initFooterView() {
		mFootLayout01 = (FrameLayout) this
				.findViewById(R.id.detail_footer_layout_01);
		mFootLayout02 = (FrameLayout) this
				.findViewById(R.id.detail_footer_layout_02);
		mFootLayout03 = (FrameLayout) this
				.findViewById(R.id.detail_footer_layout_03);
		mFootLayout04 = (FrameLayout) this
				.findViewById(R.id.detail_footer_layout_04);
		mFootBtn01 = (ImageView) findViewById(R.id.detail_footer_btn_01);
		mFootBtn02 = (ImageView) findViewById(R.id.detail_footer_btn_02);
		mFootBtn03 = (ImageView) findViewById(R.id.detail_footer_btn_03);
		mFootBtn04 = (ImageView) findViewById(R.id.detail_footer_btn_04);
		// The favorite slot is made visible here; the other footer slots keep their visibility
		// from the layout.
		mFootLayout03.setVisibility(View.VISIBLE);
		mFootBtn01
				.setImageResource(R.drawable.footer_share_btn_selected_bg);
		mFootBtn02
				.setImageResource(R.drawable.footer_comment_btn_selected_bg);
		mFootBtn03
				.setImageResource(R.drawable.footer_collection_bt_selected_bg);
		mFootBtn04
				.setImageResource(R.drawable.footer_error_btn_selected_bg);
	}

	public void getViews() {
		mContentLayout = (VerticalScrollView) findViewById(R.id.lbs_detail_layout);
		mTitle = (TextView) findViewById(R.id.lbs_detail_title);
		mSortName = (TextView) findViewById(R.id.lbs_detail_sort_name);
		mPerCapita = (TextView) findViewById(R.id.lbs_detail_per_capita);
		mDistance = (TextView) findViewById(R.id.lbs_detail_distance);
		mAddress = (TextView) findViewById(R.id.lbs_detail_address);
		mTel = (TextView) findViewById(R.id.lbs_detail_call);
		mBrief = (TextView) findViewById(R.id.lbs_detail_brief);
		mTime = (TextView) findViewById(R.id.lbs_detail_time);
		mIndexPic = (ImageView) findViewById(R.id.lbs_detail_indexpic);
		mAddressLayout = (LinearLayout) findViewById(R.id.lbs_detail_address_layout);
		mTelLayout = (RelativeLayout) findViewById(R.id.lbs_detail_call_layout);
		mBriefLayout = (LinearLayout) findViewById(R.id.lbs_detail_brief_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.lbs_detail_time_layout);
		mExpandLayout = (LinearLayout) findViewById(R.id.lbs_detail_expand_layout);
		mRequsetLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
		mBusinessStatus = (TextView) findViewById(R.id.lbs_detail_business_status);

		mSpaceLayout = (LinearLayout) findViewById(R.id.lbs_detail_space_layout);
		mSpaceLeftLayout = (LinearLayout) findViewById(R.id.lbs_detail_space_left_layout);
		mSpaceRightLayout = (LinearLayout) findViewById(R.id.lbs_detail_space_right_layout);
		mSpaceLeftTop = (TextView) findViewById(R.id.lbs_detail_space_left_top);
		mSpaceLeftBottom = (TextView) findViewById(R.id.lbs_detail_space_left_bottom);
		mSpaceRightTop = (TextView) findViewById(R.id.lbs_detail_space_right_top);
		mSpaceRightBottom = (TextView) findViewById(R.id.lbs_detail_space_right_bottom);
		initFooterView();
	}

	public void setListeners() {
		mAddressLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Navigation needs both Baidu coordinates, so a tap does nothing until parseData
				// has filled them.
				if (!Util.isEmpty(baidu_longitude) && !Util.isEmpty(baidu_latitude)) {
					Intent intent = new Intent(LBSDetailActivity.this,LBSNavActivity.class);
					intent.putExtra("lng", baidu_longitude);
					intent.putExtra("lat", baidu_latitude);
					intent.putExtra("name", title);
					startActivity(intent);
				}
			}
		});

		mTelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomAlert.showAlert(mContext, "选择电话", tels, null,
						new CustomAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// Any index at or beyond the number of phone numbers places no
								// call; with two numbers, index 2 is ignored.
								if (whichButton < tels.length) {
									Intent it = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + tels[whichButton]));
									startActivity(it);
								}
							}
						});
			}
		});

		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry shows the loading view and hides both the failure view and the content
				// until getData finishes again.
				mRequsetLayout.setVisibility(View.VISIBLE);
				mFailedLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.GONE);
				getData();
			}
		});

		mIndexPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image viewer is opened through an action built from the package name, and
				// here it gets no position extra.
				Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
				intent.putStringArrayListExtra("urls", imgs);
				startActivity(intent);
			}
		});

		mFootBtn01.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// With title "A", sort_name "B" and address "C" this gives "A,B,C。", and the
				// share_by_user string is appended after it.
				String description = title + "," + sort_name + "," + address + "。";
				Bundle bundle = new Bundle();
				bundle.putString("content",description + getResources().getString(R.string.share_by_user));
				bundle.putString("lat", GPS_latitude);
				bundle.putString("lng", GPS_longitude);
				bundle.putString("address", address);
				bundle.putString("pic_url", imgs != null && imgs.size() > 0 ? imgs.get(0) : "");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});

		mFootBtn02.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				goComment(true);
			}
		});

		mFootBtn03.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 收藏和取消收藏的方法
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("module_id", "lbs");
				// Title is only set after data has loaded, so before that a tap stores nothing and
				// shows add_favor_fail.
				if(!TextUtils.isEmpty(title)) {
					map.put("title", title);
					map.put("pic1", imgs != null && imgs.size() > 0 ? imgs.get(0) : "");
					
					FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
													
								@Override
								public void removeFavorite() {
									// 添加/取消收藏按钮
									mFootBtn03.setImageResource(R.drawable.favor_selector);
									isFavor = false;
									showToast(R.string.remove_favor_success);
								}
								
								@Override
								public void addFavorite() {
									// 添加/取消收藏按钮
									mFootBtn03.setImageResource(R.drawable.favor_selector_selected);
									isFavor = true;
									showToast(R.string.add_favor_success);
								}
							});
				}else {
					showToast(R.string.add_favor_fail);
				}
			}
		});
		
		mFootBtn04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LBSDetailActivity.this,LBSCorrectActivity.class);
				intent.putExtra("name", title);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// With no connection only a toast is shown; the request still runs, so the error listener
		// can load the cached copy.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		// The cache key is this whole URL, coordinates included, so a cached reply is found again
		// only for the same id and the same position.
		final String url = Util.getUrl("lbs_detail.php?id=" + id
				+ "&local_baidu_longitude="+Variable.LNG+ "&local_baidu_latitude=" + Variable.LAT, null);
		Log.d("wuxi", "url = "+url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						// The loading layout is hidden even when the response is invalid. In that
						// case nothing is cached and the failure layout offers a retry.
						mRequsetLayout.setVisibility(View.GONE);
						if (Util.isValidData(response)) {
							Util.save(fdb, DBListBean.class, response, url);
							setData(response);
						} else {
							mFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						mRequsetLayout.setVisibility(View.GONE);
						// When the device is offline the no_connection toast has already appeared,
						// so this toast is shown only when a connection exists.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}

						// A cache hit is rendered exactly as a fresh reply would be; with no cache
						// the failure layout lets the user retry.
						DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
						if (dbBean != null) {
							setData(dbBean.getData());
						} else {
							mFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * The reply is a JSON array and only its first object is used; any exception stops parsing
	 * where it occurs, and the content stays hidden if it was hidden before.
	 */
	private void parseData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			JSONObject obj = array.getJSONObject(0);
			title = JsonUtil.parseJsonBykey(obj, "title");
			stime = JsonUtil.parseJsonBykey(obj, "stime");
			etime = JsonUtil.parseJsonBykey(obj, "etime");
			baidu_longitude = JsonUtil.parseJsonBykey(obj, "baidu_longitude");
			baidu_latitude = JsonUtil.parseJsonBykey(obj, "baidu_latitude");
			GPS_latitude = JsonUtil.parseJsonBykey(obj, "GPS_latitude");
			GPS_longitude = JsonUtil.parseJsonBykey(obj, "GPS_longitude");
			address = JsonUtil.parseJsonBykey(obj, "address");
			sort_name = JsonUtil.parseJsonBykey(obj, "sort_name");
			content = JsonUtil.parseJsonBykey(obj, "content");
			distance = JsonUtil.parseJsonBykey(obj, "distance");
			sort_id = JsonUtil.parseJsonBykey(obj, "sort_id");
			business_status = JsonUtil.parseJsonBykey(obj, "business_status");
			business_text = JsonUtil.parseJsonBykey(obj, "business_text");
			company_name = JsonUtil.parseJsonBykey(obj, "company_name");
			JSONArray arr;
			// This inner try lets a missing or malformed "tel" array skip the phone numbers
			// without stopping the rest of the parse; tels then keeps its previous value.
			try {
				arr = obj.getJSONArray("tel");
				tels = new String[arr.length()];
				JSONObject telObj;
				for (int i = 0, len = arr.length(); i < len; i++) {
					telObj = arr.getJSONObject(i);
					tels[i] = JsonUtil.parseJsonBykey(telObj, "tel");
				}
			} catch (Exception e) {
			}

			try {
				arr = obj.getJSONArray("images");
				imgs = new ArrayList<String>();
				for (int i = 0, len = arr.length(); i < len; i++) {
					JSONObject jsonObj = arr.getJSONObject(i);
					// Each image URL is host + dir + filepath + filename joined with no separator,
					// so the server values must already contain any slashes.
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(jsonObj, "host"));
					sb.append(JsonUtil.parseJsonBykey(jsonObj, "dir"));
					sb.append(JsonUtil.parseJsonBykey(jsonObj, "filepath"));
					sb.append(JsonUtil.parseJsonBykey(jsonObj, "filename"));
					imgs.add(sb.toString());
				}
			} catch (Exception e) {
			}
			// The custom fields arrive as a JSON string under "field" and LBSJsonParse turns them
			// into beans; setData renders them.
			fields = LBSJsonParse.getFieldData(JsonUtil.parseJsonBykey(obj, "field"));
			// Reached only if every step above succeeded, so a failed parse does not reveal the
			// content.
			mContentLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void setData(String data) {
		parseData(data);
		// Fields that come back empty leave the title and sort views unchanged rather than
		// clearing them.
		if (!Util.isEmpty(title)) {
			mTitle.setText(title);
		}

		if (!Util.isEmpty(sort_name)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#9b9b9b'>分类:&nbsp;");
			sb.append(sort_name);
			sb.append("</font>");
			mSortName.setText(Html.fromHtml(sb.toString()));
		}

		if (!Util.isEmpty(distance)) {
			mDistance.setVisibility(View.VISIBLE);
			mDistance.setText("距离我" + distance);
		} else {
			mDistance.setVisibility(View.GONE);
		}

		if (fields != null && fields.size() > 0) {

			// Cleared before rebuilding so that a second setData, such as after a retry, does not
			// add duplicate rows.
			mExpandLayout.removeAllViews();

			for (final LBSFieldBean bean : fields) {
				// An image field with at least one URL becomes a titled row of thumbnails; fields
				// with special keys feed the summary views instead of adding rows.
				if (bean.getType().equals("img") && bean.getImgs() != null && bean.getImgs().size() > 0) {
					View view = LBSDetailActivity.this.getLayoutInflater().inflate(R.layout.lbs_detail_expand_img_layout, null);
					TextView title_view = (TextView) view.findViewById(R.id.lbs_detail_expand_img_layout_title);
					LinearLayout container = (LinearLayout) view.findViewById(R.id.lbs_detail_expand_img_layout_container);

					title_view.setText(bean.getZh_name());

					// Every thumbnail is 90 by 60 dp, converted to pixels by Util.dip2px for the
					// screen density.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(90),
							Util.dip2px(60));
					container.removeAllViews();

					for (int i = 0, size = bean.getImgs().size(); i < size; i++) {
						ImageView image_view = new ImageView(mContext);
						ImageLoaderUtil.loadingImg(mContext, bean.getImgs().get(i), image_view);
						container.addView(image_view, params);
						// The tag holds the thumbnail index so that the viewer opens at that
						// image; tapping the third thumbnail sends position 2 with all of the
						// field's URLs.
						image_view.setTag(i);
						image_view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
								intent.putStringArrayListExtra("urls",bean.getImgs());
								intent.putExtra("position",Integer.parseInt(v.getTag() + ""));
								startActivity(intent);
							}
						});
					}
					mExpandLayout.addView(view);
					continue;
				} else if (bean.getField().equals("catalog[rjxf]")) {
					per_capita = bean.getSelected();
					continue;
				} else if (bean.getField().equals("catalog[kt_num]")) {
					kt_num = bean;
					continue;
				} else if (bean.getField().equals("catalog[kj_num]")) {
					kj_num = bean;
					continue;
				}

				View view = getLayoutInflater().inflate(R.layout.lbs_detail_expand_text_layout,null);
				TextView title_view = (TextView) view.findViewById(R.id.lbs_detail_expand_text_layout_title);
				TextView brief_view = (TextView) view.findViewById(R.id.lbs_detail_expand_text_layout_brief);
				
				// A plain field gets a row only when it has both a name and a selected value;
				// otherwise the inflated view is dropped.
				if(!Util.isEmpty(bean.getZh_name())&& !Util.isEmpty(bean.getSelected())){
					title_view.setText(bean.getZh_name());
					brief_view.setText(bean.getSelected());
					mExpandLayout.addView(view);
				}
			}
		}

		// Per-capita spending wins; company_name fills the same view only when the entry has no
		// "catalog[rjxf]" value.
		if (!Util.isEmpty(per_capita)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#9b9b9b'>人均消费:&nbsp;");
			sb.append(per_capita);
			sb.append("</font>");
			mPerCapita.setText(Html.fromHtml(sb.toString()));
		} else {
			if (!Util.isEmpty(company_name)) {
				StringBuilder sb = new StringBuilder();
				sb.append("<font color='#9b9b9b'>运营单位:&nbsp;");
				sb.append(company_name);
				sb.append("</font>");
				mPerCapita.setText(Html.fromHtml(sb.toString()));
			}
		}
		// The space panel appears only when both count fields were found; kj_num goes in the left
		// cell and kt_num in the right, and a cell whose value is "0" is greyed.
		if (kt_num != null && kj_num != null) {
			mSpaceLayout.setVisibility(View.VISIBLE);
			mSpaceLeftTop.setText(kj_num.getSelected());
			mSpaceLeftBottom.setText(kj_num.getZh_name());
			if (kj_num.getSelected().equals("0")) {
				mSpaceLeftLayout.setBackgroundColor(Color.parseColor("#999999"));
			} else {
				mSpaceLeftLayout.setBackgroundColor(Color.parseColor("#3BC697"));
			}

			mSpaceRightTop.setText(kt_num.getSelected());
			mSpaceRightBottom.setText(kt_num.getZh_name());
			if (kt_num.getSelected().equals("0")) {
				mSpaceRightLayout.setBackgroundColor(Color.parseColor("#999999"));
			} else {
				mSpaceRightLayout.setBackgroundColor(getResources().getColor(R.color.main_color));
			}
		} else {
			mSpaceLayout.setVisibility(View.GONE);
			// Without the space panel the business status badge is shown instead, if both its code
			// and text are present; code "2" gets a grey background and any other code gets green.
			if (!Util.isEmpty(business_status) && !Util.isEmpty(business_text)) {
				mBusinessStatus.setVisibility(View.VISIBLE);
				mBusinessStatus.setText(business_text);
				if (business_status.equals("2")) {
					mBusinessStatus.setBackgroundColor(Color.parseColor("#999999"));
				} else {
					mBusinessStatus.setBackgroundColor(Color.parseColor("#3BC697"));
				}
			} else {
				mBusinessStatus.setVisibility(View.GONE);
			}
		}

		if (!Util.isEmpty(address)) {
			mAddressLayout.setVisibility(View.VISIBLE);
			mAddress.setText(address);
		} else {
			mAddressLayout.setVisibility(View.GONE);
		}

		// Only the first number is displayed; the row is hidden when the list is missing, empty,
		// or starts with an empty number.
		if (tels != null && tels.length > 0 && !TextUtils.isEmpty(tels[0])) {
			mTelLayout.setVisibility(View.VISIBLE);
			mTel.setText(tels[0]);
		} else {
			mTelLayout.setVisibility(View.GONE);
		}

		if (!Util.isEmpty(content)) {
			mBriefLayout.setVisibility(View.VISIBLE);
			mBrief.setText(content);
		} else {
			mBriefLayout.setVisibility(View.GONE);
		}

		// Both ends are needed; for example, stime "09:00" and etime "21:00" show as
		// "09:00-21:00".
		if (!Util.isEmpty(stime) && !Util.isEmpty(etime)) {
			mTimeLayout.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			sb.append(stime);
			sb.append("-");
			sb.append(etime);
			mTime.setText(sb.toString());
		} else {
			mTimeLayout.setVisibility(View.GONE);
		}

		if (imgs != null && imgs.size() > 0) {
			mIndexPic.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadingImg(mContext, imgs.get(0), mIndexPic);
		} else {
			// sort_id comes from the server; escape quotes before putting it into the where clause
			String safeSortId = sort_id == null ? null : sort_id.replace("'", "''");
			List<LBSIndexpicBean> list = fdb.findAllByWhere(LBSIndexpicBean.class, "sort_id='"+safeSortId+"'");
			if (list.size() > 0) {
				imgs = new ArrayList<String>();
				mIndexPic.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, list.get(0).getImg_url(), mIndexPic);
				imgs.add(list.get(0).getImg_url());
			}
		}
	}
}
