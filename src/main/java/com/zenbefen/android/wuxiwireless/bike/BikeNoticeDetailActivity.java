/*
 * Shows one bike notice, or a car-park announcement when the intent carries a non-empty "from"
 * extra, using a cache-then-network flow. onCreate wires the views, reads notice_id and from, and
 * then getDataFromDB looks up a cached response under the request URL, keeping its first entry in
 * bikeBean without drawing it. getData then requests the same URL. On success it saves the raw
 * response and renders it; on error it falls back to the cached bikeBean or shows a tap-to-retry
 * layout. The from value picks both the endpoint and which of setData or setCarParkData fills the
 * screen.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BikeNoticeDetailActivity extends BaseDetailActivity {
	private BikeBean bikeBean;
	private TextView mTitle, mTime, mName, mStation, mContent;
	private LinearLayout mCongtentLayout;
	private RelativeLayout mDetailHeader;
	private LinearLayout mDetailFooter;
	private ImageView mShareImg;
	private String notice_id;
	/**
	 * These fields are shared across callbacks. from selects the endpoint and renderer, url is the
	 * key under which getData saves the response, and title feeds the share action.
	 */
	private String from = "";
	private String url = "";
	private String title = "";
	private String region = "";
	private String staionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bike_notice_detail);
		// initHeader must run before setListener, because setListener attaches to mShareImg, which
		// initHeader looks up. getView also runs after it, since it switches the inherited request
		// and failure layouts.
		initHeader();
		getView();
		setListener();
		notice_id = getIntent().getStringExtra("notice_id");
		from = getIntent().getStringExtra("from");
		// The cache is read before the network request, so any previously saved response is ready
		// as a fallback if the request fails.
		getDataFromDB();
	}

	protected void getView() {
		mTitle = (TextView) findViewById(R.id.bike_notice_detail_title);
		mTime = (TextView) findViewById(R.id.bike_notice_detail_time);
		mName = (TextView) findViewById(R.id.bike_notice_detail_name);
		mStation = (TextView) findViewById(R.id.bike_notice_detail_station);
		mContent = (TextView) findViewById(R.id.bike_notice_detail_content);
		mCongtentLayout = (LinearLayout) findViewById(R.id.bike_notice_content_layout);
		// The screen opens in the loading state: the request layout is shown, and the failure and
		// content layouts are hidden.
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mCongtentLayout.setVisibility(View.GONE);
	}
	private void initHeader() {
		initBaseViews();
		mDetailFooter = (LinearLayout) findViewById(R.id.detail_footer);
		mDetailFooter.findViewById(R.id.comment_img).setVisibility(View.GONE);
		mDetailFooter.findViewById(R.id.favor_img).setVisibility(View.GONE);
		mDetailFooter.findViewById(R.id.font_img).setVisibility(View.GONE);
		mShareImg = (ImageView) mDetailFooter.findViewById(R.id.share_img);
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("公告");
	}
	private void setListener() {
		mShareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// title is filled by setData. While it is empty, tapping share shows a toast
				// instead of opening the share screen.
				if (TextUtils.isEmpty(title)) {
					showToast("无分享内容");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("content", title);
					ShareUtils.GoToShareActivity(mContext, bundle);
				}
			}
		});
	}
	private void getDataFromDB() {
		// This local url shadows the field. It is built exactly as getData builds the field, so
		// the cache lookup key matches the key used when the response is saved. For example, with
		// an empty from and notice_id 42, both become Util.getUrl of get_notice.php with the
		// BikeFragment coordinates and id=42.
		String url;
		if (TextUtils.isEmpty(from)) {
			url = Util
					.getUrl(
							"get_notice.php?baidu_latitude=" + BikeFragment.BIKE_LAT
									+ "&baidu_longitude=" + BikeFragment.BIKE_LNG + "&id="
									+ notice_id, null);
		} else {
			url = Util
					.getUrl("get_announcement.php?id=" + notice_id, null);
		}
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (dbBean != null) {
			// A parse failure or an empty cached list leaves bikeBean null, and then a later
			// network error has no fallback to show.
			try {
				bikeBean = JsonUtil.getBikeList(dbBean.getData()).get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getData();
	}
	protected void getData() {
		if (TextUtils.isEmpty(from)) {
			url = Util
					.getUrl(
							"get_notice.php?baidu_latitude=" + BikeFragment.BIKE_LAT
									+ "&baidu_longitude=" + BikeFragment.BIKE_LNG + "&id="
									+ notice_id, null);
		} else {
			url = Util
					.getUrl("get_announcement.php?id=" + notice_id, null);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				try {
					// The raw response is saved before it is parsed. A reply that then fails to
					// parse still replaces the cached copy.
					Util.save(fdb, DBDetailBean.class, t, BikeNoticeDetailActivity.this.url);
					List<BikeBean> list = JsonUtil.getBikeList(t);
					// An empty list throws here, and the catch shows the failure layout with a
					// retry unless a notice is already shown.
					bikeBean = list.get(0);
					if (TextUtils.isEmpty(from)) {
						setData(bikeBean);
					} else {
						setCarParkData(bikeBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A notice already on screen stays visible. Only a load that has shown nothing
					// yet switches to the failure layout.
					if (mCongtentLayout.getVisibility() != View.VISIBLE) {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
						// Tapping the failure layout returns to the loading state and calls
						// getData again, which rebuilds the URL and repeats the request.
						mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mRequestLayout.setVisibility(View.VISIBLE);
								mLoadingFailureLayout.setVisibility(View.GONE);
								getData();
							}
						});
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// The toast wording depends only on whether the device is connected, not on the
				// error text.
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}

				// bikeBean holds either the cached entry from getDataFromDB or the last parsed
				// response, so a failed refresh can still show a notice.
				if (bikeBean != null) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					mCongtentLayout.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(from)) {
						setData(bikeBean);
					} else {
						setCarParkData(bikeBean);
					}
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mCongtentLayout.setVisibility(View.GONE);
					mLoadingFailureLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mRequestLayout.setVisibility(View.VISIBLE);
									mCongtentLayout
											.setVisibility(View.GONE);
									mLoadingFailureLayout.setVisibility(View.GONE);
									getData();
								}
							});
				}
			}
		});
	}

	private void setData(BikeBean bean) {
		// The layouts are switched before any value is read. If a later step throws inside the
		// success handler, the content layout stays shown and the failure layout is skipped.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mCongtentLayout.setVisibility(View.VISIBLE);
		region = bean.getRegionName();
		staionName = bean.getStationName();
		title = bean.getTitle();
		// The literal text "null" is treated like an empty value and hides the row instead of
		// being printed.
		if (!TextUtils.isEmpty(region) && !region.equals("null")) {
			mName.setVisibility(View.VISIBLE);
			mName.setText(region);
		} else {
			mName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(staionName) && !staionName.equals("null")) {
			mStation.setVisibility(View.VISIBLE);
			mStation.setText(staionName);
		} else {
			mStation.setVisibility(View.GONE);
		}
		// An empty title leaves whatever text the view already had.
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
		mContent.setText(bean.getContent());
		if (!TextUtils.isEmpty(bean.getCreate_time())&& !bean.getCreate_time().equals("null")) {
			mTime.setVisibility(View.VISIBLE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			// seconds are padded to milliseconds
			String temp = bean.getCreate_time();
			// A 10-digit value such as 1500000000 becomes 1500000000000. Values of 13 or more
			// digits are used as milliseconds unchanged.
			if (temp.length() < 13) {
				temp += "000";
			}
			String time = format.format(new Date(Long.parseLong(temp)));
			mTime.setText(time);
		} else {
			mTime.setVisibility(View.GONE);
		}
	}
	/**
	 * Unlike setData, this writes the district, car park and raw create_time text as they come,
	 * with no "null" filtering and no date formatting.
	 */
	private void setCarParkData(BikeBean bean) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mCongtentLayout.setVisibility(View.VISIBLE);
		mTitle.setText(bean.getTitle());
		mName.setText(bean.getDistrictName());
		mStation.setText(bean.getCarparkName());
		mContent.setText(bean.getContent());
		mTime.setText(bean.getCreate_time());
	}
}
