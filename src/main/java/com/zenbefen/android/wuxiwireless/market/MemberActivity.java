/*
 * Shows discounted products in four tabs: three product lists and one category list, each page a
 * view built by its own list object. The tag strip and pager come from TagViewPagerLayout2, fed by
 * TagAdapter over tagList and MyViewPagerAdapter over pagerViewList, whose indices match. Changing
 * page posts a delayed message whose what is the page index, and mLoadDataHandler then loads that
 * page with its own sort or filter arguments. isCanToLeft records whether the first page is
 * showing and gates left2Right.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MemberActivity extends BaseDetailActivity {
	public static final String TAG = "MemberActivity";
	private static final int RIGHT_MENU = 11;
	
	private TagViewPagerLayout2 extendViewPager;

	private MyViewPagerAdapter pagerAdapter;
	private TagAdapter tagAdapter;
	/**
	 * Pages in tab order. Each view's tag must hold the GoodsShowListView or GoodsTypeListView
	 * that built it, because the load code casts getTag() back to those types.
	 */
	private List<View> pagerViewList = Collections.synchronizedList(new LinkedList<View>());
	private List<String> tagList = Collections.synchronizedList(new LinkedList<String>());

	private GoodsShowListView listView1, listView2, listView3;
	private LinearLayout.LayoutParams lp;
	/**
	 * True only while page 0 is shown; left2Right passes to the base class only then.
	 */
	private boolean isCanToLeft = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_member_layout);
		initBaseViews();
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		extendViewPager = (TagViewPagerLayout2) findViewById(R.id.member_viewpager);
		extendViewPager.hideEmptyHeaderView();//隐藏默认的头部
		setTitle("特惠商品");	
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams((int)(44 * Variable.DESITY), (int)(44 * Variable.DESITY));
		menuParams.gravity = Gravity.CENTER_VERTICAL;
		// Square item size of half the screen width less 40dp, e.g. (720-80)/2 = 320px on a 720px
		// screen at density 2.
		int width = (int) (Variable.WIDTH - 40 * Variable.DESITY);
		lp = new LinearLayout.LayoutParams(width / 2, width / 2);
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.addMenu(RIGHT_MENU, R.drawable.shopping_car_selector);
	}
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case RIGHT_MENU:
			Intent it=new Intent(this,ShoppinCarActivity.class);
			startActivity(it);
			break;
		}
	}
	
	private void initData() {
		tagList.add("最优惠");
		tagList.add("新优惠");
		tagList.add("最热门");
		tagList.add("商品分类");

		listView1 = new GoodsShowListView(this, lp, mDataRequestUtil, fdb,false);
		listView2 = new GoodsShowListView(this, lp, mDataRequestUtil, fdb,false);
		listView3 = new GoodsShowListView(this, lp, mDataRequestUtil, fdb,false);
		pagerViewList.add(listView1.getView());
		pagerViewList.add(listView2.getView());
		pagerViewList.add(listView3.getView());
		pagerViewList.add(new GoodsTypeListView(this, mDataRequestUtil, fdb).getView());

		tagAdapter = new TagAdapter();
		pagerAdapter = new MyViewPagerAdapter();
		extendViewPager.setTagAdapter(tagAdapter);
		extendViewPager.setViewPagerAdapter(pagerAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the current product tab's list is refreshed; the category page has no refresh here.
		int position = extendViewPager.mViewPager.getCurrentItem();
		switch (position) {
		case 0:
			listView1.notifyDataChange();
			break;
		case 1:
			listView2.notifyDataChange();
			break;
		case 2:
			listView3.notifyDataChange();
			break;
		default:
			break;
		}

		// The first tab is reloaded 200 ms after every resume, whichever tab is current.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GoodsShowListView parentView = (GoodsShowListView) pagerViewList.get(0).getTag();
				parentView.loadData("4", null, null, 0, "price_diff");
			}
		}, 200);
	}

	private Handler mLoadDataHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the page index. Each product tab loads the same market id with its
			// own ordering or filter, and any index past 2 is treated as the category page.
			int position=msg.what;
			switch (position) {
			case 0:
				GoodsShowListView parentView = (GoodsShowListView) pagerViewList.get(position).getTag();
				parentView.loadData("4", null, null, 0, "price_diff");

				listView1.notifyDataChange();
				break;
			case 1:
				 parentView = (GoodsShowListView) pagerViewList.get(position).getTag();
				parentView.loadData("4", null, null, 0, "create_time");
				listView2.notifyDataChange();
				break;
			case 2:
				parentView = (GoodsShowListView) pagerViewList.get(position).getTag();
				parentView.loadData("4", null, "1", 0, null);
				listView3.notifyDataChange();
				break;
			default:
				GoodsTypeListView parentView2 = (GoodsTypeListView) pagerViewList.get(position).getTag();
				parentView2.loadGoodsTypeList();
				break;
			}
		}
		
	};
	private void registerListener() {
		extendViewPager.setOnViewPagerScrollListener(new TagViewPagerLayout2.OnViewPagerScrollListener() {
			@Override
			public void onPageChangeListener(int position) {
				if (position == 0) {
					isCanToLeft = true;
				} else {
					isCanToLeft = false;
				}
				
				// Loading goes through the handler with a 200 ms delay rather than running inside
				// the listener.
				mLoadDataHandler.sendEmptyMessageDelayed(position, 200);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending delayed loads are dropped so they cannot run after the page lists are cleared
		// below.
		handler.removeCallbacksAndMessages(null);
		mLoadDataHandler.removeCallbacksAndMessages(null);
		if (pagerViewList != null) {
			pagerViewList.clear();
		}
		if (tagList != null) {
			tagList.clear();
		}
	}

	@Override
	public void left2Right() {
		if (isCanToLeft) {
			super.left2Right();
		}
	}

	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by list position while the index is in range, otherwise falls back to the
			// object the pager passed.
			if (position < pagerViewList.size()) {
				((ViewPager) container).removeView(pagerViewList.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pagerViewList.get(position);
			// Pages are reused from pagerViewList; one already attached is not added again, since
			// adding a view that has a parent throws.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}

	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return tagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MemberActivity.this).inflate(R.layout.navigation_item2, null);
			}
			((RadioButton) convertView).setText(tagList.get(position));
			return convertView;
		}
	}
}
