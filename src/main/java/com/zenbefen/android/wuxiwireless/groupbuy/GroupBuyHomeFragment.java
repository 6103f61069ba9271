/*
 * Builds the group-buy home screen: a pull-to-refresh list whose header holds a slide carousel and
 * a category grid, followed by goods rows. The content view is built once, and building it starts
 * a chain of loads. Cached slides are read first, then slides are requested from the network. On
 * either outcome, the homepage data is loaded 200 ms later, first from the local cache and then
 * from the network. Each homepage result goes through setDataToView, which parses it, fills the
 * grid and installs a new list adapter. Pulling to refresh requests the homepage again, and
 * loading more appends recommended goods using the adapter's count as the offset.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyHomeBean;
import com.zenbefen.android.library.basewx.bean.GroupBuySlideBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.library.basewx.slide.SlideImageViewItem;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

/**
 * App 首页
 */
@SuppressLint("InflateParams")
public class GroupBuyHomeFragment extends BaseFragment {

	private SlideImageView slideImageView;
	private LinearLayout slide_layout,grid_layout;
	private ArrayList<GroupBuySlideBean> header_items = null;
	/**
	 * This list is reused across slide rebuilds and cleared before it is filled again.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	
	/**
	 * It is used right after Injection.init in getContentView and is not assigned anywhere else in
	 * this class.
	 */
	@InjectByName
	private XListView mlistView;
	/**
	 * This stays null until homepage data is first bound. The network error path checks it to
	 * decide whether to show the failure layout, and getMoreGoodsData reads its count.
	 */
	private GroupBuyHomeAdapter adapter;

	private GroupBuyHomeBean homeBean ;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The view is built only once. Later calls reuse it, detaching it from any previous parent
		// because a view may have only one parent.
		if (mContentView == null){
			mContentView = (RelativeLayout)inflater.inflate(R.layout.groupbuy_home_layout, null);
			Injection.init(this, mContentView);
			initBaseViews();
			initListView();
			getSlideDataFromDB();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null){
			parent.removeView(mContentView);
		}

		return mContentView;
	}
	
	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		View view = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_home_actionbar_title, null);
		RelativeLayout groupbuy_home_search = (RelativeLayout) view.findViewById(R.id.groupbuy_home_search);
		// An alpha of 25 out of 255 makes the search box background about 10% opaque.
		groupbuy_home_search.getBackground().setAlpha(25);
		actionBar.setTitleView(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupBuyApi.goSearchDetail(mContext);
			}
		});
	}

	private void initListView() {
		// The carousel spans the full width at 0.375 of it in height; for example, a width of 1080
		// gives 405.
		slideImageView = new SlideImageView(mContext, Variable.WIDTH, (int) (Variable.WIDTH * 0.375)).setShowTitle(true).setPageIndicator(0, "#ffffff", "#009AC9");

		initHeader();

		// A refresh requests only the homepage list again, not the slides.
		mlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadDataListFromNet();
			}

			@Override
			public void onLoadMore() {
				getMoreGoodsData();
			}
		});
	}

	private void initHeader() {

		View headerView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_home_header_layout, null);
		
		slide_layout = (LinearLayout) headerView.findViewById(R.id.groupbuy_home_slide_layout);
		grid_layout = (LinearLayout) headerView.findViewById(R.id.groupbuy_home_gridView_layout);

		// The header is added here, before setDataToView sets any adapter.
		mlistView.addHeaderView(headerView);
	}

	/**
	 *
	 * 初始化顶部分类Grid数据
	 */
	private void setData2view(){

		if (homeBean != null) {

			creatGridData(homeBean.getGroupbuy_category_show());

		} else {

			showLoadingFailureContainer(false, mContentView);
		}
	}

	/**
	 * Null or empty input hides the slide area. Otherwise the carousel is rebuilt with new titles
	 * and image count, and it is added back to the layout.
	 */
	private void creatSlideData(final ArrayList<GroupBuySlideBean> slideImgs) {
		if (slideImgs != null && slideImgs.size() > 0) {
			slide_layout.setVisibility(View.VISIBLE);
			slide_layout.removeAllViews();
			titles.clear();
			for (GroupBuySlideBean bean : slideImgs) {
				titles.add(bean.getTitle());
			}
			slideImageView.setTitles(titles).setImages(slideImgs != null ? slideImgs.size() : 0, new SlideImageView.LoadImageCallback() {
				@Override
				public void loadImage(int pos, SlideImageViewItem slideItem) {
					initImageView(slideImgs, pos, slideItem);
				}
			}).show();
			slide_layout.addView(slideImageView);
		} else {
			slide_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each carousel page loads its image at full width by 0.375 of it, with a default placeholder.
	 * A tap routes through WUtil.goWhich using that slide's id, title, module id and outlink.
	 */
	private void initImageView(final ArrayList<GroupBuySlideBean> slideImgs, final int pos, SlideImageViewItem slideItem) {
		ImageView imageView = slideItem.getImageView();

		IndexPicBean imgBean = slideImgs.get(pos).getIndexpic();
		if (imgBean != null && imgBean.getUrl() != null) {
			ImageLoaderUtil.loadingImg(mContext, imgBean.getUrl(), imageView, ImageLoaderUtil.def_330x210, Variable.WIDTH, (int) (Variable.WIDTH * 0.375));
		}

		imageView.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				if (slideImgs.get(pos) != null) {

					WUtil.goWhich(mContext, slideImgs.get(pos).getId(), slideImgs.get(pos).getTitle(), slideImgs.get(pos).getModule_id(), slideImgs.get(pos).getOutlink());
				}
			}
		});
	}

	/**
	 * Each call inflates a new grid with a new adapter and replaces the old one; an empty or null
	 * list hides the grid area.
	 */
	private void creatGridData(ArrayList<GroupBuyHomeBean.HomeCategoryBean> categoryList) {
		if (categoryList != null && categoryList.size() > 0) {
			
			grid_layout.setVisibility(View.VISIBLE);
			grid_layout.removeAllViews();
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_home_header_grid, null);
			NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.groupbuy_home_gridView);

			if (categoryList != null && categoryList.size() > 0) {
				
				grid_layout.removeAllViews();
				
				GroupBuyHomeGridAdapter adapter = new GroupBuyHomeGridAdapter(mContext, categoryList);
				gridView.setAdapter(adapter);
				
				grid_layout.addView(view);
			}
		} else {
			grid_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 首页轮播图
	 */
	private void getSlideDataFromDB() {
		// Cached slides are stored under the same URL key that getSlideData saves to, and they are
		// drawn only if the network request fails.
		final String url = Util.getUrl("groupbuy_index_show.php", null);
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null && !TextUtils.isEmpty(bean.getData())) {
			header_items = JsonUtil.getJsonList(bean.getData(), GroupBuySlideBean.class);
		}
		// The network request always follows the cache read.
		getSlideData();
	}

	private void getSlideData() {
		final String url = Util.getUrl("groupbuy_index_show.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A valid, non-empty response is cached under the URL, then parsed and drawn.
				if (ValidateHelper.isHogeValidData(mActivity, response, false)) {
					if (!TextUtils.isEmpty(response)) {
						Util.save(fdb, DBDetailBean.class, response, url);
						header_items = JsonUtil.getJsonList(response, GroupBuySlideBean.class);
						creatSlideData(header_items);
					}
				}
				// The homepage list loads 200 ms after any slide response, whether or not that
				// response was valid.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadDataListFromDB();
					}
				}, 200);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadDataListFromDB();
					}
				}, 200);
				// On failure, cached slides are drawn if there are any. Otherwise a tap on the
				// failure layout retries only the slide request.
				if (header_items != null) {
					creatSlideData(header_items);
				} else {
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getSlideData();
						}
					});
				}
			}
		});
	}

	/**
	 * 猜你喜欢
	 * */
	private void setDataToView(String data, String save_time) {
		try {
			homeBean = JsonUtil.getJsonBean(data, GroupBuyHomeBean.class);
			// Unparseable data, or data without a goods list, leaves the current views as they
			// are.
			if (homeBean == null || homeBean.getGroupbuy_goods_show()==null) {
				return;
			}
			setData2view();
			
			ArrayList<GroupBuyGoodsBean> goodsList = homeBean.getGroupbuy_goods_show();

			// A new adapter replaces the previous one each time, so appended pages and checked
			// flags are dropped and the list returns to its first page.
			adapter = new GroupBuyHomeAdapter(mContext, goodsList);
			mlistView.setAdapter(adapter); 
			mlistView.setRefreshTime(save_time);
			mlistView.stopRefresh();
			mRequestLayout.setVisibility(View.GONE);

			// Load-more turns on only with five or more goods; for example, 4 items leave it off
			// and 5 turn it on.
			if (goodsList != null && goodsList.size() >= 5) {
				mlistView.setPullLoadEnable(true);
			} else {
				mlistView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description：从本地缓存获取数据
	 */
	public void loadDataListFromDB() {
		// Cached data is shown at once, and the network request then always runs to refresh it.
		final String url = Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=goods&a=homepage", null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			try {
				// The progress offset is 60 times Variable.DESITY; for example, it is 180 when
				// that value is 3.
				mlistView.showRefreshProgress((int) (60 * Variable.DESITY));
				setDataToView(bean.getData(), bean.getSave_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadDataListFromNet();
	}

	/**
	 * @Description：从网络请求最新数据并且更新数据库
	 */

	public void loadDataListFromNet() {
		final String url = Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=goods&a=homepage", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Loading indicators and layouts are cleared before validation, so an invalid
				// response still ends the loading state.
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				if (ValidateHelper.isHogeValidData(mContext, response, false)) {
					Util.save(fdb, DBListBean.class, response, url);
					// The refresh time shown is the current time in epoch milliseconds as a
					// string.
					setDataToView(response, System.currentTimeMillis() + "");

				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				mlistView.stopRefresh();
				mlistView.stopLoadMore();
				// The failure layout appears only if no adapter has been set yet; otherwise the
				// previously shown goods stay.
				if (adapter == null) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * @Description: 更多猜你喜欢数据
	 */

	private void getMoreGoodsData() {

		// The offset counts every row held, including appended pages; for example, 10 initial and
		// 10 appended rows give offset=20. Load-more is turned on only in setDataToView, after the
		// adapter exists.
		final String url = Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=goods&a=recommend&offset=" + adapter.getCount(), null);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				// A non-empty page is appended to the current list. An empty or invalid page turns
				// load-more off.
				if (ValidateHelper.isHogeValidData(mActivity, response)) {
					ArrayList<GroupBuyGoodsBean> goodsMoreList = JsonUtil.getJsonList(response, GroupBuyGoodsBean.class);
					if (goodsMoreList != null && goodsMoreList.size() > 0) {
						adapter.appendData(goodsMoreList);
					} else {
						mlistView.setPullLoadEnable(false);
					}
				} else {
					mlistView.setPullLoadEnable(false);
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				// Errors leave load-more enabled, so the user can pull up again to retry.
				ValidateHelper.showFailureError(mActivity, error);
			}
		});
	}

}
