/*
 * Shows a paged list of road traffic entries, split into tabs that are fetched under the parent
 * column id given to the constructor. getContentView inflates the layout and wires the views, then
 * reads a cached tab list from the FinalDb and always asks the network for a fresh one. A
 * successful tab fetch is saved to the database and turns into a row of tab TextViews, and the
 * first tab's entries are loaded at once. Tab clicks, the retry view, pull-to-refresh and onResume
 * all reload the tab whose index is stored in columnSign. List requests carry the user token, an
 * offset and a fixed page size.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class JiaoGuanRoadFragment extends BaseFragment {

	private JiaoGuanRoadAdapter dataAdapter;
	private List<JiaoGuanInfoBean> dataList = new ArrayList<JiaoGuanInfoBean>();
	private Context mContext;
	private LinearLayout scrollView;
	/**
	 * Maps each tab's index, written as a string, to its TextView. Click handling uses it to turn
	 * the clicked view back into an index and to reset the colours of every tab.
	 */
	private Map<String, TextView> mapBt = new HashMap<String, TextView>();
	private List<TagBean> menuList;
	/**
	 * Index into menuList of the selected tab. It is read by onResume, the retry handler, refresh
	 * and load-more.
	 */
	private int columnSign = 0;

	private String columnID;
	private RelativeLayout mContentView;
	private LinearLayout mLoginLayout;
	private Button mLoginBtn;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private int sizeOfText;
	private XListView listView;

	/**
	 * Page size sent as the count parameter of every list request.
	 */
	private final int DETAULT_COUNT = 20;

	public JiaoGuanRoadFragment() {
	}

	/**
	 * fdb is an inherited field. column_id is sent as fid when fetching tabs, and sizetitle sets
	 * the text size of each tab.
	 */
	public JiaoGuanRoadFragment(Context context, FinalDb db, String column_id, int sizetitle) {
		mContext = context;
		fdb = db;
		this.columnID = column_id;
		this.sizeOfText = sizetitle;
	}

	@Override
	protected View getContentView(LayoutInflater min) {
		// A fragment made through the no-argument constructor has no context yet, so the hosting
		// activity is used.
		if (mContext == null) {
			mContext = getActivity();
		}
		mContentView = (RelativeLayout) min.inflate(R.layout.jiaoguan_info, null, false);
		actionBar.setVisibility(View.GONE);
		// The receiver is unregistered in onDestroy with the same mContext.
		LoginUtil.getInstance().registerReceiver(mContext);
		initview();
		return mContentView;
	}

	@Override
	public void onResume() {
		// With no token the login prompt is shown and nothing is requested. With a token,
		// returning to this screen reloads the list of the tab recorded in columnSign.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
		} else {
			mLoginLayout.setVisibility(View.GONE);
			if (menuList != null && columnSign < menuList.size() && menuList.get(columnSign) != null) {
				loadListData(menuList.get(columnSign).getId(), false);
			}
		}
		super.onResume();
	}

	private void loadListData(String id, final boolean isLoadMore) {
		// Being offline only shows a toast; the request below is still sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		if (!isLoadMore) {
			// The refresh indicator height is 60 dp converted to pixels with the screen density.
			listView.showRefreshProgress((int) (60 * Variable.DESITY));
		}

		int offset = 0;
		// When loading more, the offset skips the rows already shown. With 20 rows loaded, the
		// request asks for offset 20 and count 20.
		if (isLoadMore) {
			offset = dataAdapter.getCount();
		}

		StringBuilder builder = new StringBuilder();
		builder.append(Util.getUrl("trafficManage_road.php", null));
		builder.append("&access_token=" + Variable.SETTING_USER_TOKEN);
		builder.append("&column_id=" + id);
		builder.append("&offset=" + offset);
		builder.append("&count=" + DETAULT_COUNT);
		String url = builder.toString();
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				listView.stopRefresh();
				listView.stopLoadMore();

				// An empty body is treated like an error and shows the tap-to-retry layout.
				if (!TextUtils.isEmpty(t)) {
					dataList = JsonUtil.getJiaoGuanRoadList(t);
					if (isLoadMore) {
						dataAdapter.addList(dataList);
					} else {
						dataAdapter.appendList(dataList);
					}
					// Load-more stays switched off after every successful response, just as
					// initview leaves it.
					listView.setPullLoadEnable(false);
					listView.setRefreshTime(System.currentTimeMillis() + "");
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				listView.stopRefresh();
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initview() {
		mLoginLayout = (LinearLayout) mContentView.findViewById(R.id.login_check_layout);
		mLoginBtn = (Button) mContentView.findViewById(R.id.submit_login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {

					}
				});
			}
		});
		mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				// Retry reloads the tab recorded in columnSign, or the tabs themselves when there are none.
				if (menuList == null || menuList.isEmpty()) {
					getMenuDataFromNet();
				} else {
					loadListData(menuList.get(columnSign).getId(), false);
				}
			}
		});
		scrollView = (LinearLayout) mContentView.findViewById(R.id.title_menu);
		dataAdapter = new JiaoGuanRoadAdapter(mContext);
		listView = (XListView) mContentView.findViewById(R.id.data_listview);
		listView.setDividerHeight(Util.dip2px(mContext, 10));
		listView.setAdapter(dataAdapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Both callbacks assume that menuList has been set and that columnSign is within
				// its range.
				loadListData(menuList.get(columnSign).getId(), false);
			}

			@Override
			public void onLoadMore() {
				loadListData(menuList.get(columnSign).getId(), true);
			}
		});
		// Reading the cache first gives the network error handler some tabs to fall back on.
		getMenuDataFromDB();
	}

	private void getMenuDataFromDB() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(Util.getUrl("trafficManage_column.php", null));
		builder.append("&fid=" + columnID);
		String url = builder.toString();

		// The cache key is the same URL that getMenuDataFromNet saves under. The cached tabs are
		// only drawn if the network request then fails.
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbListBean != null) {
			menuList = JsonUtil.getTagBeanList(dbListBean.getData());
		}
		getMenuDataFromNet();
	}

	private void getMenuDataFromNet() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(Util.getUrl("trafficManage_column.php", null));
		builder.append("&fid=" + columnID);
		final String url = builder.toString();
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				// Only a null body is skipped. Any other body is stored as the new cache entry and
				// parsed as the tab list.
				if (t != null) {
					Util.save(fdb, DBListBean.class, t, url);
					menuList = JsonUtil.getTagBeanList(t);
					setMenuView();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// Falls back to the tabs read from the cache. With no cached tabs, the screen is
				// left as it is.
				if (menuList != null) {
					setMenuView();
				}
			}
		});
	}

	private void setMenuView() {
		// Clearing both the views and the map keeps the tab ids 0 to l-1 in step with the current
		// menuList.
		scrollView.removeAllViews();
		mapBt.clear();
		if (menuList != null && menuList.size() > 0) {

			int l = menuList.size();
			for (int i = 0; i < l; i++) {
				TextView bt = new TextView(mContext);
				LinearLayout.LayoutParams btparams;
				// Fewer than five tabs share the full width. For l = 3 and WIDTH = 720, each tab
				// is (720 - 12 - 10) / 3 = 232. Otherwise each tab takes a quarter of WIDTH - 28,
				// which is 173 for 720.
				if (l < 5) {
					btparams = new LinearLayout.LayoutParams((Variable.WIDTH - (l - 1) * 6 - 10) / l, LinearLayout.LayoutParams.MATCH_PARENT);

				} else {
					btparams = new LinearLayout.LayoutParams((Variable.WIDTH - 28) / 4, LinearLayout.LayoutParams.MATCH_PARENT);
				}

				// Every tab has a left margin of 5. The last tab gets a right margin of 6 and the
				// others a right margin of 1.
				if (i == l - 1) {
					btparams.setMargins(5, 0, 6, 0);
				} else {
					btparams.setMargins(5, 0, 1, 0);
				}
				bt.setLayoutParams(btparams);
				bt.setPadding(7, 9, 7, 10);
				// The first tab starts highlighted to match the load of index 0 below.
				if (i == 0) {
					bt.setTextColor(Color.parseColor("#ffffff"));
					bt.setBackgroundColor(getResources().getColor(R.color.main_color));
				} else {
					bt.setTextColor(Color.parseColor("#999999"));
					bt.setBackgroundColor(Color.parseColor("#cdcdcd"));
				}

				// The view id equals the tab index, which lets the click handler find its entry in
				// mapBt.
				bt.setId(i);
				bt.setTextSize(sizeOfText);
				bt.setGravity(Gravity.CENTER);
				bt.setSingleLine(true);

				bt.setText(menuList.get(i).getName());
				mapBt.put(i + "", bt);
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The old rows are cleared from view before the selected tab's entries
						// arrive.
						dataList.clear();
						dataAdapter.notifyDataSetChanged();
						// Finds the map key whose TextView has the clicked view's id and parses
						// that key back into the tab index.
						for (String k : mapBt.keySet()) {
							if (v.getId() == mapBt.get(k).getId()) {
								columnSign = Integer.parseInt(k);
							}
						}
						for (TextView bbt : mapBt.values()) {
							bbt.setTextColor(Color.parseColor("#999999"));
							bbt.setBackgroundColor(Color.parseColor("#cdcdcd"));
						}
						TextView b = (TextView) v;
						b.setTextColor(Color.parseColor("#ffffff"));
						b.setBackgroundColor(getResources().getColor(R.color.main_color));

						mRequestLayout.setVisibility(View.VISIBLE);
						loadListData(menuList.get(columnSign).getId(), false);
					}
				});
				scrollView.addView(bt);
			}

			// Loads the first tab's entries right after the tabs are built.
			loadListData(menuList.get(0).getId(), false);
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.GONE);
		} else {
			mRequestLayout.setVisibility(View.GONE);
			// No tabs shows the failure layout. Tapping it calls getMenuDataFromNet again.
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration made in getContentView.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
