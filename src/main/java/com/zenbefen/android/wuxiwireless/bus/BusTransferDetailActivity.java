/*
 * Plans public-transit routes between two bus stations passed in as the "start" and "end" extras,
 * then lists each returned plan as an expandable group whose children are its step instructions.
 * onCreate parses the stations' coordinates and calls getTransitRoute, which shows the loading
 * layout and starts a RoutePlanSearch. onGetTransitRouteResult builds per-plan station and ride
 * counts plus instruction lists and hands them to MyListAdapter. The swap button reverses
 * direction by flipping isPositive and searching again with the stored points exchanged. Any plan
 * can be favored from its last child row, with fdb rows keyed by the plan's instructions joined
 * with "%".
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusFavorTransferBean;
import com.zenbefen.android.library.basewx.bean.BusStationsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only onGetTransitRouteResult does any work; the map-click, POI, walking and driving callbacks
 * are empty or return false.
 */
public class BusTransferDetailActivity extends BaseDetailActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener {

	// 数据信息
	private RoutePlanSearch mSearch = null;
	/**
	 * Both must be non-null after reading the extras, or the activity shows a toast and finishes.
	 */
	private BusStationsBean start, end;
	private LatLng mStartGeoPoint;// 包换了经纬度的起点
	private LatLng mEndGeoPoint;// 包换了经纬度的终点
	private String start_name, end_name;
	/**
	 * True while the header and the search run start-to-end; each swap click flips it.
	 */
	private boolean isPositive = true;// 互换起点终点

	// 界面控件
	private ExpandableListView mListView;
	private TextView mTransferText;
	private ImageView mExchangeBtn;
	private LinearLayout mExchangeLayout;
	private LinearLayout mRequestLayout;
	private LinearLayout mFailedLayout;

	/**
	 * Null until the first successful search result builds it.
	 */
	private MyListAdapter adapter;// 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		start = (BusStationsBean) intent.getSerializableExtra("start");
		end = (BusStationsBean) intent.getSerializableExtra("end");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_detail);
		getViews();
		setListeners();
		initSearch();
		if (start != null && end != null) {
			start_name = start.getStationname();
			end_name = end.getStationname();
			// String.valueOf turns a null station name into the text "null" rather than throwing.
			mTransferText.setText(new StringBuilder(String.valueOf(start_name)).append(" - ").append(end_name).toString());
			// Coordinates arrive as strings; Double.parseDouble throws on null or non-numeric
			// values, and nothing here catches it.
			mStartGeoPoint = new LatLng(Double.parseDouble(start.getBlatitude()), Double.parseDouble(start
					.getBlongitude()));
			mEndGeoPoint = new LatLng(Double.parseDouble(end.getBlatitude()), Double.parseDouble(end.getBlongitude()));
			getTransitRoute(mStartGeoPoint, mEndGeoPoint);
		} else {
			showToast("抱歉，未找到结果");
			finish();
		}

	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("换乘方案");
	}

	// 获取控件
	private void getViews() {
		mListView = (ExpandableListView) findViewById(R.id.list_view);
		mTransferText = (TextView) findViewById(R.id.bus_transfer_name);
		mExchangeBtn = (ImageView) findViewById(R.id.bus_transfer_exchange_btn);
		mExchangeLayout = (LinearLayout) findViewById(R.id.bus_transfer_detail_exchange_layout);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

		// The header is inflated without a parent and added before any adapter is set.
		View header = getLayoutInflater().inflate(R.layout.list_header_94dip, null);
		mListView.addHeaderView(header);
		mListView.setGroupIndicator(null);

	}

	private void show() {
		// Called after a successful result; it hides both the loading and failure layouts and
		// reveals the list and swap bar.
		mRequestLayout.setVisibility(View.GONE);
		mFailedLayout.setVisibility(View.GONE);
		mExchangeLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void hide() {
		// Puts up the loading layout while a search is pending and hides the list and swap bar.
		mRequestLayout.setVisibility(View.VISIBLE);
		mFailedLayout.setVisibility(View.GONE);
		mExchangeLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	// 设置监听器
	private void setListeners() {
		mExchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header text is swapped along with the search because the favor button later
				// saves that text as the plan's station name.
				if (isPositive) {
					mTransferText.setText(new StringBuilder(String.valueOf(end_name)).append(" - ").append(start_name).toString());
					getTransitRoute(mEndGeoPoint, mStartGeoPoint);
					isPositive = false;
				} else {
					mTransferText.setText(new StringBuilder(String.valueOf(start_name)).append(" - ").append(end_name).toString());
					getTransitRoute(mStartGeoPoint, mEndGeoPoint);
					isPositive = true;
				}

			}
		});
		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only swaps the failure layout for the loading layout; no search is started from
				// here.
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);

			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// 只保留一个展开的方案
				int count = adapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						mListView.collapseGroup(i);
					}
				}
			}
		});

	}

	// 初始化搜索类
	private void initSearch() {
		// 初始化搜索模块，注册搜索事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Results of every search made with mSearch come back to this activity's callbacks.
		mSearch.setOnGetRoutePlanResultListener(this);

	}

	private void getTransitRoute(LatLng start, LatLng end) {
		// The result arrives through onGetTransitRouteResult, which replaces this loading state
		// with the list or the failure layout.
		hide();
		PlanNode stNode = PlanNode.withLocation(start);
		PlanNode enNode = PlanNode.withLocation(end);
		// The search is limited to the city named by Variable.CITY_NAME.
		mSearch.transitSearch(new TransitRoutePlanOption()
				.from(stNode).city(Variable.CITY_NAME).to(enNode));

	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Any error, including a null result, ends here with a toast. The failure view and the
		// swap bar are then shown.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			mRequestLayout.setVisibility(View.GONE);
			mFailedLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Each route line becomes one group, and groups and childs are filled in step so index
			// i in both describes the same plan.
			List<TransitRouteLine> list = result.getRouteLines();
			List<Map<String, Integer>> groups = new ArrayList<Map<String, Integer>>();
			List<List<String>> childs = new ArrayList<List<String>>();
			for (TransitRouteLine route : list) {
				Map<String, Integer> group = new HashMap<String, Integer>();
				List<String> child = new ArrayList<String>();
				List<TransitRouteLine.TransitStep> steps = route.getAllStep();
				// 获取换乘次数
				int transfer_num = 0;
				// 总共过的站数
				int num = 0;
				for (TransitRouteLine.TransitStep step : steps) {
					// Steps without vehicle info or passing no stations, such as walking, add to
					// neither count but still add their instruction as a child. Example: bus steps
					// of 5 and 3 stations plus a walk give num 8 and transfer_num 2.
					if (step.getVehicleInfo() != null && step.getVehicleInfo().getPassStationNum() > 0) {
						num += step.getVehicleInfo().getPassStationNum();
						transfer_num++;
					}
					child.add(step.getInstructions());

				}
				childs.add(child);
				group.put("station_num", num);
				group.put("transfer_num", transfer_num);
				groups.add(group);
			}

			// A new adapter replaces any earlier one, so a swap search rebuilds the list and the
			// favored flags from scratch.
			adapter = new MyListAdapter(groups, childs);
			mListView.setAdapter(adapter);
			// Expanding group 0 fires the expand listener, which collapses every other group.
			mListView.expandGroup(0);
			show();
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	/**
	 * Groups are maps holding "station_num" and "transfer_num"; children are instruction strings.
	 * getChild and getGroup return null and IDs are 0, so the views read groups and childs
	 * directly.
	 */
	private class MyListAdapter extends BaseExpandableListAdapter {

		private List<Map<String, Integer>> groups;
		private List<List<String>> childs;

		public MyListAdapter(List<Map<String, Integer>> groups, List<List<String>> childs) {
			this.groups = groups;
			this.childs = childs;
			// One flag per plan, filled in by getChildView from the database and read by the favor
			// button.
			favored = new boolean[groups.size()];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.bus_transfer_detail_list_child_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.child_item_icon);
			TextView content = (TextView) view.findViewById(R.id.child_item_content);
			final ImageView favorBtn = (ImageView) view.findViewById(R.id.child_item_favor_btn);
			View topLine = view.findViewById(R.id.child_item_top_line);
			View bottomLine = view.findViewById(R.id.child_item_bottom_line);
			RelativeLayout favorLayout = (RelativeLayout) view.findViewById(R.id.child_item_favor_layout);
			favorLayout.setBackgroundColor(0xfffafafa);
			content.setText(childs.get(groupPosition).get(childPosition));
			// Instructions containing 步行 (walking) get the walk icon; all others get the bus icon.
			if (childs.get(groupPosition).get(childPosition).contains("步行")) {
				icon.setImageResource(R.drawable.bus_icon_walk_2x);
			} else {
				icon.setImageResource(R.drawable.bus_icon_bus_2x);
			}
			String s = "";
			// The favorites key is every instruction of this group joined with "%", trailing "%"
			// removed: ["A","B"] gives "A%B%" then "A%B". BusTransferFavorActivity splits on the
			// same character to recover the steps.
			for (String item : childs.get(groupPosition)) {
				s += item + "%";
			}

			// 截取子项最后之前的字符串作为键想数据库查询
			s = s.substring(0, s.lastIndexOf("%"));
			final String temp = s;
			// Single quotes are doubled so the key stays inside the SQL string literal; any
			// matching row marks this plan as favored.
			final List<BusFavorTransferBean> list = fdb.findAllByWhere(BusFavorTransferBean.class,
					"plan='" + s.replace("'", "''") + "'");
			if (list.size() > 0) {
				favorBtn.setImageResource(R.drawable.bus_interchange_favored_btn_select_bg);
				favored[groupPosition] = true;
			} else {
				favorBtn.setImageResource(R.drawable.bus_interchange_favor_btn_select_bg);
				favored[groupPosition] = false;
			}
			if (childPosition == 0) {
				topLine.setVisibility(View.GONE);
			} else {
				topLine.setVisibility(View.VISIBLE);
			}
			// Only the last child shows the bottom line and the favor layout, so each plan has one
			// favor button below its final step.
			if (isLastChild) {
				bottomLine.setVisibility(View.VISIBLE);
				favorLayout.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
				favorLayout.setVisibility(View.GONE);
			}
			favorBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removing deletes every row whose plan equals this key, not just one.
					if (favored[groupPosition]) {
						// 已收藏的状态，执行取消收藏操作
						try {
							fdb.deleteByWhere(BusFavorTransferBean.class, "plan='" + temp.replace("'", "''") + "'");
							favorBtn.setImageResource(R.drawable.bus_interchange_favor_btn_select_bg);
							favored[groupPosition] = false;
							showToast(R.string.remove_favor_success);
						} catch (Exception e) {
							showToast(R.string.remove_favor_fail);
						}
					} else {
						try {
							// 添加一条收藏记录
							BusFavorTransferBean bean = new BusFavorTransferBean();
							// The saved station name is the header text, so it reflects the
							// current direction after any swap.
							bean.setStationname(mTransferText.getText().toString());
							bean.setPlan(temp);
							// The saved summary uses the same wording as the group header, so the
							// favorites screen can show it as stored.
							bean.setNum(new StringBuilder("共").append(groups.get(groupPosition).get("station_num"))
									.append("站 ").append("换乘").append(groups.get(groupPosition).get("transfer_num") - 1)
									.append("次").toString());
							fdb.save(bean);
							favorBtn.setImageResource(R.drawable.bus_interchange_favored_btn_select_bg);
							favored[groupPosition] = true;
							showToast(R.string.add_favor_success);
						} catch (Exception e) {
							showToast(R.string.add_favor_fail);
						}
					}

				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
			// Group views are also inflated fresh on every call.
			View view = getLayoutInflater().inflate(R.layout.bus_transfer_detail_list_group_item, null);
			TextView index = (TextView) view.findViewById(R.id.group_item_index);
			TextView content = (TextView) view.findViewById(R.id.group_item_content);
			ImageView arrow = (ImageView) view.findViewById(R.id.group_item_arrow);
			View line = view.findViewById(R.id.group_item_line);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.group_item_layout);
			view.setClickable(true);
			index.setText(new StringBuilder("方案").append(groupPosition + 1));
			// transfer_num counts rides, so transfers are one fewer: three rides show 换乘2次.
			content.setText(new StringBuilder("共").append(groups.get(groupPosition).get("station_num")).append("站 ")
					.append("换乘").append(groups.get(groupPosition).get("transfer_num") - 1).append("次"));
			// An expanded group gets a blue index with white text and an up arrow and hides its
			// separator line; a collapsed one uses gray text, a down arrow and shows the line.
			if (isExpanded) {
				index.setTextColor(0xffffffff);
				index.setBackgroundColor(0xff3b9ac6);
				content.setBackgroundColor(0xfffafafa);
				line.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.vod_item_collapse_arrow_up_2x);
				arrow.setBackgroundColor(0xfffafafa);
			} else {
				index.setTextColor(0xff666666);
				index.setBackgroundColor(0xfffafafa);
				content.setBackgroundColor(0xffffffff);
				line.setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.vod_item_collapse_arrow_down_2x);
				arrow.setBackgroundColor(0xfffafafa);
			}

			// Both the index and the row toggle expansion using isExpanded as it was when this
			// view was built.
			index.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						mListView.collapseGroup(groupPosition);
					} else {
						mListView.expandGroup(groupPosition);
					}
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						mListView.collapseGroup(groupPosition);
					} else {
						mListView.expandGroup(groupPosition);
					}

				}
			});

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private final boolean[] favored;

	}
}
