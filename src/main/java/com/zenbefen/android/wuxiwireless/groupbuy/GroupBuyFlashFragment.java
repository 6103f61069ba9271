/*
 * Shows a pull-to-refresh list of group-buy sellers that can be filtered by a two-level category,
 * an area and a sort order, each picked from a drop-down panel. The filter options go into
 * typeBean, first from a database entry cached under the options URL and then from the server.
 * Each filter click rewrites typeId, areaId or orderby and calls loadListData, which builds the
 * query from those fields, the keyword and the shared coordinates. loadListData shows a cached
 * first page for the same URL while the request runs, then replaces it with the server's answer
 * and caches that answer. The three filter buttons share one overlay and the isSelectAll,
 * isSelectCity and isSelectOrder flags, and SortParentAdapter.getView refills the child category
 * list and records the highlighted parent in selectParPos.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyCategoryBean;
import com.zenbefen.android.library.basewx.bean.SellerBean;
import com.zenbefen.android.library.basewx.bean.SellerTypeBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * Group-buy seller list with category, area and sort filters.
 *
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class GroupBuyFlashFragment extends BaseFragment {

	// Menu id for the search icon that initActionBar adds and onMenuClick matches.
	private final int GROUPBUY_SEARCH = 5;
	// Holds only the last page parsed from the cache or the server; the rows on screen live in
	// moduleAdapter, which receives each page through appendData.
	private ArrayList<SellerBean> flashList = new ArrayList<SellerBean>();

	// These fields are bound by Injection.init(this, mContentView) in getContentView, and every
	// listener and adapter below relies on that call having run.
	@InjectByName
	private XListView flash_listView;
	@InjectByName
	private RelativeLayout flash_select_city, flash_select_type,flash_select_sort;
	@InjectByName
	private TextView flash_select_city_text, flash_select_type_text, flash_select_sort_text;
	@InjectByName
	private ImageView flash_select_city_img, flash_select_type_img, flash_select_sort_img;
	// groupbuy_sort_list_layout is the overlay that holds the three drop-down lists; showStatu
	// opens it, hideStatu closes it, and a tap on it closes every panel.
	@InjectByName
	private LinearLayout request_layout, groupbuy_sort_list,groupbuy_sort_list_layout,loading_failure_layout;
	@InjectByName
	private ListView groupbuy_sort_parent_list, groupbuy_sort_child_list,groupbuy_city_list,groupbuy_sort_order_list;
	@InjectByName
	private ImageView null_img_1;

	// Each panel adapter is created the first time its panel opens with data and is reused
	// afterwards.
	private SortParentAdapter parentAdapter;
	private SortChildAdapter childAdapter;
	private OrderAdapter orderAdapter;
	private CityAdapter cityAdapter;
	private GroupBuyModuleListAdapter moduleAdapter;//listview adapter

	// Filter options: categories with sub-categories, areas and sort orders. It stays null until
	// the cache or the server supplies it, and until then a filter button only changes its
	// highlight and the overlay.
	private SellerTypeBean typeBean;

	// Mode from the constructor, kept across re-creation: 1 starts on the category named by the
	// "id" and "title" arguments, and 2 hides the action bar.
	private int index = 0;
	// Becomes true once the first server response has been handled, after which onStart no longer
	// reloads the list.
	private boolean dataIsInView =false;
	// Tracks which drop-down is open; a second click on the same button sees its flag set and
	// closes the panel through resetStatu.
	private boolean isSelectAll = false;
	private boolean isSelectCity = false;
	private boolean isSelectOrder = false;

	// Maps a parent category position to the child position chosen under it. It is filled with 0
	// for every parent when categories arrive, and SortParentAdapter.getView reads it to restore
	// the child highlight.
	private SparseArray<Integer> childmap = new SparseArray<Integer>();

	private int btnColor = Color.parseColor("#23AEE6");

	// Sent as the title query parameter; it is empty until startSearch sets it.
	private String keyword = "";
	// Remembered positions, so a reopened panel highlights the last choice.
	private int order_cur_position = 0;
	private int city_cur_position = 0;
	private int type_cur_position = 0;

	// Values for the fid, aID and orderby query parameters; these defaults are sent until the user
	// picks a filter.
	private String typeId = "0";
	private String areaId = "0";
	private String orderby = "order_id";

    // Parent category last drawn as selected by SortParentAdapter.getView; -1 until any parent row
    // has been drawn highlighted.
    private int selectParPos = -1;

	// The mode is written to the saved state, so it survives when the system re-creates the
	// fragment through the no-argument constructor.
	public GroupBuyFlashFragment(int index) {
		this.index = index;
	}

	public GroupBuyFlashFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the mode that the constructor set, because a re-created instance starts with
		// index 0.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index", index);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The view is inflated and injected only once; later calls reuse it, so the filter labels
		// and list rows survive when the view is re-created.
		if (mContentView == null) {
			mContentView = (RelativeLayout) inflater.inflate(R.layout.groupbuy_flash_layout, null);
			Injection.init(this, mContentView);
		}
		// The reused view may still be attached to its old container, and a view that already has
		// a parent cannot be added to a new one.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		initBaseViews();

		initView();

		initLocation();

		setListens();

		// Category data is read 200 ms later on the main thread, after the views and listeners are
		// in place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getCategoryDataFromDB();
			}
		}, 200);

		return mContentView;
	}

	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list loads on every start until a server response has been handled once; after that,
		// returning to the fragment keeps the rows already shown.
		if (!dataIsInView) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadListData(false);
				}
			}, 200);
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		// In mode 1 the initial category comes from the "id" argument, so getArguments() must be
		// non-null here. setSortParentName sets the button label later, once the categories
		// arrive.
		if (index == 1) {
			typeId = getArguments().getString("id");
		} else {
			flash_select_type_text.setText("\u5168\u90e8\u5206\u7c7b");
		}
		if (index == 2) {
			actionBar.setVisibility(View.GONE);
		}
		actionBar.setTitle("\u5546\u5bb6");
		ImageView searchIV = new ImageView(mContext);
		searchIV.setPadding(Util.toDip(8), Util.toDip(8), Util.toDip(15), Util.toDip(8));
		searchIV.setImageResource(R.drawable.groupbuy_flash_search_2x);
		actionBar.addMenu(GROUPBUY_SEARCH, searchIV, false);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case GROUPBUY_SEARCH:
			GroupBuyApi.goSearchDetail(mContext);
			break;
		default:
			break;
		}
	}
	
	// The coordinates go into the shared Variable.LAT and Variable.LNG that loadListData puts into
	// the query, so a load that runs before a fix arrives sends whatever those fields hold.
	private void initLocation() {
		LocationUtil.getLocation(mContext,true,new CurrentLocationListener() {
			@Override
			public void onGetAccurateLocation(List<String> addresses, String mCurAddress) {
				super.onGetAccurateLocation(addresses, mCurAddress);
			}
			@Override
			public void onReceiveLocationSuccess(String lat, String lng) {
				super.onReceiveLocationSuccess(lat, lng);
				Variable.LAT = lat;
				Variable.LNG = lng;
			}
			@Override
			public void onReceiveLocationFail() {
				super.onReceiveLocationFail();
			}
		});
	}
	
	// Only stores the keyword; it takes effect at the next loadListData call.
	public void startSearch(String keyword){
		this.keyword =keyword;
	}

	private void initView() {
		if (moduleAdapter == null) {
			moduleAdapter = new GroupBuyModuleListAdapter(mContext);
		}
		flash_listView.setAdapter(moduleAdapter);
		// Pull-up paging stays off until a page of at least 10 sellers arrives.
		flash_listView.setPullLoadEnable(false);
	}

	private void setListens() {
		// A pull-down reloads from offset 0, and a pull-up appends from the current row count.
		flash_listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadListData(false);
			}

			@Override
			public void onLoadMore() {
				loadListData(true);
			}
		});
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadListData(false);
			}
		});
        // A tap on the overlay outside the lists closes whichever panel is open and clears all
        // three flags.
        groupbuy_sort_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStatu(flash_select_city_text, flash_select_city_img);
                hideStatu(flash_select_sort_text, flash_select_sort_img);
                hideStatu(flash_select_type_text, flash_select_type_img);
                isSelectAll = false;
                isSelectCity = false;
                isSelectOrder = false;
            }
        });
		flash_select_type.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// A second click on the open button closes its panel.
				if (isSelectAll) {
					resetStatu();
				} else {
					// 1. Update the filter button states
					hideStatu(flash_select_city_text, flash_select_city_img);
					hideStatu(flash_select_sort_text, flash_select_sort_img);
					showStatu(flash_select_type_text, flash_select_type_img);
					isSelectAll = true;
					isSelectCity = false;
					isSelectOrder = false;
					// Without loaded categories only the highlight and the overlay change, and the
					// three lists keep whatever visibility they had before.
					if (typeBean != null && typeBean.getCategory() != null && typeBean.getCategory().size() > 0) {
						// 2. Update the list visibility
						groupbuy_sort_list.setVisibility(View.VISIBLE);
						groupbuy_sort_order_list.setVisibility(View.GONE);
						groupbuy_city_list.setVisibility(View.GONE);
						// 3. Update the first-level category data
						if (parentAdapter == null) {
							// The adapter keeps the list object it was given. Selecting
							// type_cur_position afterwards makes getView refill the child list for
							// that parent.
							parentAdapter = new SortParentAdapter((ArrayList<GroupBuyCategoryBean>) typeBean.getCategory());
							groupbuy_sort_parent_list.setAdapter(parentAdapter);
						} else {
							parentAdapter.update(typeBean.getCategory());
						}

						// 4. Set the current selection
						parentAdapter.setSelectedItem(type_cur_position);
					}
				}
			}
		});

		flash_select_city.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				if (isSelectCity) {
					resetStatu();
				} else {
					// 1. Update the filter button states
					hideStatu(flash_select_sort_text, flash_select_sort_img);
					hideStatu(flash_select_type_text, flash_select_type_img);
					showStatu(flash_select_city_text, flash_select_city_img);
					isSelectAll = false;
					isSelectCity = true;
					isSelectOrder = false;
					// As with categories, the area list opens only when areas are loaded, and
					// otherwise only the highlight changes.
					if (typeBean != null && typeBean.getArea() != null && typeBean.getArea().size() > 0) {
						// 2. Update the list visibility
						groupbuy_sort_list.setVisibility(View.GONE);
						groupbuy_sort_order_list.setVisibility(View.GONE);
						groupbuy_city_list.setVisibility(View.VISIBLE);
						// 3. Update the area data
						if (cityAdapter == null) {
							cityAdapter = new CityAdapter(typeBean.getArea());
							groupbuy_city_list.setAdapter(cityAdapter);
						} else {
							cityAdapter.updateCityList(typeBean.getArea());
						}

						// 4. Set the current selection
						cityAdapter.setSelectedItem(city_cur_position);
					}
				}
			}
		});
		flash_select_sort.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				if (isSelectOrder) {
					resetStatu();
				} else {
					// 1. Update the filter button states
					hideStatu(flash_select_type_text, flash_select_type_img);
					hideStatu(flash_select_city_text, flash_select_city_img);
					showStatu(flash_select_sort_text, flash_select_sort_img);
					isSelectAll = false;
					isSelectCity = false;
					isSelectOrder = true;
					// The sort panel follows the same pattern, backed by typeBean.getOrderby().
					if (typeBean != null && typeBean.getOrderby() != null && typeBean.getOrderby().size() > 0) {
						// 2. Update the list visibility
						groupbuy_sort_list.setVisibility(View.GONE);
						groupbuy_city_list.setVisibility(View.GONE);
						groupbuy_sort_order_list.setVisibility(View.VISIBLE);
						// 3. Update the sort order data
						if (orderAdapter == null) {
							orderAdapter = new OrderAdapter(typeBean.getOrderby());
							groupbuy_sort_order_list.setAdapter(orderAdapter);
						} else {
							orderAdapter.updateOrderList(typeBean.getOrderby());
						}
						// 4. Set the current selection
						orderAdapter.setSelectedItem(order_cur_position);
					}
				}

			}
		});
		// First-level category list click
		groupbuy_sort_parent_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parentAdapter != null) {
					// 1. Update the selection
					parentAdapter.setSelectedItem(position);
					type_cur_position = position;
					// 2. Get the selected item
					GroupBuyCategoryBean bean = (GroupBuyCategoryBean) parentAdapter.getItem(position);
					// Only a parent without sub-categories becomes the filter and closes the
					// panel. A parent with children stays open and waits for a child click.
					if (bean.getSon() == null || bean.getSon().size() == 0) {
						typeId = bean.getId();
						// Update the title
						flash_select_type_text.setText(bean.getTitle());
						// Reset the filter button state
						hideStatu(flash_select_type_text, flash_select_type_img);
						isSelectAll = false;
						type_cur_position = position;
						loadListData(false);
					}
				}
			}
		});
		// Second-level category list click
		groupbuy_sort_child_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (childAdapter != null) {
					// 1. Update the selection
					childAdapter.setSelectedItem(position);
					// 2. Get the selected item
					GroupBuyCategoryBean bean = (GroupBuyCategoryBean) childAdapter.getItem(position);
					// The child's id becomes the filter before any check, so it stays changed even
					// if the early return below is taken.
					typeId = bean.getId();
					
                    // When the child's title equals the fixed literal compared here, the button
                    // shows the parent's title instead. With no parent highlighted yet
                    // (selectParPos -1) the click stops here and the panel stays open.
                    if (bean.getTitle().equals("\u5168\u90e8")) {
                        if (selectParPos == -1) {
                            return;
                        }
                        flash_select_type_text.setText(typeBean.getCategory().get(selectParPos).getTitle());
                    } else {
                        flash_select_type_text.setText(bean.getTitle());
                    }
                    
					// Reset the filter button state
					hideStatu(flash_select_type_text, flash_select_type_img);

					// 3. Remember the selection
					setSelectStatu(position);

					isSelectAll = false;
					loadListData(false);
				}

			}
		});

		// Area list click
		groupbuy_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (cityAdapter != null) {
					// 1. Update the selection
					cityAdapter.setSelectedItem(position);
					city_cur_position = position;
					// 2. Get the selected item
					SellerTypeBean.AreaBean bean = (SellerTypeBean.AreaBean) cityAdapter.getItem(position);
					// A null item leaves areaId and the label unchanged, but the panel still
					// closes and the list still reloads.
					if (bean != null) {
						areaId = bean.getId();
						flash_select_city_text.setText(bean.getArea());
					}
					// Reset the filter button state
					hideStatu(flash_select_city_text, flash_select_city_img);
					isSelectCity = false;
					loadListData(false);
				}
			}
		});
		
		// Sort order list click
		groupbuy_sort_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (orderAdapter != null) {
					// 1. Update the selection
					orderAdapter.setSelectedItem(position);
					order_cur_position = position;
					// 2. Get the selected item
					SellerTypeBean.OrderbyBean bean = (SellerTypeBean.OrderbyBean) orderAdapter.getItem(position);
					// orderby takes the option's value, not its title, and the title goes only to
					// the button label.
					if (bean != null) {
						orderby = bean.getValue();
						flash_select_sort_text.setText(bean.getTitle());
					}
					// Reset the filter button state
					hideStatu(flash_select_sort_text, flash_select_sort_img);
					isSelectOrder = false;
					loadListData(false);
				}
			}
		});
	}

	// Closes the overlay and un-highlights all three buttons; used when a button is clicked while
	// its own panel is open.
	private void resetStatu() {
		hideStatu(flash_select_city_text, flash_select_city_img);
		hideStatu(flash_select_sort_text, flash_select_sort_img);
		hideStatu(flash_select_type_text, flash_select_type_img);
		isSelectAll = false;
		isSelectCity = false;
		isSelectOrder = false;
	}

	// Highlights the button with btnColor and an up arrow, and opens the shared overlay if it is
	// hidden.
	private void showStatu(TextView text, ImageView icon) {
		text.setTextColor(btnColor);
		icon.setImageResource(R.drawable.groupbuy_flash_arrow_up);
        if (groupbuy_sort_list_layout.getVisibility() == View.GONE) {
            groupbuy_sort_list_layout.setVisibility(View.VISIBLE);
        }
	}

	// Restores the plain colour and down arrow and also closes the shared overlay, so hiding any
	// one button hides every panel.
	private void hideStatu(TextView text, ImageView icon) {
		text.setTextColor(Color.parseColor("#1b1b1b"));
		icon.setImageResource(R.drawable.groupbuy_flash_arrow);
        if (groupbuy_sort_list_layout.getVisibility() == View.VISIBLE) {
            groupbuy_sort_list_layout.setVisibility(View.GONE);
        }
	}

	// Keys in childmap are the positions 0..n-1 put in order, so keyAt(i) equals i. Example: with
	// {0:0, 1:2, 2:0}, selectParPos 2 and value 3, the result is {0:0, 1:0, 2:3}.
	private void setSelectStatu(int value) {
		for (int i = 0; i < childmap.size(); i++) {
			int key = childmap.keyAt(i);
			if (key == selectParPos) {
				childmap.put(selectParPos, value);
			} else {
				childmap.put(i, 0);
			}
		}
	}

	// Reads the options cached under the same URL that getCategoryData saves to, so the panels can
	// open before the network answers. It then always asks the server as well.
	private void getCategoryDataFromDB(){
		String url = Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=business&a=search_type", null);
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if(bean!=null&&!TextUtils.isEmpty(bean.getData())){
			typeBean = JsonUtil.getJsonBean(bean.getData(), SellerTypeBean.class);
		}
		getCategoryData();
	}
	/***
	 * Loads the category, area and sort options from the server.
	 */
	private void getCategoryData() {
		final String url = Util.getUrlForShake("http://api.example/index.php?m=Apigroupbuy&c=business&a=search_type",null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String string) {
				// An empty response keeps whatever typeBean the cache gave.
				if (!Util.isEmpty(string)) {
					Util.save(fdb, DBDetailBean.class, string, url);
					typeBean = JsonUtil.getJsonBean(string, SellerTypeBean.class);
					// Resets every parent's remembered child to the first one. In mode 1,
					// setSortParentName then writes the child that matches the starting id.
					if (typeBean != null && typeBean.getCategory() != null && typeBean.getCategory().size() > 0) {
						for (int i = 0; i < typeBean.getCategory().size(); i++) {
							childmap.put(i, 0);
						}
					}
					if (index == 1) {
						setSortParentName();
					}
				}
			}
		}, null);
	}

	/**
	 * Sets the category filter title and selection from the category id passed in the arguments.
	 */
	private void setSortParentName() {
		// Searches the parents, then each parent's children, for typeId, and the loop does not
		// break, so the last match wins. Example: typeId matching child 1 of parent 3 gives
		// type_cur_position 3 and childmap entry 3 set to 1, and the label is the "title"
		// argument, or the parent's title when that argument equals the fixed literal.
		if (!Util.isEmpty(typeId) && typeBean != null && typeBean.getCategory() != null
				&& typeBean.getCategory().size() > 0) {
			for (int i = 0; i < typeBean.getCategory().size(); i++) {
				if (typeBean.getCategory().get(i).getId().equals(typeId)) {
					type_cur_position = i;
					flash_select_type_text.setText(getArguments().getString("title"));
				} else {
					ArrayList<GroupBuyCategoryBean> sonlist = (ArrayList<GroupBuyCategoryBean>) typeBean.getCategory()
							.get(i).getSon();
					if (sonlist != null && sonlist.size() > 0) {
						for (int j = 0; j < sonlist.size(); j++) {
							if (sonlist.get(j).getId().equals(typeId)) {
								type_cur_position = i;
								childmap.put(i, j);
								if (getArguments().getString("title").equals("\u5168\u90e8")) {
									flash_select_type_text.setText(typeBean.getCategory().get(i).getTitle());
								} else {
									flash_select_type_text.setText(getArguments().getString("title"));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the seller list.
	 */
	public void loadListData(final boolean isLoadMore) {
		// Offline only shows a toast; the method goes on, so the cached page and the error
		// callback still run.
		if (!Util.isConnected())
			showToast(R.string.no_connection);
		if(!isLoadMore){
			// A fresh load shows the refresh spinner, sized 60 times Variable.DESITY; a load-more
			// does not.
			flash_listView.showRefreshProgress((int)(60*Variable.DESITY));
		}
		// Load-more starts after the rows already shown, for example offset 20 when 20 sellers are
		// listed.
		int offset = 0;
		if (isLoadMore) {
			offset = moduleAdapter.getCount();
		}
		// The full URL is also the cache key, so each mix of filters, keyword, coordinates and
		// offset has its own cached page.
		final String url = Util.getUrlForShake(
				"http://api.example/index.php?m=Apigroupbuy&c=business&a=show&fid=" + typeId + "&aID=" + areaId + "&orderby=" + orderby  + "&title=" + keyword + 
				"&longitude="+Variable.LNG+"&latitude="+Variable.LAT + "&offset=" + offset, null);
		// The cached page is shown only for a fresh load into an empty list, so it never
		// overwrites rows that are already visible.
		if (!isLoadMore&&moduleAdapter.getCount()==0) {
			DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (dbListBean != null) {
				flashList = JsonUtil.getJsonList(dbListBean.getData(), SellerBean.class);
				if (flashList != null&&flashList.size()>0) {
					moduleAdapter.clearData();
					moduleAdapter.appendData(flashList);
				}
				flash_listView.setRefreshTime(dbListBean.getSave_time());
			}
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String string) {
				flash_listView.stopRefresh();
				flash_listView.stopLoadMore();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				try {
					// For a refresh, invalid data empties the list, shows the empty image and
					// disables paging. For a load-more, the rows stay and a toast is shown.
					if (!ValidateHelper.isHogeValidData(mActivity, string, false)) {
						if (!isLoadMore) {
							moduleAdapter.clearData();
							null_img_1.setVisibility(View.VISIBLE);
							flash_listView.setPullLoadEnable(false);
						}
						if (isLoadMore) {
							null_img_1.setVisibility(View.GONE);
							CustomToast.showToast(mContext, "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 0);
						}
						return;
					}
					// Only the first page is cached, matching the lookup above, which runs only
					// for loads that are not load-more.
					if (!isLoadMore) {
						// Cache in the database
						Util.save(fdb, DBListBean.class, string, url);
					}

					flashList = JsonUtil.getJsonList(string, SellerBean.class);
					if (flashList != null && flashList.size() != 0) {
						null_img_1.setVisibility(View.GONE);
						if (!isLoadMore) {
							moduleAdapter.clearData();
						}
						moduleAdapter.appendData(flashList);
					} else {
						if (!isLoadMore) {
							moduleAdapter.clearData();
							null_img_1.setVisibility(View.VISIBLE);
						}
						if (isLoadMore) {
							null_img_1.setVisibility(View.GONE);
							CustomToast.showToast(mContext, "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 0);
						}
					}
					flash_listView.setRefreshTime(System.currentTimeMillis() + "");
					// A page of 10 or more enables pull-up. A shorter page, for example 7, turns
					// paging off.
					flash_listView.setPullLoadEnable(flashList.size()>=10?true:false);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Set even when parsing throws, so onStart will not retry after any server
					// answer.
					dataIsInView = true;
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// Shows the failure layout, whose click listener retries with loadListData(false).
				flash_listView.stopRefresh();
				null_img_1.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * First-level category adapter
	 */

	public class SortParentAdapter extends BaseAdapter {

		private List<GroupBuyCategoryBean> partentList = new ArrayList<GroupBuyCategoryBean>();
		/**
		 * -1 means no row is highlighted until setSelectedItem is called.
		 */
		private int selectedItem = -1;

		public SortParentAdapter(ArrayList<GroupBuyCategoryBean> obj) {
			partentList = obj;
		}

		@Override
		public int getCount() {
			return partentList.size();
		}

		@Override
		public Object getItem(int position) {
			return partentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sets the currently selected item
		 * 
		 * @param selectedItem
		 */
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
			notifyDataSetChanged();
		}

		/**
		 * Keeps a reference to the given list rather than copying it.
		 */
		public void update(List<GroupBuyCategoryBean> listData) {
			partentList = listData;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_flash_sorts_partent_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.flash_sort_partent_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = partentList.get(position).getTitle();
			if (!Util.isEmpty(str)) {
				holder.name.setText(str);
			}
			// Drawing the selected parent also replaces the child list's data, so the child list
			// follows whichever parent the parent list last drew as highlighted.
			if (position == selectedItem) {
				holder.name.setBackgroundColor(Color.parseColor("#eeeeee"));
				holder.name.setTextColor(btnColor);
				if (partentList != null && partentList.size() > 0) {
					ArrayList<GroupBuyCategoryBean> childList = (ArrayList<GroupBuyCategoryBean>) partentList.get(position).getSon();
					selectParPos = position;
					if (childList != null && childList.size() > 0) {
						if (childAdapter == null) {
							childAdapter = new SortChildAdapter(childList);
							groupbuy_sort_child_list.setAdapter(childAdapter);
						} else {
							childAdapter.update(childList);
						}
						// Highlights the child remembered for this parent; with no entry, the
						// default 0 highlights the first child.
						childAdapter.setSelectedItem(childmap.get(position, 0));
					} else {
						// A parent without sub-categories gets a new, empty child adapter, which
						// clears the child list.
						childAdapter = new SortChildAdapter(new ArrayList<GroupBuyCategoryBean>());
						groupbuy_sort_child_list.setAdapter(childAdapter);
					}
				}
			} else {
				holder.name.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.name.setTextColor(Color.parseColor("#1d1d1d"));
			}
			return convertView;
		}
	}

	/**
	 * Second-level category adapter
	 */

	public class SortChildAdapter extends BaseAdapter {

		private List<GroupBuyCategoryBean> childList = new ArrayList<GroupBuyCategoryBean>();
		private int selectedItem = -1;

		public SortChildAdapter(ArrayList<GroupBuyCategoryBean> patentList) {
			childList = patentList;
		}

		@Override
		public int getCount() {
			return childList.size();
		}

		@Override
		public Object getItem(int position) {
			return childList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sets the currently selected item
		 * 
		 * @param selectedItem
		 */
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
			notifyDataSetChanged();
		}

		public void update(List<GroupBuyCategoryBean> listData) {
			childList = listData;
			childAdapter.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_flash_sort_child_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.flash_sort_child_select_name);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.flash_sort_child_select);
				holder.select_num = (TextView) convertView.findViewById(R.id.flash_sort_child_select_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = childList.get(position).getTitle();
			if (!Util.isEmpty(str)) {
				holder.name.setText(str);
			}
			// Recycled rows may carry an old count, so the count text is cleared on every bind.
			holder.select_num.setText("");
			if (position == selectedItem) {
				holder.name.setTextColor(btnColor);
				holder.selectImg.setVisibility(View.VISIBLE);
			} else {
				holder.name.setTextColor(Color.parseColor("#1b1b1b"));
				holder.selectImg.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Sort order adapter
	 */
	public class OrderAdapter extends BaseAdapter {

		private List<SellerTypeBean.OrderbyBean> orderList = new ArrayList<SellerTypeBean.OrderbyBean>();
		private int selectedItem = -1;

		public OrderAdapter(ArrayList<SellerTypeBean.OrderbyBean> list) {
			orderList = list;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sets the currently selected item
		 * 
		 * @param selectedItem
		 */
		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
			notifyDataSetChanged();
		}

		/**
		 * Replaces the sort option list
		 * @param orderList
		 */
		public void updateOrderList(List<SellerTypeBean.OrderbyBean> orderList) {
			this.orderList = orderList;
			orderAdapter.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_flash_sort_child_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.flash_sort_child_select_name);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.flash_sort_child_select);
				holder.select_num = (TextView) convertView.findViewById(R.id.flash_sort_child_select_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = orderList.get(position).getTitle();
			// Sort rows reuse the child row layout, and the count label is hidden here.
			holder.select_num.setVisibility(View.GONE);
			if (!Util.isEmpty(str)) {
				holder.name.setText(str);
			}
			if (position == selectedItem) {
				holder.name.setTextColor(btnColor);
				holder.selectImg.setVisibility(View.VISIBLE);
			} else {
				holder.name.setTextColor(Color.parseColor("#1b1b1b"));
				holder.selectImg.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Area adapter
	 *
	 */
	public class CityAdapter extends BaseAdapter{

		private List<SellerTypeBean.AreaBean> cityList = new ArrayList<SellerTypeBean.AreaBean>();
		private int selectedItem = -1;
		public CityAdapter(List<SellerTypeBean.AreaBean> list) {
			cityList = list;
		}
		@Override
		public int getCount() {
			return cityList.size();
		}
		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Sets the currently selected item
		 * @param selectedItem
		 */
		public void setSelectedItem(int selectedItem) {
			this.selectedItem=selectedItem;
			notifyDataSetChanged();
		}
		/**
		 * Replaces the area list
		 * @param cityList
		 */
		public void updateCityList(List<SellerTypeBean.AreaBean> cityList){
			this.cityList = cityList;
			cityAdapter.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder =  new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_flash_sort_child_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.flash_sort_child_select_name);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.flash_sort_child_select);
				holder.select_num = (TextView) convertView.findViewById(R.id.flash_sort_child_select_num);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Area rows reuse the same row layout with the count label hidden.
			holder.select_num.setVisibility(View.GONE);
			String str = cityList.get(position).getArea();
			if (!Util.isEmpty(str)) {
				holder.name.setText(str);
			}
			if (position==selectedItem) {
				holder.name.setTextColor(btnColor);
				holder.selectImg.setVisibility(View.VISIBLE);
			}else {
				holder.name.setTextColor(Color.parseColor("#1b1b1b"));
				holder.selectImg.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	// Shared by all four adapters; parent category rows fill only name, while the other rows also
	// fill selectImg and select_num.
	class ViewHolder {
		TextView name;
		TextView select_num;
		ImageView selectImg;
	}
}
