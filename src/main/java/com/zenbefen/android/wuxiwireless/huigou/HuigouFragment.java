/*
 * Shows two pager pages: a product offer list fetched from product.php in pages of 5, and the
 * signed-in user's own offers fetched from my_cheap.php in pages of 10 with the stored access
 * token. Two radio tabs and the SlideViewPager follow each other through their listeners, and a
 * cursor image slides under whichever tab is selected. Loads are started by delayed messages to
 * mLoadDataHandler, whose message code is the page index. Product rows starting within an hour run
 * countdown timers, which are collected in the shared timers list and cancelled when page 1 is
 * selected and in onDestroy. The static HUIGOU_LIST lets go2HuigouFragment finish a set of
 * activities.
 */
package com.zenbefen.android.wuxiwireless.huigou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.BuyProductBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 慧购
 */
public class HuigouFragment extends BaseFragment {
	public HuigouFragment(){
		super();
	}
	
	public HuigouFragment(String contentText) {
		super(contentText);
	}
	
	/**
	 * Static, so every instance and caller shares one list; go2HuigouFragment finishes each
	 * non-null entry but does not remove it from the list.
	 */
	public static ArrayList<Activity> HUIGOU_LIST = new ArrayList<Activity>();
	
	private RadioGroup mRadioGroup;
	/**
	 * Tab buttons built by setTags; list index, view id and pager page index are the same number,
	 * so scrollLine and onPageSelected must not run before setTags fills it.
	 */
	private ArrayList<RadioButton> childs;
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	
	private SlideViewPager mPager;
	/**
	 * Page views in pager order: index 0 is the product list page and index 1 is the my-offers
	 * page; getViews fills it and setTags passes it to MyPagerAdapter.
	 */
	private List<View> views = new ArrayList<View>();
	
	private XListView mProductList;
	private MyProductAdapter mProductAdapter;
	private LinearLayout mProductRequsetLayout, mProductFailedLayout;
	
	private XListView mCheapList;
	private MyCheapAdapter mCheapAdapter;
	private LinearLayout mCheapRequsetLayout, mCheapFailedLayout;
	
	private LinearLayout mCheapLoginLayout;
	private Button mCheapLoginBtn;
	private RelativeLayout mCheapNoDataLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Labels for the two tabs; setTags reads exactly indexes 0 and 1.
	 */
	private String[] tags = {"最新优惠", "我的优惠"};

	@Override
	protected View getContentView(LayoutInflater inflater) {
		this.mInflater = inflater;
		mContentView = inflater.inflate(R.layout.huigou, null);
		
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// fragment's life.
		LoginUtil.getInstance().registerReceiver(mContext);
		
		// Order matters: getViews assigns the fields and fills views, setListeners attaches to
		// those fields, and setTags builds childs, sets the pager adapter and queues the first
		// load; moving a step earlier would use null fields.
		initBaseViews();
		getViews();
		setListeners();
		setTags();
		
		return mContentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the my-offers page is showing, re-runs getMyCheap, which checks the token again and
		// shows either the login prompt or a freshly requested list.
		if(mPager != null) {
			if(mPager.getCurrentItem() == 1) {
				getMyCheap();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling every countdown stops further onTick and onFinish calls, so none of them
		// touches views or starts getProduct after the fragment is gone.
		if(timers != null && timers.size() > 0) {
			for (MyProductAdapter.MyCount myCount : timers) {
				if(myCount != null) {
					myCount.cancel();
				}
			}
		}
		
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
	
	
	
	/**
	 * Tab index the cursor last moved to; scrollLine animates from it and then overwrites it, and
	 * it starts at 0.
	 */
	private int oldIndex;
	private void getViews() {
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) mContentView.findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) mContentView.findViewById(R.id.tag_layout);
		mPager = (SlideViewPager) mContentView.findViewById(R.id.pager);
		
		// Both page layouts reuse ids such as list_view and request_layout, so each lookup runs on
		// its own page view rather than on mContentView.
		View mProductView = mInflater.inflate(R.layout.live_list, null);
		mProductList = (XListView) mProductView.findViewById(R.id.list_view);
		mProductRequsetLayout = (LinearLayout) mProductView.findViewById(R.id.request_layout);
		mProductFailedLayout = (LinearLayout) mProductView.findViewById(R.id.loading_failure_layout);
		views.add(mProductView);
		
		View mCheapView = mInflater.inflate(R.layout.huigou_my_cheap, null);
		mCheapList = (XListView) mCheapView.findViewById(R.id.list_view);
		mCheapRequsetLayout = (LinearLayout) mCheapView.findViewById(R.id.request_layout);
		mCheapFailedLayout = (LinearLayout) mCheapView.findViewById(R.id.loading_failure_layout);
		mCheapLoginLayout = (LinearLayout) mCheapView.findViewById(R.id.huigou_my_cheap_login);
		mCheapNoDataLayout = (RelativeLayout) mCheapView.findViewById(R.id.huigou_my_cheap_nodata_layout);
		mCheapLoginBtn = (Button) mCheapLoginLayout.findViewById(R.id.submit_login_btn);
		views.add(mCheapView);
	}

	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId equals the page index because setTags gives each RadioButton the id i,
				// so tab 1 opens page 1.
				mPager.setCurrentItem(checkedId);
				
			}
		});
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps cursor and checked tab in step when the user swipes between pages instead
				// of tapping a tab.
				scrollLine(position);
				childs.get(position).setChecked(true);
				switch (position) {
				case 0:
					// The first visit loads after 500 ms through the handler; later visits only
					// redraw the existing product rows.
					if(mProductAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					} else {
							mProductAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					// Loads only while no adapter exists; after that the page refreshes through
					// onResume or pull-to-refresh.
					if(mCheapAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					
					//停止定时器
					if(timers != null && timers.size() > 0) {
						// Returning to page 0 redraws the rows through notifyDataSetChanged, and
						// getView then starts fresh timers for rows still under an hour away.
						for (MyProductAdapter.MyCount myCount : timers) {
							if(myCount != null) {
								myCount.cancel();
							}
						}
					}
					
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		//最新优惠
		mProductList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getProduct();
			}
			@Override
			public void onLoadMore() {
				getMoreProducts();
			}
		});
		mProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Shifts the clicked position by two to index the adapter: position 2 opens item
				// 0, and positions 0 and 1 open nothing.
				position = position - 2;
				if(position < 0) {
					return;
				}
				if(mProductAdapter != null) {
					BuyProductBean mBuyProductBean = (BuyProductBean) mProductAdapter.getItem(position);
					
					Intent intent = new Intent(mContext, HuigouDetailActivity.class);
					// The detail screen receives only the item's data id under the key "id".
					intent.putExtra("id", mBuyProductBean.getDataId());
					startActivity(intent);
				}
			}
		});
		mProductFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry swaps the failure view for the loading view before requesting the first
				// page again.
				mProductFailedLayout.setVisibility(View.GONE);
				mProductRequsetLayout.setVisibility(View.VISIBLE);
				getProduct();
			}
		});
		
		
		//我的优惠
		mCheapLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, null);
			}
		});
		mCheapList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getMyCheap();
			}
			@Override
			public void onLoadMore() {
				getMoreMyCheap();
			}
		});
		mCheapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Uses the same two-position shift as the product list; this path also adds the
				// extra "state" set to "1".
				position = position - 2;
				if(position < 0) {
					return;
				}
				if(mCheapAdapter != null) {
					BuyProductBean mBuyProductBean = (BuyProductBean) mCheapAdapter.getItem(position);
					
					Intent intent = new Intent(mContext, HuigouDetailActivity.class);
					intent.putExtra("id", mBuyProductBean.getDataId());
					intent.putExtra("state", "1");
					startActivity(intent);
				}
			}
		});
		mCheapFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getMyCheap decides itself whether to show the loading view or the login prompt,
				// so only the failure view is hidden here.
				mCheapFailedLayout.setVisibility(View.GONE);
				getMyCheap();
			}
		});
	}
	
	private void setTags() {
		mRadioGroup.removeAllViews();
		// Each tab and the cursor take half the screen width, for example 1080 px gives 540 px
		// each.
		final int width = Variable.WIDTH / 2;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(mParams);
		
		for(int i = 0; i < 2; i++) {
			RadioButton mTabView = (RadioButton) mInflater.inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			mTabView.setLayoutParams(params);
			mRadioGroup.addView(mTabView);
			childs.add(mTabView);
			// Setting the id to i is what lets onCheckedChanged pass checkedId straight to
			// setCurrentItem.
			mTabView.setId(i);
			mTabView.setText(tags[i]);
		}
		
		// oldIndex is still 0 here, so this first animation runs from tab 0 to tab 0 and just
		// places the cursor.
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);
		mPager.setAdapter(new MyPagerAdapter(views));
		
		// Message 0 loads the product page 200 ms after setup.
		mLoadDataHandler.sendEmptyMessageDelayed(0, 200);
		//延迟处理滚动
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollLine(mCIndex);
				childs.get(mCIndex).setChecked(true);
			}
		}, 500);
	}
	
	/**
	 * msg.what is a page index: 0 loads products and 1 loads the user's offers, matching the
	 * values sent by setTags and onPageSelected.
	 */
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getProduct();
				break;
				
			case 1:
				getMyCheap();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * The same list object is held by MyProductAdapter after construction or setList, so addAll in
	 * getMoreProducts grows the adapter's data directly; its size is the next request offset.
	 */
	private ArrayList<Serializable> products;
	private void getProduct() {
		String url = Util.getUrl("product.php?count=5", null);
		
		// When offline, this only shows a toast; the request is still sent and its error callback
		// hides the loading view.
		if(!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mProductRequsetLayout.setVisibility(View.GONE);
				mProductList.setRefreshTime(System.currentTimeMillis() + "");
				mProductList.stopRefresh();
				
				try {
					// If parsing throws, products keeps its previous value, so the check below
					// sees the old list.
					products = parseProductData(response);
				} catch (Exception e) {
					Log.d("wuxi", "e = " + e);
				}
				// A null or empty result returns early, leaving the adapter, the failure view and
				// the pull-load state as they were.
				if(products == null || products.size() <= 0) {
					return;
				}
				if(mProductAdapter == null) {
					mProductAdapter = new MyProductAdapter(products);
					mProductList.setAdapter(mProductAdapter);
				} else {
					mProductAdapter.setList(products);
				}
				
				mProductFailedLayout.setVisibility(View.GONE);
				
				// A page shorter than 5 is treated as the last one: 3 items turns load-more off,
				// and 5 items keeps it on.
				if(products.size() < 5) {
					mProductList.setPullLoadEnable(false);
				} else {
					mProductList.setPullLoadEnable(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mProductRequsetLayout.setVisibility(View.GONE);
				mProductList.stopRefresh();
				if(Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// The failure view appears only when nothing has been loaded yet; otherwise the
				// earlier list stays visible.
				if(products == null || products.size() <= 0) {
					mProductFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void getMoreProducts() {
		// Offline load-more closes the footer and returns without a request.
		if(!Util.isConnected()) {
			showToast(R.string.no_connection);
			mProductList.stopLoadMore();
			return;
		}
		// The offset is the count already loaded, e.g. 10 loaded items asks for offset=10;
		// products is non-null here because load-more is only enabled after a non-empty first
		// page.
		String url = Util.getUrl("product.php?count=5&offset="+products.size(), null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mProductList.stopLoadMore();
				if(response == null) {
					mProductList.setPullLoadEnable(false);
					return;
				}
				ArrayList<Serializable> addProducts = null;
				try {
					addProducts = parseProductData(response);
				} catch (Exception e) {
					// A parse failure disables load-more; addProducts stays null, so the else
					// branch below disables it again.
					mProductList.setPullLoadEnable(false);
				}
				if(addProducts != null && addProducts.size() > 0) {
					// Appends to the list the adapter also holds, so notifyDataSetChanged alone
					// shows the new rows.
					products.addAll(addProducts);
					mProductAdapter.notifyDataSetChanged();
				} else {
					mProductList.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mProductList.stopLoadMore();
				mProductList.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * Builds one BuyProductBean per element of a top-level JSON array and throws if the text is
	 * not one, which callers catch. The image URL is host, dir, filepath and filename joined in
	 * that order; if that step throws, the item is still added without an image.
	 */
	private ArrayList<Serializable> parseProductData(String data) throws Exception {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		
		JSONArray array = new JSONArray(data);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			BuyProductBean mBuyProductBean = new BuyProductBean();
			mBuyProductBean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
			mBuyProductBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
			mBuyProductBean.setSale_num(JsonUtil.parseJsonBykey(obj, "sale_num"));
			mBuyProductBean.setCheap_status(JsonUtil.parseJsonBykey(obj, "cheap_status"));
			mBuyProductBean.setCheap_state(JsonUtil.parseJsonBykey(obj, "cheap_state"));
			mBuyProductBean.setStart_time(JsonUtil.parseJsonBykey(obj, "start_time"));
			mBuyProductBean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end_time"));
			mBuyProductBean.setList_price(JsonUtil.parseJsonBykey(obj, "list_price"));
			mBuyProductBean.setYouhui_price(JsonUtil.parseJsonBykey(obj, "youhui_price"));
			try {
				mBuyProductBean.setIndex_pic(JsonUtil.parseJsonBykey(obj, "host")+JsonUtil.parseJsonBykey(obj, "dir")+JsonUtil.parseJsonBykey(obj, "filepath")+JsonUtil.parseJsonBykey(obj, "filename"));
			} catch (Exception e) {
			}
			
			list.add(mBuyProductBean);
		}
		
		return list;
	}
	
	/**
	 * Every countdown started by the product adapter; each MyProductAdapter construction replaces
	 * it with a new empty list.
	 */
	private ArrayList<MyProductAdapter.MyCount> timers;
	private class MyProductAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;
		private LinearLayout.LayoutParams params;
		/**
		 * Maps row position to that row's countdown TextView; getView writes it and MyCount.onTick
		 * reads it by position, so a later redraw of the same row replaces the entry.
		 */
		private Map<Integer, TextView> map;
		
		public MyProductAdapter(ArrayList<Serializable> list) {
			this.list = list;
			// The image is the screen width minus 20 dp with a 3:2 ratio, e.g. 1080 px at density
			// 3 gives 1020 × 680.
			final int width = Variable.WIDTH - dip2px(20);
			params = new LinearLayout.LayoutParams(width, (int)(width/1.5));
			map = new HashMap<Integer, TextView>();
			timers = new ArrayList<MyCount>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		public void setList(ArrayList<Serializable> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@SuppressLint("SimpleDateFormat") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so each redraw builds new
			// views and, for near rows, a new timer.
			ViewHolder mHolder = new ViewHolder();
			View view = mInflater.inflate(R.layout.huigou_product_list_item, null);
			mHolder.mPreview = (ImageView) view.findViewById(R.id.item_preview);
			mHolder.mTitle = (TextView) view.findViewById(R.id.item_title);
			mHolder.mSaleNum = (TextView) view.findViewById(R.id.item_sale_num);
			mHolder.mCheapText = (TextView) view.findViewById(R.id.item_cheap_price_text);
			mHolder.mCheapNum = (TextView) view.findViewById(R.id.item_cheap_price_num);
			mHolder.mStatus = (TextView) view.findViewById(R.id.item_status);
			mHolder.mListPriceNum = (TextView) view.findViewById(R.id.item_list_price_num);
			
			mHolder.mPreview.setLayoutParams(params);
			mHolder.mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			BuyProductBean mBuyProductBean = (BuyProductBean) list.get(position);
			ImageLoaderUtil.loadingImg(mContext, mBuyProductBean.getIndex_pic(), mHolder.mPreview, R.drawable.placeholder_image_600x400_2x);
			mHolder.mTitle.setText(mBuyProductBean.getTitle());
			mHolder.mStatus.setText(mBuyProductBean.getCheap_status());
			mHolder.mSaleNum.setText("销量：" + mBuyProductBean.getSale_num());
			
			//已开始
			if(mBuyProductBean.getCheap_state().equals("1")) {
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#3BC697"));
				mHolder.mSaleNum.setVisibility(View.VISIBLE);
				mHolder.mCheapText.setText("优惠价：");
				mHolder.mCheapNum.setTextColor(Color.parseColor("#FF5728"));
				mHolder.mCheapNum.setText(mBuyProductBean.getYouhui_price());
				mHolder.mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				mHolder.mListPriceNum.setTextColor(Color.parseColor("#cccccc"));
				mHolder.mListPriceNum.setText("市场价：" + mBuyProductBean.getList_price());
				// setFlags replaces all paint flags with strike-through alone.
				mHolder.mListPriceNum.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} 
			//已结束
			else if(mBuyProductBean.getCheap_state().equals("2")) {
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#999999"));
				mHolder.mSaleNum.setVisibility(View.VISIBLE);
				mHolder.mCheapText.setText("优惠价：");
				mHolder.mCheapNum.setTextColor(Color.parseColor("#FF5728"));
				mHolder.mCheapNum.setText(mBuyProductBean.getYouhui_price());
				mHolder.mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				mHolder.mListPriceNum.setTextColor(Color.parseColor("#cccccc"));
				mHolder.mListPriceNum.setText("市场价：" + mBuyProductBean.getList_price());
				mHolder.mListPriceNum.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			//未开始
			else {
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#FF5728"));
				mHolder.mSaleNum.setVisibility(View.GONE);
				mHolder.mCheapText.setText("距离开始：");
				// start_time is in seconds, so it is scaled to ms before subtracting now; a start
				// 1000 s away gives 1,000,000 ms, and a start already past gives a negative value
				// that also takes the countdown branch.
				long time = Long.parseLong(mBuyProductBean.getStart_time())*1000 - System.currentTimeMillis();
			
				//不到一小时开始时显示倒计时
				if(time < 60*60*1000) {
					mHolder.mCheapNum.setPadding(6, 3, 6, 3);
					mHolder.mCheapNum.setTextColor(Color.parseColor("#ffffff"));
					mHolder.mCheapNum.setBackgroundColor(Color.parseColor("#666666"));
					mHolder.mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					// The view is stored before the timer starts because onTick finds its TextView
					// by position.
					map.put(position, mHolder.mCheapNum);
					// Ticks once per second for the time left until start.
					MyCount mCount = new MyCount(time, 1000, position);
					mCount.start();
					timers.add(mCount);
				} else {
					mHolder.mCheapNum.setPadding(0, 0, 0, 0);
					mHolder.mCheapNum.setTextColor(Color.parseColor("#FF5728"));
					mHolder.mCheapNum.setBackgroundColor(Color.parseColor("#00000000"));
					mHolder.mCheapNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					// Starts an hour or more away show getTime's coarse text, e.g. "还有3小时".
					mHolder.mCheapNum.setText("还有" + getTime(Long.parseLong(mBuyProductBean.getStart_time())*1000));
				}
				mHolder.mListPriceNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				mHolder.mListPriceNum.setTextColor(Color.parseColor("#999999"));
				
				// Shows the start as month, day, hour and minute in the device's default time
				// zone; setFlags(0) removes any strike-through.
				mHolder.mListPriceNum.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(Long.parseLong(mBuyProductBean.getStart_time())*1000)));
				mHolder.mListPriceNum.getPaint().setFlags(0);
			}
			return view;
		}
		
		/**
		 * Shared by all timers of this adapter: only the first timer to finish calls getProduct,
		 * and later finishes do nothing, because a reload reuses this adapter through setList and
		 * the flag stays false.
		 */
		private boolean flag = true;
		class MyCount extends CountDownTimer {
			private int position;

			public MyCount(long millisInFuture, long countDownInterval, int position) {
				super(millisInFuture, countDownInterval);
				this.position = position;
			}

			/**
			 * This constructor leaves position at 0.
			 */
			public MyCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				if(flag) {
					getProduct();
					flag = false;
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				
				Log.d("wuxi", "millisUntilFinished = " + (millisUntilFinished/1000));
				
				// min is total minutes, while minute and second remove whole days and hours; rows
				// only count down when under an hour away, so day and hour are 0. For example,
				// 125000 ms gives min 2 and second 125 − 120 = 5, shown as "02:05".
				long min = millisUntilFinished/(1000*60);
				long day = millisUntilFinished / (60 * 60 * 24 * 1000);
				long hour = millisUntilFinished / (60 * 60 * 1000);
				long minute = millisUntilFinished / (60 * 1000) - 24 * day * 60	- 60 * hour;
				long second = millisUntilFinished / 1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60 * minute;
				
				Log.d("wuxi", "second = " + second);
				// The "00" pattern pads each part to two digits.
				DecimalFormat df = new DecimalFormat("00");
				
				map.get(position).setText(df.format(min)+":" + df.format(second));
			}
		}

	}
	
	static class ViewHolder {
		ImageView mPreview;
		TextView mTitle;
		TextView mCheapText;
		TextView mCheapNum;
		TextView mStatus;
		TextView mListPriceNum;
		TextView mSaleNum;
	}
	
	/**
	 * Converts dp to px as density × dp rounded to nearest, e.g. 20 dp at density 3 is 60 px;
	 * returns 0 when the fragment has no activity.
	 */
	private int dip2px(float dipValue) {
		if(getActivity() == null) {
			return 0;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return (int) (metrics.density * dipValue + 0.5f);
		}
	}
	
	private void scrollLine(int position) {
		RadioButton view = childs.get(position);
		RadioButton oldView = childs.get(oldIndex);
		// Moves the cursor from the old tab's left edge to the new one's over 500 ms; fillAfter
		// keeps it at the end position, and oldIndex is updated first so the next call starts from
		// here.
		Animation mAni = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0f, 0f);
		oldIndex = position;
		mAni.setFillAfter(true);
		mAni.setFillEnabled(true);
		mAni.setDuration(500);
		mCursorBtn.startAnimation(mAni);
	}
	
	/**
	 * Held by MyCheapAdapter as the same object, so getMoreMyCheap's addAll grows the shown data;
	 * its size is the next offset.
	 */
	private ArrayList<Serializable> my_cheaps;
	
	private void getMyCheap() {
		// Without a token, only the login prompt is shown and no request is made.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mCheapLoginLayout.setVisibility(View.VISIBLE);
			mCheapNoDataLayout.setVisibility(View.GONE);
			mCheapFailedLayout.setVisibility(View.GONE);
			mCheapRequsetLayout.setVisibility(View.GONE);
			mCheapList.setVisibility(View.GONE);
		} else {
			mCheapLoginLayout.setVisibility(View.GONE);
			mCheapRequsetLayout.setVisibility(View.VISIBLE);
			mCheapFailedLayout.setVisibility(View.GONE);
			mCheapList.setVisibility(View.GONE);
			
			// The token is sent as a query parameter, and the first page asks for 10 items.
			String url = Util.getUrl("my_cheap.php?count=10&access_token="+Variable.SETTING_USER_TOKEN, null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String t) {
					mCheapRequsetLayout.setVisibility(View.GONE);
					mCheapList.setRefreshTime(System.currentTimeMillis()+"");
					mCheapList.stopRefresh();
				
					//添加没有数据图片
					Log.d("wuxi", "t = " + t);
					// Empty text, a quoted empty JSON string and the text null all count as no
					// data and show the no-data view.
					if(TextUtils.isEmpty(t) || TextUtils.equals(t, "\"\"") || TextUtils.equals(t, "null")) {
						mCheapNoDataLayout.setVisibility(View.VISIBLE);
						mCheapList.setVisibility(View.GONE);
						return;
					} else {
						mCheapNoDataLayout.setVisibility(View.GONE);
					}
					
					mCheapRequsetLayout.setVisibility(View.GONE);
					
					try {
						my_cheaps = parseMyCheapData(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// On a parse failure or empty result the method returns with the list still
					// hidden, since it was set GONE before the request.
					if(my_cheaps == null || my_cheaps.size() <= 0) {
						return;
					}
					if(mCheapAdapter == null) {
						mCheapAdapter = new MyCheapAdapter(my_cheaps);
						mCheapList.setAdapter(mCheapAdapter);
					} else {
						mCheapAdapter.setList(my_cheaps);
					}
					mCheapList.setVisibility(View.VISIBLE);
					
					// Fewer than 10 items marks the last page and turns load-more off.
					if(my_cheaps.size() < 10) {
						mCheapList.setPullLoadEnable(false);
					} else {
						mCheapList.setPullLoadEnable(true);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					mCheapRequsetLayout.setVisibility(View.GONE);
					mCheapList.stopRefresh();
					if(Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					// The list was hidden before the request, so on error it is shown again when
					// earlier data exists; otherwise the failure view is shown.
					if(my_cheaps == null || my_cheaps.size() <= 0) {
						mCheapFailedLayout.setVisibility(View.VISIBLE);
					} else {
						mCheapList.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	private void getMoreMyCheap() {
		if(!Util.isConnected()) {
			showToast(R.string.no_connection);
			mCheapList.stopLoadMore();
			return;
		}
		// Offset is the count already loaded, e.g. 10 items gives offset=10; the same token is
		// resent.
		String url = Util.getUrl("my_cheap.php?count=10&access_token="+Variable.SETTING_USER_TOKEN+"&offset="+my_cheaps.size(), null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				mCheapList.stopLoadMore();
				if(response == null) {
					mCheapList.setPullLoadEnable(false);
					return;
				}
				ArrayList<Serializable> addCheaps = null;
				try {
					addCheaps = parseMyCheapData(response);
				} catch (Exception e) {
					mCheapList.setPullLoadEnable(false);
				}
				if(addCheaps != null && addCheaps.size() > 0) {
					my_cheaps.addAll(addCheaps);
					mCheapAdapter.notifyDataSetChanged();
				} else {
					mCheapList.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mCheapList.stopLoadMore();
				mCheapList.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * Parses like parseProductData but skips sale_num and list_price, and stores create_time in
	 * the count_type field, which MyCheapAdapter shows in the time view.
	 */
	private ArrayList<Serializable> parseMyCheapData(String data) throws Exception {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		
		JSONArray array = new JSONArray(data);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			BuyProductBean mBuyProductBean = new BuyProductBean();
			mBuyProductBean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
			mBuyProductBean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
			mBuyProductBean.setCheap_status(JsonUtil.parseJsonBykey(obj, "cheap_status"));
			mBuyProductBean.setCheap_state(JsonUtil.parseJsonBykey(obj, "cheap_state"));
			mBuyProductBean.setStart_time(JsonUtil.parseJsonBykey(obj, "start_time"));
			mBuyProductBean.setEnd_time(JsonUtil.parseJsonBykey(obj, "end_time"));
			mBuyProductBean.setYouhui_price(JsonUtil.parseJsonBykey(obj, "youhui_price"));
			mBuyProductBean.setCount_type(JsonUtil.parseJsonBykey(obj, "create_time"));
			try {
				mBuyProductBean.setIndex_pic(JsonUtil.parseJsonBykey(obj, "host")+JsonUtil.parseJsonBykey(obj, "dir")+JsonUtil.parseJsonBykey(obj, "filepath")+JsonUtil.parseJsonBykey(obj, "filename"));
			} catch (Exception e) {
			}
			list.add(mBuyProductBean);
		}
		
		return list;
	}
	
	private class MyCheapAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;
		
		public MyCheapAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setList(ArrayList<Serializable> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Unlike the product adapter, reuses convertView and keeps the looked-up views in its
			// tag.
			ViewHolder mHolder = null;
			if(convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.huigou_mycheap_list_item, null);
				mHolder.mPreview = (ImageView) convertView.findViewById(R.id.item_preview);
				mHolder.mTitle = (TextView) convertView.findViewById(R.id.item_title);
				mHolder.mCheapText = (TextView) convertView.findViewById(R.id.item_price);
				mHolder.mStatus = (TextView) convertView.findViewById(R.id.item_state);
				mHolder.mListPriceNum = (TextView) convertView.findViewById(R.id.item_time);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			BuyProductBean mBuyProductBean = (BuyProductBean) list.get(position);
			ImageLoaderUtil.loadingImg(mContext, mBuyProductBean.getIndex_pic(), mHolder.mPreview, R.drawable.placeholder_image_300x200_2x);
			mHolder.mTitle.setText(mBuyProductBean.getTitle());
			mHolder.mStatus.setText(mBuyProductBean.getCheap_status());
			
			mHolder.mCheapText.setText("优惠价：" + mBuyProductBean.getYouhui_price());
			mHolder.mListPriceNum.setText(mBuyProductBean.getCount_type());
			
			// Same colour mapping as the product rows: green for "1", grey for "2", orange
			// otherwise.
			if(mBuyProductBean.getCheap_state().equals("1")) {
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#3BC697"));
			} else if(mBuyProductBean.getCheap_state().equals("2")) {	//已结束
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#999999"));
			} else {
				mHolder.mStatus.setBackgroundColor(Color.parseColor("#FF5728"));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * 获取时间
	 */
	private String getTime(long time) {
		// time is an absolute moment in ms and del_time the ms left. Totals of 60 minutes or more
		// are shown in whole hours, and 24 hours or more in whole days, with integer division: 150
		// minutes gives "2小时" and 1800 minutes gives 30 h, shown as "1天".
		long cur_time = System.currentTimeMillis();
		long del_time = time - cur_time;
		String s = null;
		long min = del_time/1000/60;
		if(min < 60) {
			long second = del_time%86400%3600%60;
			s = min + ":" + second;
		} else {
			long h = min/60;
			if(h < 24) {
				s = h + "小时";
			} else {
				long day = h/24;
				s = day + "天";
			}
		}
		return s;
		
	}

	@Override
	public void startActivity(Intent intent) {
		// Each activity started from this fragment, including the detail screens, gets the
		// slide-right transition; it is skipped when the fragment is detached.
		super.startActivity(intent);
		if(getActivity() != null) {
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public static void go2HuigouFragment() {
		// Finishes each recorded activity that is not null.
		for (Activity activity : HUIGOU_LIST) {
			if(activity != null) {
				activity.finish();
			}
		}
	}
	
	@Override
	public void left2Right() {
		// The base behaviour runs only while page 0 is showing; on page 1 the call does nothing.
		if(mPager.getCurrentItem() == 0) {
			super.left2Right();
		}
	}
}
