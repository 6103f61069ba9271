/*
 * Shows one store's details, fetched by the "id" intent extra. loadStoreLocation toggles the
 * loading, content and failure views. On success it passes the first store in the response to
 * undateStoreInfo. That method fills the text fields, builds one tappable row per phone number
 * that starts a call, and builds one ImageView per picture. These image views are kept in the list
 * field shared with MyPagerAdapter, which gives them to the header pager by position. Tapping the
 * failure view retries with the same id.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.StoreBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 门店详情页面
 *
 */
public class StoreDetailActivity extends BaseDetailActivity {
	public static final String TAG = "StoreDetailActivity";

	/**
	 * Picture pages, filled by undateStoreInfo; MyPagerAdapter adds these same view instances to
	 * the pager.
	 */
	private List<View> list = Collections.synchronizedList(new LinkedList<View>());
	private SlideViewPager viewPager;

	private TextView storeName;
	private TextView storeAddress;
	private TextView storeOpentime;
	private TextView storeTraffic;
	private LinearLayout telLayout;

	private LinearLayout contentLayout;
	/**
	 * Kept so that a retry from the failure view requests the same store.
	 */
	private String id;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail_layout);
		initBaseViews();
		initView();
		registerListener();

		// getStringExtra gives null when the extra is absent; that value is passed on as the
		// request's id.
		id = getIntent().getStringExtra("id");
		loadStoreLocation(id);
	}

	private void registerListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStoreLocation(id);
			}
		});
	}

	private void initView() {
		setTitle("门店详情");
		findViewById(R.id.special_line).setVisibility(View.GONE);
		viewPager = (SlideViewPager) findViewById(R.id.special_header_viewpager_layout).findViewById(R.id.sviewpager);
		// The pager height is 45% of Variable.WIDTH; with a width of 1080 it is 486 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH,
				(int) (Variable.WIDTH * 0.45));
		viewPager.setLayoutParams(params);
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		storeName = (TextView) findViewById(R.id.store_title);
		storeAddress = (TextView) findViewById(R.id.store_address);
		storeOpentime = (TextView) findViewById(R.id.store_opentime);
		storeTraffic = (TextView) findViewById(R.id.store_traffic);
		telLayout = (LinearLayout) findViewById(R.id.store_tels);
	}

	private void loadStoreLocation(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		String url = Util.getUrl("sc_get_store.php", map);
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		// While loading, only the loading view is shown; the content and failure views stay
		// hidden.
		contentLayout.setVisibility(View.GONE);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// Only the first store of the response is displayed; an empty list shows the
				// failure view without a toast.
				List<StoreBean> list = JsonUtil.getStoreList(t);
				if (list.size() > 0) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					undateStoreInfo(list.get(0));
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// The toast text depends on whether the device is connected when the error
				// arrives.
				if (!Util.isConnected()) {
					showToast(StoreDetailActivity.this.getResources().getString(R.string.no_connection));
				} else {
					showToast(StoreDetailActivity.this.getResources().getString(R.string.load_failure));
				}
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		});

	}

	private void undateStoreInfo(StoreBean bean) {
		if (bean != null) {
			storeName.setText(bean.getName());
			storeAddress.setText(bean.getAddress());
			storeOpentime.setText(bean.getOpenTime());
			storeTraffic.setText(bean.getTraffic());

			List<String> tels = bean.getTels();
			// Old phone rows are removed first so a reload does not duplicate them.
			telLayout.removeAllViews();
			if (tels != null && tels.size() > 0) {
				for (int i = 0; i < tels.size(); i++) {
					final String tel = tels.get(i);

					// Each number gets its own row, and the listener captures its own tel.
					// ACTION_CALL dials directly and needs the CALL_PHONE permission.
					View view = View.inflate(mContext, R.layout.item_store_tel, null);
					telLayout.addView(view);
					TextView text = (TextView) view.findViewById(R.id.store_tel);
					View callView = view.findViewById(R.id.call_tel_layout);
					text.setText(tel);
					callView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
							startActivity(dialIntent);
						}
					});
				}

			}

			List<String> pics = bean.getPics();
			// With no pictures, the page list and the pager are left unchanged.
			if (pics != null && pics.size() > 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(Variable.WIDTH,
						(int) (Variable.WIDTH * 0.45));
				// Pages are cleared before refilling so that a reload replaces the pictures rather
				// than appending to them.
				list.clear();
				for (int i = 0; i < pics.size(); i++) {
					final String imgUrl = pics.get(i);
					ImageView image = new ImageView(mContext);
					image.setLayoutParams(params);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					list.add(image);
					// Each image is requested at the pager's size: WIDTH by 45% of WIDTH.
					ImageLoaderUtil.loadingImg(mContext, imgUrl, image, Variable.WIDTH, (int) (Variable.WIDTH * 0.45));
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Viewing a picture uses an implicit intent whose action is the
							// package name plus ".viewimgs", carrying the tapped picture's URL.
							Intent it = new Intent(mContext.getPackageName() + ".viewimgs");
							it.putExtra("url", imgUrl);
							startActivityNoAnim(it);
						}
					});
				}
				// The pager is notified only after the page list has been rebuilt.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the page views on destroy so the list no longer holds them.
		if (list != null) {
			list.clear();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Pages are stored, not created here. A view is added to the pager only if it has no
		 * parent; otherwise its parent is logged and the view is returned as it is.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View v = list.get(position);
			if (v.getParent() != null) {
				Util.d(TAG, "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches its key by identity, because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

	}

	@Override
	public void left2Right() {
		// The base class handling runs only when the pager is on its first page.
		if (viewPager.getCurrentItem() == 0) {
			super.left2Right();
		}
	}
}
