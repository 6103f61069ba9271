/*
 * Shows one entry's details: its title, icon, web link, brief text and a list of named phone
 * numbers. onCreate reads the "id" and "indexUrl" extras. loadDataFromDB then shows any cached
 * copy and always goes on to loadDataFromNet, which shows a valid answer through setData2View and
 * caches it. setData2View also stores the title in name and the link in net, and the correction
 * menu and the link click read these later. Tapping a phone row asks for confirmation and opens
 * the dialer, and the correction menu opens MobileCorrectActivity with the current name and id.
 */
package com.zenbefen.android.wuxiwireless.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.MobileBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class MobileDetailActivity extends BaseDetailActivity {

	/**
	 * id selects the entry and indexUrl is the fallback icon; name and net stay null until
	 * setData2View shows an entry.
	 */
	private String indexUrl, id, name, net;
	private TextView mBriefTv, mName, mNetTv, mNetName;
	private LinearLayout mNetLayout, mHotLayout, mContentLayout;
	private LinearLayout.LayoutParams params;
	private ImageView mIcon;
	/**
	 * Holds the cached JSON when one was found; errorResponse uses it to decide whether the
	 * failure layout is needed.
	 */
	private String dbData;
	/**
	 * Menu id given to addCustomerMenu and matched again in onMenuClick.
	 */
	private static final int CORRECT_MENU = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Square icon size of 65 units scaled by Variable.DESITY; at a value of 2.0 this gives 130
		// by 130 pixels.
		params = new LinearLayout.LayoutParams((int) (65 * Variable.DESITY), (int) (65 * Variable.DESITY));
		params.gravity = Gravity.CENTER_VERTICAL;

		setContentView(R.layout.mobile_detail_1, false);

		id = getIntent().getStringExtra("id");
		indexUrl = getIntent().getStringExtra("indexUrl");

		// initView must come before loadDataFromDB, because a cache hit writes straight into the
		// views it looks up.
		initView();
		loadDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("详情");
		
		TextView menuView = new TextView(mContext);
		menuView.setText("纠错");
		menuView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The right padding of 15 is converted with Util.toDip before it is used.
		menuView.setPadding(0, 0, Util.toDip(15), 0);
		menuView.setTextColor(Color.parseColor(getString(R.color.navbar_header_text_color)));
		
		actionBar.addCustomerMenu(CORRECT_MENU, menuView);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		
		switch (mid) {
		case CORRECT_MENU:
			Intent intent = new Intent(mContext, MobileCorrectActivity.class);
			// name is null here if no entry has been shown yet, since only setData2View assigns
			// it.
			intent.putExtra("name", name);
			intent.putExtra("id", id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void initView() {
		initBaseViews();

		mName = (TextView) findViewById(R.id.mobile_detail_name);
		mIcon = (ImageView) findViewById(R.id.mobile_detail_icon);
		mNetTv = (TextView) findViewById(R.id.mobile_detail_net);
		mNetName = (TextView) findViewById(R.id.mobile_detail_net_name);
		mBriefTv = (TextView) findViewById(R.id.mobile_detail_brief);
		mHotLayout = (LinearLayout) findViewById(R.id.mobile_detail_mobile_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.mobile_content_layout);
		mNetLayout = (LinearLayout) findViewById(R.id.mobile_net_layout);
		mNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!Util.isEmpty(net) && (net.startsWith("http://") || net.startsWith("https://"))) {
					WUtil.goWhich(mContext, "", "", "", net);
				} else {
					showToast("访问地址格式不正确");
				}
			}
		});
		
		// Retry hides the failure layout and goes straight to the network, without reading the
		// cache again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				
				loadDataFromNet();
			}
		});
	}

	private void loadDataFromDB() {
		// The cache key is the same URL that loadDataFromNet requests and saves under, so the two
		// always match.
		DBDetailBean dbDetailBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, Util.getUrl("phone_know_detail.php?id=" + id, null));
		if (dbDetailBean != null) {
			dbData = dbDetailBean.getData();
			setData2View(dbData);
		}

		// The network request runs even after a cache hit, so the cached view is refreshed when
		// the answer arrives.
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		mDataRequestUtil.request(Util.getUrl("phone_know_detail.php?id=" + id, null), new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				mRequestLayout.setVisibility(View.GONE);
				
				// A shown answer is cached under the request's URL, which loadDataFromDB reads.
				if (Util.isValidData(mContext, result) && setData2View(result)) {
					Util.save(fdb, DBDetailBean.class, result, Util.getUrl("phone_know_detail.php?id=" + id, null));
				}else {
					// Invalid data, or data that setData2View rejects (a parse error or an empty
					// list), shows the failure layout even over a cached view.
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				}
				
				// The failure layout appears only when there was no cached data; otherwise the
				// cached view stays on screen.
				if (TextUtils.isEmpty(dbData)) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Returns true once the first entry is shown, and false on an empty list or a JSONException,
	 * so the caller caches only data that could be shown.
	 */
	private boolean setData2View(String data){
		try {
			ArrayList<MobileBean> list = JsonUtil.getMobileList(data);
			
			// Only the first entry is used; an empty list shows nothing.
			if (list.isEmpty()) {
				return false;
			}
			MobileBean item = list.get(0);
			mName.setText(item.getTitle());
			name = item.getTitle();
			
			mIcon.setLayoutParams(params);
			// Falls back to the indexUrl extra when the entry has no indexPic, and loads the image
			// at 130 units scaled by density.
			ImageLoaderUtil.loadingImg(mContext, TextUtils.isEmpty(item.getIndexPic()) ? indexUrl : item.getIndexPic(), mIcon, (int) (130 * Variable.DESITY), (int) (130 * Variable.DESITY));

			// The link row and the brief section are made visible only when their values are not
			// empty.
			if (!Util.isEmpty(item.getNet())) {
				mNetLayout.setVisibility(View.VISIBLE);
				mNetTv.setText(item.getNet());
				mNetName.setText(item.getNet_name());
				net = item.getNet();
			}

			if (!Util.isEmpty(item.getBrief())) {
				mBriefTv.setText(item.getBrief());
				mContentLayout.setVisibility(View.VISIBLE);
			}

			if (item.getMap() != null) {
				// cached and fresh data both pass through here, so drop rows from the previous pass
				mHotLayout.removeAllViews();
				LinearLayout layout;
				// Each map entry becomes one row, with the key as its label and the value as the
				// number, in the map's iteration order.
				Iterator<Map.Entry<String, String>> iter = item.getMap().entrySet().iterator();
				while (iter.hasNext()) {
					layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mobile_tel_item, null);
					TextView telName = (TextView) layout.findViewById(R.id.tel_name);
					TextView tel = (TextView) layout.findViewById(R.id.tel);
					ImageView icon = (ImageView) layout.findViewById(R.id.mobile_icon);
					Map.Entry<String, String> entry = iter.next();
					// These final locals are captured by the click listeners; this local name
					// hides the field, so the field is not changed here.
					final String name = entry.getKey();
					final String value = entry.getValue();

					telName.setText(name);
					tel.setText(value);

					// The icon and the whole row open the same confirmation.
					icon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showDialog(name, value);
						}
					});

					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(name, value);
						}
					});

					// Each row gets a top margin of 5 units scaled by density.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, (int) (5 * Variable.DESITY), 0, 0);
					mHotLayout.addView(layout, params);
				}

				// The list is made visible whenever the map is not null, even when it has no
				// entries.
				mHotLayout.setVisibility(View.VISIBLE);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void showDialog(String name, final String tel) {

		new AlertDialog.Builder(mContext).setTitle("拨打电话").setMessage("确认拨打" + name + "?").setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// ACTION_DIAL opens the dialer with the number filled in, but it does not place
				// the call itself.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
				startActivity(phoneIntent);
				dialog.dismiss();
			}
		}).create().show();
	}

}
