/*
 * Shows the market screen: an auto-advancing banner of recommended products above a grid of module
 * tiles that open other screens. View setup is deferred 300 ms, after which views are found,
 * listeners attached and data loaded, in that order. loadData first shows a cached copy from the
 * local database, then requests the same URL. Each non-empty result goes through toView, which
 * rebuilds the banner pages, sizes the page cursor and restarts the paging timer. The timer, the
 * main-thread handler and scrollCursor share viewList, del_width and old_position.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBarActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ProductBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketFragment extends BaseFragment {
	public static final String TAG = "MarketFragment";

	private SlideViewPager viewPager;
	private GridView mGridView;

	private MyPagerAdapter pagerAdapter;
	private Timer timer;

	/**
	 * Bar under the banner that slides to mark the current page; toView sets its width to one
	 * page's share of the screen width.
	 */
	private View cursorView;
	private LinearLayout.LayoutParams lp;
	private LinearLayout.LayoutParams lp2;
	/**
	 * Banner page views, one ImageView per product in the same order as list, so a page index also
	 * indexes list.
	 */
	private List<View> viewList = Collections.synchronizedList(new LinkedList<View>());

	/**
	 * Page the cursor last marked, used as the start point of the next slide animation.
	 */
	private int old_position = 0;
	private float del_width = 0;// 游标视图划过距离

	// 轮播自动翻页，msg.what 为页数
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The timer passes the page count as msg.what, so the wrap-around needs no other
			// field; e.g. with 3 pages, current item 2 goes to (2+1)%3 = 0 and the banner loops
			// back to the first page.
			int count = msg.what;
			int cur_index = viewPager.getCurrentItem();
			viewPager.setCurrentItem((cur_index + 1) % count, true);
		}
	};

	private LayoutInflater mInflater;

	private List<ProductBean> list;
	public MarketFragment() {
		super();
	}

	public MarketFragment(String indexId, int CurrentTAG) {
		super(indexId);

	}

	public MarketFragment(String indexId) {
		super(indexId);
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
		// Two square tiles per row with 40dp taken off the screen width, e.g. a 720px screen at
		// density 2 gives (720-80)/2 = 320px tiles.
		int width = (int) (Variable.WIDTH - 40 * Variable.DESITY) / 2;
		lp2 = new LinearLayout.LayoutParams(width, width);
		lp2.bottomMargin = (int) (15 * Variable.DESITY);
		lp2.gravity = Gravity.CENTER;
		// Paired with the unregister call in onDestroy.
		LoginUtil.getInstance().registerReceiver(mContext);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.market_layout, null);
		mInflater=inflater;
		// Setup is posted 300 ms later instead of run inline, so the content view is returned
		// first. The calls must stay in this order because setListener needs the views found by
		// initView, and loadData's toView uses viewPager and cursorView.
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				initBaseViews();
				initView();
				setListener();
				loadData();
				mRequestLayout.setVisibility(View.GONE);
			}

		}.sendEmptyMessageDelayed(0, 300);

		return mContentView;
	}

	private void initView() {
		View view = mContentView.findViewById(R.id.special_header_viewpager_layout);
		viewPager = (SlideViewPager) view.findViewById(R.id.sviewpager);
		cursorView = view.findViewById(R.id.cursor_view);
		// Banner height is half the screen width, matching the width by width/2 size the images
		// are loaded at in toView.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH / 2);
		viewPager.setLayoutParams(params);

		mGridView = (GridView) mContentView.findViewById(R.id.market_gridview);
		mGridView.setAdapter(new MarketModuleAdapter());
	}

	private void setListener() {

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				scrollCursor(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// 优惠卡
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
							@Override
							public void loginCallBack(Context mContext) {
								Intent it = new Intent(getActivity(), CardActivity.class);
								((HogeActionBarActivity)mContext).startActivity(it);
							}
						});
					} else {
						Intent it = new Intent(getActivity(), CardActivity.class);
						((HogeActionBarActivity)mContext).startActivity(it);
					}
					break;
				case 1:
					Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
					((HogeActionBarActivity) mContext).startActivity(storeIntent);
					break;
				case 2:
					Intent memberIntent = new Intent(getActivity(), MemberActivity.class);
					((HogeActionBarActivity) mContext).startActivity(memberIntent);
					break;
				case 3:// 寻宝活动
					showToast(R.string.market_no_xunbao);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Called from both the cache read and the network response, so it can run twice per load. Each
	 * call installs a new adapter and replaces list, which the page click listeners index into. An
	 * empty list leaves the old page views and timer in place.
	 */
	private void toView(List<ProductBean> list) {
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		MarketFragment.this.list = list;
		if (list.size() > 0) {
			viewList.clear();
			for (int i = 0; i < list.size(); i++) {

				ImageView view = new ImageView(mContext);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoaderUtil.loadingImg(mActivity, list.get(i).getImgURL(), view, ImageLoaderUtil.def_580x330, Variable.WIDTH, Variable.WIDTH / 2);
				viewList.add(view);
			}
			// Integer division of the screen width: with a 720px screen and 7 products each cursor
			// step is 720/7 = 102px, and the cursor bar below gets the same width.
			del_width = Variable.WIDTH / list.size();
			lp = new LinearLayout.LayoutParams(Variable.WIDTH / list.size(), (int) (2 * Variable.DESITY));
			cursorView.setLayoutParams(lp);
			pagerAdapter.notifyDataSetChanged();
			// The previous timer is cancelled before a new one starts, so a second load does not
			// run two paging timers.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, so the page change is handed to the handler
					// instead of touching viewPager here.
					handler.sendEmptyMessage(viewList.size());
				}
			}, 3000, 3000);
		}

	}

	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("is_recommend", "1");
		map.put("market_id", "4");
		// 首次从数据库读取
		final String url = Util.getUrl("sc_get_product.php", map);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			List<ProductBean> list = JsonUtil.getProductList(bean.getData());
			toView(list);
		}

		// 网络数据
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String jsonStr) {
				List<ProductBean> list = JsonUtil.getProductList(jsonStr);
				if (list.size() > 0) {
					Util.save(fdb, DBListBean.class, jsonStr, url);
					toView(list);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {

				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.load_failure));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the paging timer and releases the receiver registered in onCreate.
		if (viewList != null) {
			viewList.clear();
		}
		if (timer != null) {
			timer.cancel();
		}
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	private class MarketModuleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.market_module_layout, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.module_imageview);
			switch (position) {
			case 0:
				imageView.setImageResource(R.drawable.market_card_selector);
				break;
			case 1:
				imageView.setImageResource(R.drawable.market_store_selector);
				break;
			case 2:
				imageView.setImageResource(R.drawable.market_member_selector);
				break;
			case 3:
				imageView.setImageResource(R.drawable.market_xunbao_selector);
				break;
			default:
				break;
			}
			imageView.setLayoutParams(lp2);
			return convertView;
		}

	}

	private void scrollCursor(int new_position) {
		// Slides from the previous page's offset to the new one, e.g. with del_width 180, moving
		// from page 1 to page 3 animates x from 180 to 540. Fill-after keeps the cursor at the end
		// position, since the animation does not move its layout.
		final Animation animation = new TranslateAnimation(old_position * del_width, new_position * del_width, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorView.startAnimation(animation);
		old_position = new_position;
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public Object instantiateItem(View arg0, final int arg1) {

			// Views are kept in viewList and reused; one still attached to a parent is not added
			// again, because adding a view that already has a parent throws.
			View v = viewList.get(arg1);
			if (v.getParent() != null) {
				Util.d("MarketFragment", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) arg0).addView(v, 0);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// arg1 is the page index, which is also the product's index in list.
					ProductBean bean = list.get(arg1);
					Intent it = new Intent(mContext, GoodsInfoActivity.class);
					it.putExtra("id", bean.getId());
					((BaseActivity) mContext).startActivity(it);
				}
			});
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

}
