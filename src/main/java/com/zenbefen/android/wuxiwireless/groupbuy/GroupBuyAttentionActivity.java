/*
 * Shows the user's saved group-buy favourites on two swipeable pages, with goods on page 0 and
 * sellers on page 1, and keeps a two-button radio group in the action bar in step with the pager.
 * Each page's list, loading, failure and empty layouts sit in SparseArrays keyed by page index.
 * url_ids maps every request URL back to that index, so asynchronous callbacks update the right
 * page. Loading first looks up a copy cached under the request URL and shows it when offline, then
 * asks the server, caches a valid reply and fills the list. An edit mode toggled from an
 * action-bar menu lets checked entries be deleted on the server, after which the page and the
 * counts in the button labels are fetched again.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.CollectNumBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.SellerBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupBuyAttentionActivity extends BaseDetailActivity implements XListView.IXListViewListener{
	
	@InjectByName
	private SlideViewPager index_slidViewPager;
	/**
	 * Action-bar text that reads 编辑 outside edit mode and 取消 inside it; onMenuClick changes the
	 * text together with isEditting.
	 */
	private TextView editView;
	private boolean isEditting;
	private RadioGroup mRadioGroup;
	private RadioButton groupbuy_attention_topview_1;
	private RadioButton groupbuy_attention_topview_2;
	private int corner = Util.dip2px(15);//角度
	/**
	 * Translucent black (alpha 0x30), used for unchecked text, the tab borders and the checked
	 * fill.
	 */
	private int defaultColor = 0x30000000;
	/**
	 * Radius pairs follow GradientDrawable's order of top-left, top-right, bottom-right,
	 * bottom-left, so this array rounds only the left side for the first tab and rightCorner only
	 * the right side for the second.
	 */
	private float leftCorner[] = { corner, corner, 0, 0, 0, 0, corner, corner };
	private float rightCorner[] = { 0, 0, corner, corner, corner, corner, 0, 0 };
	@InjectByName
	private TextView groupbuy_order_commit_but;
	/**
	 * Items picked for deletion. The list is cleared only after the server gives a valid reply, so
	 * a failed request leaves the items here for the next commit.
	 */
	private ArrayList<GroupBuyGoodsBean> deletegoodslist = new ArrayList<GroupBuyGoodsBean>();
	private ArrayList<SellerBean> deletesellerlist = new ArrayList<SellerBean>();
	private GroupBuyHomeAdapter adapter1;
	private GroupBuyModuleListAdapter adapter2;
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * This and the SparseArrays below are keyed by page index, 0 for goods and 1 for sellers, and
	 * are filled once in initView.
	 */
	private SparseArray<LinearLayout> requsetViews = new SparseArray<LinearLayout>();
	private SparseArray<LinearLayout> noDataView = new SparseArray<LinearLayout>();
	private SparseArray<XListView> xlistViews = new SparseArray<XListView>();
	private SparseArray<LinearLayout> emptyViews = new SparseArray<LinearLayout>();
	/**
	 * Holds a page's adapter once its first data arrives. An empty slot tells onPageSelected that
	 * the page has not been loaded yet.
	 */
	private SparseArray<BaseAdapter> adapterMap = new SparseArray<BaseAdapter>();
	private XListView currListView;
	/**
	 * Page shown now. loadDataListFromDB briefly overwrites it with the page being loaded and then
	 * puts the old value back.
	 */
	private int currentPage = 0;
	/**
	 * Maps each request URL, including load-more URLs that carry an offset, to the page it belongs
	 * to, so callbacks and setData2View can find that page's views and adapter.
	 */
	private Map<String, Integer> url_ids = new HashMap<String, Integer>();
	/**
	 * True when a cached copy existed for the URL at the last cache lookup. On a network error, a
	 * page that has a cache keeps its content instead of showing the failure layout.
	 */
	private Map<String, Boolean> isFromDBByUrlMap = new HashMap<String, Boolean>();
	/**
	 * Last parsed batch for each page, not the full list shown. onMenuClick checks it to decide
	 * whether edit mode may start.
	 */
	private ArrayList<GroupBuyGoodsBean> goodslist = new ArrayList<GroupBuyGoodsBean>();
	private ArrayList<SellerBean> sellerlist = new ArrayList<SellerBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_myattention_layout);
		// index_slidViewPager and groupbuy_order_commit_but carry @InjectByName and are not
		// assigned anywhere else here, so this call comes before initView and setListener use
		// them. initActionBarMenu must also run before setListener, which needs mRadioGroup.
		Injection.init(this);
		initView();
		initActionBarMenu();
		setListener();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		editView = new TextView(mContext);
		editView.setText("编辑");
		editView.setPadding(0, 0, Util.toDip(15), 0);
		editView.setGravity(Gravity.CENTER);
		editView.setTextColor(Color.parseColor("#ffffff"));
		editView.setTextSize(15);
		// Menu id 105 is the id that onMenuClick and the commit button's listener both use to
		// toggle edit mode.
		actionBar.addMenu(105, editView, false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Counts are fetched on every resume. The current page's list is loaded 200 ms later
		// through a Handler on the main thread's looper.
		getCountDataFromNet();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadDataListFromDB(currentPage);
			}
		}, 200);
	}
	
	@Override
	public void onMenuClick(int menuId, View v) {
		super.onMenuClick(menuId, v);
		switch (menuId) {
		case 105:
			// Leaving edit mode always succeeds. Entering it needs a non-empty last batch on the
			// current page; otherwise the break leaves the switch early, so isEditting stays false
			// and the adapters are not told.
			if (isEditting) {
				isEditting = false;
				editView.setText("编辑");
				groupbuy_order_commit_but.setVisibility(View.GONE);
			} else {
				if (currentPage == 0) {
					if (goodslist != null && goodslist.size() > 0) {
						groupbuy_order_commit_but.setVisibility(View.VISIBLE);
					} else {
						groupbuy_order_commit_but.setVisibility(View.GONE);
						break;
					}
				} else {
					if (sellerlist != null && sellerlist.size() > 0) {
						groupbuy_order_commit_but.setVisibility(View.VISIBLE);
					} else {
						groupbuy_order_commit_but.setVisibility(View.GONE);
						break;
					}
				}
				isEditting = true;
				editView.setText("取消");
			}
			// Both pages' adapters receive the new mode, but only if they already hold items.
			if (adapter1!=null&&adapter1.getCount()>0) {
				adapter1.isEditting(isEditting);
			}
			if (adapter2!=null&&adapter2.getCount()>0) {
				adapter2.isEditting(isEditting);
			}
			break;

		default:
			break;
		}
	}
	
	private void initActionBarMenu() {
		mRadioGroup = (RadioGroup) LayoutInflater.from(mContext).inflate( R.layout.groupbuy_attention_topview, null);
    	groupbuy_attention_topview_1 = (RadioButton) mRadioGroup.findViewById(R.id.groupbuy_attention_topview_1);
    	groupbuy_attention_topview_2 = (RadioButton) mRadioGroup.findViewById(R.id.groupbuy_attention_topview_2);
    	// Checked buttons get white text and all others get defaultColor. The empty state set
    	// matches every state, so it must come last.
    	ColorStateList csl = new ColorStateList(new int[][] {{ android.R.attr.state_checked },{} }, new int[] {Color.WHITE, defaultColor });
        groupbuy_attention_topview_1.setTextColor(csl);
        groupbuy_attention_topview_2.setTextColor(csl);
        groupbuy_attention_topview_1.setBackgroundDrawable(getModuleIconSelector(true));
        groupbuy_attention_topview_2.setBackgroundDrawable(getModuleIconSelector(false));
    	// Each button is Variable.WIDTH × 0.46875 × 0.5 wide. For a width of 1080 that is 253.125,
    	// truncated to 253 px.
    	groupbuy_attention_topview_1.setLayoutParams(new RadioGroup.LayoutParams((int) ((Variable.WIDTH * 0.46875 * 0.5)),Util.toDip(30)));
    	groupbuy_attention_topview_2.setLayoutParams(new RadioGroup.LayoutParams((int) ((Variable.WIDTH * 0.46875 * 0.5)),Util.toDip(30)));
    	
    	actionBar.setTitleView(mRadioGroup);
	}
	
	/**
	 * Builds the background for one tab: the checked or selected state shows the translucent fill,
	 * and any other state shows only the border. isFlage true rounds the left corners and false
	 * rounds the right ones. StateListDrawable uses the first entry that matches, so the catch-all
	 * empty state is added last.
	 */
	public StateListDrawable getModuleIconSelector(boolean isFlage) {
		GradientDrawable pressedBG = new GradientDrawable();
		pressedBG.setCornerRadii(isFlage ? leftCorner : rightCorner);// 左右角；
		pressedBG.setShape(GradientDrawable.RECTANGLE);
		pressedBG.setStroke(Util.toDip(1), defaultColor);
		pressedBG.setColor(0x00000000);
		GradientDrawable normalBG = new GradientDrawable();
		normalBG.setCornerRadii(isFlage ? leftCorner : rightCorner);// 左右角；
		normalBG.setShape(GradientDrawable.RECTANGLE);
		normalBG.setStroke(Util.toDip(1), defaultColor);
		normalBG.setColor(defaultColor);// 内部填充颜色
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_checked }, normalBG);
		bg.addState(new int[] { android.R.attr.state_selected }, normalBG);
		bg.addState(new int[] {}, pressedBG);
		return bg;
	}
	
	/**
	 * Fetches the favourite count for each type. No error listener is passed, so on failure the
	 * labels keep their previous text.
	 */
	private void getCountDataFromNet() {
		String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=collect_type", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				if (ValidateHelper.isHogeValidData(mContext, result, false)) {
					ArrayList<CollectNumBean> list = JsonUtil.getJsonList(result, CollectNumBean.class);
					setCount2View(list);
				}
			}
		}, null);
	}

	/**
	 * An entry titled "business" labels the seller tab and one titled "good" labels the goods tab;
	 * for example, a count of 3 for "good" gives 商品(3). Other titles are ignored, and a null or
	 * empty list sets both labels to zero.
	 */
	private void setCount2View(ArrayList<CollectNumBean> list) {
		if (list!=null&&list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTitle().equals("business")) {
					groupbuy_attention_topview_2.setText("商家("+list.get(i).getCollect_num()+")");
				} else if(list.get(i).getTitle().equals("good")){
					groupbuy_attention_topview_1.setText("商品("+list.get(i).getCollect_num()+")");
				}
			}
		} else {
			groupbuy_attention_topview_1.setText("商品(0)");
			groupbuy_attention_topview_2.setText("商家(0)");
		}
	}

	private void setListener() {
		index_slidViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the radio group in step with swipes. Checking a button fires
				// onCheckedChanged, which sets the pager to this same page.
				currentPage = position;
				switch (currentPage) {
				case 0:
					groupbuy_attention_topview_1.setChecked(true);
					break;
				case 1:
					groupbuy_attention_topview_2.setChecked(true);
					break;
				default:
					break;
				}
				currListView = xlistViews.get(currentPage);
				
				// A page is loaded only on its first selection, when adapterMap has no adapter for
				// it. Later visits keep the list as it is until a refresh.
				if (adapterMap.get(currentPage)==null) {
					new Handler(){

						@Override
						public void handleMessage(Message msg) {
							loadDataListFromDB(currentPage);
						}
						
					}.sendEmptyMessageDelayed(0, 200);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tapping a tab moves the pager with animation. The page listener then updates
				// currListView and loads the page if needed.
				if (checkedId == groupbuy_attention_topview_1.getId()) {
					currentPage = 0;
				} else if (checkedId == groupbuy_attention_topview_2.getId()){
					currentPage = 1;
				}
				index_slidViewPager.setCurrentItem(currentPage, true);
			}
		});
		
		groupbuy_order_commit_but.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				// Sends the deletes first, then calls onMenuClick(105), which leaves edit mode and
				// hides the button when isEditting is set.
				deleteDate();
				onMenuClick(105, v);
			}
		});
		
	}
	
	/**
	 * Goods and sellers are handled separately. Each adapter's checked positions are collected,
	 * their ids are joined with commas, and one request deletes them all: type=0 for goods, type=1
	 * for sellers, with is_del=1. For example, ids 12, 15 and 40 give id=12,15,40.
	 */
	private void deleteDate() {
		if (adapter1!=null) {
			SparseArray<Boolean> checkmap1 = adapter1.getCheckedMap();
			// Keys of the checked map are read as positions 0 to size()-1, and each position is
			// taken as the adapter item at the same index.
			for (int i = 0, j = checkmap1.size(); i < j; i++) {
				if (checkmap1.get(i)) {
					deletegoodslist.add((GroupBuyGoodsBean) adapter1.getItem(i));
				}
			}
			if (deletegoodslist.size() > 0) {
				StringBuilder  sb = new StringBuilder();
				int count = 0;
				for (GroupBuyGoodsBean bean:deletegoodslist) {
					if (count!=0) {
						sb.append(",");
					}
					sb.append(bean.getId());
					count++;
				}
				String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=collect&id=" + sb.toString() + "&type=0&is_del=1", null);
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					
					@Override
					public void successResponse(String result) {
						if (ValidateHelper.isHogeValidData(mContext, result, false)) {
							// After a valid reply, the goods page is reloaded from its first batch
							// and the tab counts are fetched again.
							loadDataListFromDB(0);
							if (deletegoodslist!=null&&deletegoodslist.size()>0) {
								deletegoodslist.clear();
							}
							getCountDataFromNet();
						}
					}
				}, null);
			}
		}
		if (adapter2!=null) {
			SparseArray<Boolean> checkmap2 = adapter2.getCheckedMap();
			for (int i = 0, j = checkmap2.size(); i < j; i++) {
				if (checkmap2.get(i)) {
					deletesellerlist.add((SellerBean) adapter2.getItem(i));
				}
			}
			if (deletesellerlist.size() > 0) {
				StringBuilder  sb = new StringBuilder();
				int count = 0;
				for (SellerBean bean:deletesellerlist) {
					if (count!=0) {
						sb.append(",");
					}
					sb.append(bean.getId());
					count++;
				}
				String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=collect&id=" + sb.toString() + "&type=1&is_del=1", null);
				mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
					
					@Override
					public void successResponse(String result) {
						if (ValidateHelper.isHogeValidData(mContext, result, false)) {
							if (deletesellerlist!=null&&deletesellerlist.size()>0) {
								deletesellerlist.clear();
							}
							loadDataListFromDB(1);
							getCountDataFromNet();
						}
					}
				}, null);
			}
		}
	}

	private void initView() {
		
		// Inflates the same layout twice, once per page, and stores each part under its index.
		// Only page 0's list gets the refresh listener here; loadDataListFromDB sets it on
		// currListView later.
		for (int i = 0; i < 2; i++) {
			View view = LayoutInflater.from(mContext).inflate( R.layout.groupbuy_attention_listview, null);
			XListView mListView = (XListView) view.findViewById(R.id.tag_listView);
			LinearLayout mRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout mNoDataLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			LinearLayout mEmptyLayout = (LinearLayout) view.findViewById(R.id.submit_null);
			if (i == 0) {
				currListView = mListView;
				currListView.setXListViewListener(this);
			}
			xlistViews.put(i, mListView);
			requsetViews.put(i, mRequestLayout);
			noDataView.put(i, mNoDataLayout);
			emptyViews.put(i, mEmptyLayout);
			views.add(view);
		}
		
		index_slidViewPager.setAdapter(new MyPagerAdapter(views));
	}
	
	/**
	 * Loads page current, whatever page is shown. currentPage is swapped to current so that the
	 * URL and loadDataGoodsListFromNet target that page, then restored. For example, with page 0
	 * shown, loadDataListFromDB(1) builds the type=1 URL, maps it to 1 in url_ids, requests
	 * sellers, and leaves currentPage at 0.
	 */
	private void loadDataListFromDB(int current) {
		int page = currentPage;
		currentPage = current;
		currListView.setXListViewListener(this);
		String url;
		if (currentPage==0) {
			url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=0&count=10", null);
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			// A cached copy is shown only when offline. When online, the list waits for the
			// network reply, and the flag records that the failure layout can be skipped on error.
			if (bean != null) {
				isFromDBByUrlMap.put(url, true);
				if (!Util.isConnected()) {
					setData2View(url, bean.getData(), bean.getSave_time());
				}
			} else {
				isFromDBByUrlMap.put(url, false);
			}
		} else {
			url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=1&count=10", null);
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean != null) {
				isFromDBByUrlMap.put(url, true);
				if (!Util.isConnected()) {
					setData2View(url, bean.getData(), bean.getSave_time());
				}
			} else {
				isFromDBByUrlMap.put(url, false);
			}
		}
		url_ids.put(url, currentPage);
		loadDataGoodsListFromNet();
		currentPage = page;
	}
	
	/**
	 * Fills one page's list from a JSON result. The page's views and the list type that is parsed
	 * both come from url_ids. The adapter is created once per page and reused afterwards.
	 */
	private void setData2View(String url, String result, String save_time) {
		// url_ids must already hold this URL; loadDataListFromDB and loadDataGoodsListFromNet both
		// put it there before calling here.
		XListView mListView = xlistViews.get(url_ids.get(url));
		LinearLayout mRequestLayout = requsetViews.get(url_ids.get(url));
		if (url_ids.get(url) == 0) {
			try {
				goodslist = JsonUtil.getJsonList(result,	GroupBuyGoodsBean.class);
				// The page's adapter is reused on later loads and only its data is replaced, so
				// the list keeps the same adapter object.
				if (adapterMap.get(url_ids.get(url))!=null) {
					adapter1 = (GroupBuyHomeAdapter) adapterMap.get(url_ids.get(url));
					adapter1.clearData();
					adapter1.appendData(goodslist);
				} else {
					adapter1 = new GroupBuyHomeAdapter(mContext,goodslist);
					adapterMap.put(url_ids.get(url), adapter1);
				}
				mListView.setAdapter(adapter1);
				mListView.setRefreshTime(save_time);
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				
				// A batch shorter than the page size of 10 turns pull-to-load off. For example, 7
				// items disable it and 10 keep it on; a null list also keeps it on.
				if (goodslist != null && goodslist.size() <10) {
					mListView.setPullLoadEnable(false);
				}else {
					mListView.setPullLoadEnable(true);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				sellerlist = JsonUtil.getJsonList(result, SellerBean.class);
				if (adapterMap.get(url_ids.get(url))!=null) {
					adapter2 = (GroupBuyModuleListAdapter) adapterMap.get(url_ids.get(url));
					adapter2.clearData();
					adapter2.appendData(sellerlist);
				} else {
					adapter2 = new GroupBuyModuleListAdapter(mContext, sellerlist);
					adapterMap.put(url_ids.get(url), adapter2);
				}
				mListView.setAdapter(adapter2);
				mListView.setRefreshTime(save_time);
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				
				if (sellerlist != null && sellerlist.size() <10) {
					mListView.setPullLoadEnable(false);
				}else {
					mListView.setPullLoadEnable(true);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void left2Right() {

	}
	
	/**
	 * Requests the first batch for currentPage. The target page's views are looked up now and
	 * captured, so the reply lands on that page even if the user switches pages meanwhile.
	 */
	private void loadDataGoodsListFromNet() {
		String url;
		if (currentPage==0) {
			url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=0&count=10", null);
		} else {
			url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=1&count=10", null);
		}
		url_ids.put(url, currentPage);
		final LinearLayout requestLayout = requsetViews.get(url_ids.get(url));
		final LinearLayout noDataLayout = noDataView.get(url_ids.get(url));
		final XListView listview = xlistViews.get(url_ids.get(url));
		final LinearLayout emptyLayout = emptyViews.get(url_ids.get(url));
		final String finalUrl = url;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String result) {
				listview.stopRefresh();
				listview.stopLoadMore();
				requestLayout.setVisibility(View.GONE);
				// An invalid reply shows the empty layout and clears the page's last batch, but
				// the adapter keeps its rows.
				if(!ValidateHelper.isHogeValidData(mContext, result, false)){
					emptyLayout.setVisibility(View.VISIBLE);
					if (url_ids.get(finalUrl) == 0) {
						goodslist.clear();
					} else {
						sellerlist.clear();
					}
				} else {
					emptyLayout.setVisibility(View.GONE);
					// A valid reply is cached under the same URL that loadDataListFromDB looks up,
					// and the current time in milliseconds becomes the list's refresh time.
					Util.save(fdb, DBListBean.class, result, finalUrl);
					setData2View(finalUrl, result, System.currentTimeMillis() + "");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String result) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				// With no cached copy, the failure layout is shown. Tapping it brings back the
				// loading layout and retries for whatever page currentPage holds at that moment.
				if (!isFromDBByUrlMap.get(finalUrl)) {
					requestLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					noDataLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							loadDataGoodsListFromNet();
						}
					});
				}
			}
		});
	}
	/**
	 * 商品
	 */
	private void loadGoodsMoreFromNet() {
		// Asks for the next 10 goods, starting at the number already shown; for example, 20 rows
		// give offset=20. adapter1 must exist, which holds once page 0 has been filled. An empty
		// or unparsable reply only stops the footer.
		int offset = adapter1.getCount();
		final String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=0&count=10&offset="+offset, null);
		url_ids.put(url, currentPage);
		final XListView mListView = xlistViews.get(url_ids.get(url));
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				mListView.stopLoadMore();
				if (!TextUtils.isEmpty(result)) {
					try {
						goodslist = JsonUtil.getJsonList(result,GroupBuyGoodsBean.class);
						GroupBuyHomeAdapter adapter = (GroupBuyHomeAdapter) adapterMap.get(url_ids.get(url));
						adapter.appendData(goodslist);
						if (goodslist != null && goodslist.size() < 10) {
							mListView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String result) {
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.error_connection));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});									
	}
	/**
	 * 商家
	 */
	private void loadSellerMoreFromNet() {
		// Works like loadGoodsMoreFromNet but for sellers, using adapter2's count as the offset
		// and the type=1 URL. The adapter is found through url_ids under currentPage, so
		// currentPage must be 1 when this runs.
		int offset = adapter2.getCount();
		final String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apigroupbuy&c=collect&a=show&type=1&count=10&offset="+offset, null);
		url_ids.put(url, currentPage);
		final XListView mListView = xlistViews.get(url_ids.get(url));
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				mListView.stopLoadMore();
				if (!TextUtils.isEmpty(result)) {
					try {
						
						sellerlist = JsonUtil.getJsonList(result,SellerBean.class);
						GroupBuyModuleListAdapter adapter = (GroupBuyModuleListAdapter) adapterMap.get(url_ids.get(url));
						adapter.appendData(sellerlist);
						if (sellerlist != null && sellerlist.size() < 10) {
							mListView.setPullLoadEnable(false);
						}
					} catch (Exception e) {
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String result) {
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.error_connection));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});									
	}
	
	@Override
	public void onRefresh(){
		 loadDataGoodsListFromNet();
	}
		
	@Override
	public void onLoadMore() {
		if (currentPage==0) {
			loadGoodsMoreFromNet();
		} else {
			loadSellerMoreFromNet();
		}
	}

}
