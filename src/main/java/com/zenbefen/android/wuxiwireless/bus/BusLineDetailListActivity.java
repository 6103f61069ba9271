/*
 * Shows one bus route as a list of stations per direction in a tabbed pager, asks the server where
 * buses are relative to a chosen station, and marks the selected station and the buses on that
 * list. Work is chained through the message handler: GET_LINE_DATA fetches the route, SET_TAGS
 * builds one page per direction, SET_LINE_DATA binds a page's list and requests real-time data for
 * a station, and SET_REAL_TIME_DATA draws the answer into the page and the bottom panel. Each
 * real-time request saves its arguments in the cur_* fields, so the refresh button and the
 * 30-second timer can repeat it through GET_REAL_TIME_DATA. Favorites and search history for the
 * route are kept in the local database through fdb.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusFavorRouteBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryRouteBean;
import com.zenbefen.android.library.basewx.bean.BusLineDetailBean;
import com.zenbefen.android.library.basewx.bean.BusRealTimeBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the pager scroll listener so that each page change reloads that direction's list and
 * its real-time data.
 */
public class BusLineDetailListActivity extends BaseDetailActivity implements TagViewPagerLayout2.OnViewPagerScrollListener {

	//请求下标线路
	private final static int GET_LINE_DATA = 0;

	//设置tag
	private final static int SET_TAGS = 1;
	//绘制下标listView
	private final static int SET_LINE_DATA = 2;
	//绘制实时数据
	private final static int SET_REAL_TIME_DATA = 3;
	//请求实时数据
	private final static int GET_REAL_TIME_DATA = 4;

	/**
	 * One station list per direction, in server order; its index is the pager page index and the
	 * key of every per-page map below.
	 */
	private List<ArrayList<BusLineDetailBean>> items;
	/**
	 * names holds the tag labels built from items; times holds each direction's starttime string,
	 * filled in the same order as items.
	 */
	private ArrayList<String> names,times;
	/**
	 * Filled by parseRealTimeData: either realMessage is non-empty and realDatas is left empty, or
	 * realMessage is empty and realDatas holds the buses.
	 */
	private ArrayList<BusRealTimeBean> realDatas;
	private String realMessage;
	private String segmentid;
	/**
	 * Arguments of the last real-time request, replayed by GET_REAL_TIME_DATA for the refresh
	 * button and the timer.
	 */
	private String cur_routeid,cur_segmentid,cur_stationseq;
	/**
	 * cur_index is the 1-based position of the chosen station in its direction's list, so station
	 * row 0 is index 1.
	 */
	private int cur_position,cur_index;

	private ArrayList<View> views;

	private String routeid = "";
	private boolean favored;

	private String line_url;
	private String real_url;
	/**
	 * Raw route JSON from the last successful parse, handed unchanged to the map screen.
	 */
	private String lineData;

	private Dialog dialog;

	private LinearLayout mRequestLayout;
	private LinearLayout mFailedLayout;

	private TagViewPagerLayout2 mTagViewPager;
	private TextView mRealData01,mRealData02;
	private ImageView mListToMapBtn,mRefreshBtn,mReverseBtn;
	private LinearLayout mRealDataPop;
	private LinearLayout  mRealDataPopLayout02;

	/**
	 * Tracks whether the real-time panel is open, so show and hide run only on a real change.
	 */
	private boolean isShow = false;
	private Animation anim_bottom_in;
	private Animation anim_bottom_out;

	/**
	 * While true, a real-time result does not open the panel; it becomes false once a station is
	 * chosen by near_station or by a tap.
	 */
	private boolean isFirst = true;
	/**
	 * Set in onResume and cleared in onPause, so the timer keeps running in the background but
	 * skips its request.
	 */
	private boolean isAutoRefresh = true;

	private ImageView menuView;

	/**
	 * The maps are keyed by page index and filled in setTags; an entry is overwritten when setTags
	 * runs again.
	 */
	private Map<Integer, ListView> mListMap = new HashMap<Integer, ListView>();
	private Map<Integer, TextView> mHeaderTextMap1 = new HashMap<Integer, TextView>();
	private Map<Integer, TextView> mHeaderTextMap2 = new HashMap<Integer, TextView>();
	private Map<Integer,LineAdapter> mAdapterMap = new HashMap<Integer,LineAdapter>();
	private Map<Integer,LinearLayout> mRequestLayoutMap = new HashMap<Integer,LinearLayout>();
	private Map<Integer,LinearLayout> mFailureLayoutMap = new HashMap<Integer,LinearLayout>();

	private String name,station_flag,starttime;
	private TextView titleView;
	//记录选中的tag下标
	private int nowIndex;
	//记录选中的站点位置
	private int nowPosition;
	//跳转选中站点名
	private String near_station;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// near_station starts empty but is replaced by the extra, which may be null; later checks
		// use TextUtils.isEmpty, which treats null and empty alike.
		starttime = "";
		near_station = "";
		//接收intent传过来的参数
		Intent intent = getIntent();
		name = intent.getStringExtra("stationname");
		routeid = intent.getStringExtra("routeid");
		segmentid = intent.getStringExtra("segmentid");
		station_flag = intent.getStringExtra("station_flag");
		near_station = intent.getStringExtra("near_station");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_detail_list);
		initBaseViews();
		getViews();
		setListeners();
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String s) {
		// Doubles each single quote so a value stays one SQL string literal inside the hand-built
		// where clauses, e.g. a'b becomes a''b; null passes through unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// The title is set only when a station name came in, and titleView stays unset otherwise.
		if (!TextUtils.isEmpty(name)) {
			titleView = actionBar.setTitle(name);
		}
		//标题栏
		menuView = new ImageView(mContext);
		actionBar.addMenu(103, menuView);
		if (!TextUtils.isEmpty(routeid)) {
		//查询收藏表判断当前收藏状态
			List<BusFavorRouteBean> list = fdb.findAllByWhere(BusFavorRouteBean.class, "routeid='"+escapeSql(routeid)+"'");
			// The icon and the favored flag follow whether any favorite row matches this routeid.
			if (list.size()>0) {
				menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
				favored = true;
			}else {
				menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
				favored = false;
			}
			//请求公交线路
			handler.sendEmptyMessageDelayed(GET_LINE_DATA, 500);
			//查询搜索数据表判断当前是否已搜索过
			List<BusHistoryRouteBean> historyList = fdb.findAllByWhere(BusHistoryRouteBean.class, "line='"+escapeSql(name)+"'");
			// A history row is added only when no row with the same line name exists, so repeat
			// visits do not duplicate it.
			if (historyList.size()==0) {
				BusHistoryRouteBean route = new BusHistoryRouteBean();
				route.setLine(name);
				route.setRouteid(routeid);
				fdb.save(route);
			}		
		}else {
			// Without a routeid nothing can be requested, so the screen closes at once.
			showToast(R.string.load_failure);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//重写返回按钮事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Result code 100 is set before leaving, so the caller can tell that this screen was
			// closed with back.
			setResult(100);
			goBack();
		}
		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}
	public void getViews() {
		mTagViewPager = (TagViewPagerLayout2) findViewById(R.id.tagViewPager);
		// Registering this activity as the scroll listener is what routes page changes to
		// onPageChangeListener.
		mTagViewPager.hideEmptyHeaderView();
		mTagViewPager.setOnViewPagerScrollListener(this);
		mRealData01 = (TextView) findViewById(R.id.bus_line_detail_pop_text01);
		mRealData02 = (TextView) findViewById(R.id.bus_line_detail_pop_text02);

		mListToMapBtn = (ImageView) findViewById(R.id.bus_line_detail_footer_right);
		mRefreshBtn = (ImageView) findViewById(R.id.bus_line_detail_footer_left);
		mReverseBtn = (ImageView) findViewById(R.id.bus_line_detail_footer_center);

		mRealDataPop = (LinearLayout) findViewById(R.id.bus_line_detail_pop);
		mRealDataPopLayout02 = (LinearLayout) findViewById(R.id.bus_line_detail_pop_layout02);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mFailedLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

		// Both animations are loaded once here and reused by every show and hide.
		anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
	}


	public void setListeners() {
		//收藏功能
		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag and icon change only after the database call returns; if it throws,
				// only a failure toast is shown and the state stays as it was.
				if (favored) {
					try{	
						//删除收藏
						fdb.deleteByWhere(BusFavorRouteBean.class, "routeid='"+escapeSql(routeid)+"'");
						menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
						favored = false;
						showToast(R.string.remove_favor_success);
					}catch (Exception e) {
						showToast(R.string.remove_favor_fail);
					}

				}else {
					try{
						//添加收藏
						BusFavorRouteBean b = new BusFavorRouteBean();
						b.setSegmentid(segmentid);
						b.setRouteid(routeid);
						// The saved name is the current title text and the brief is the
						// first-and-last bus time of the direction loaded last by setLineData.
						b.setSegmentname(titleView.getText().toString());
						//收藏首班车时间
						b.setBrief(starttime);
						fdb.save(b);
						menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
						favored = true;
						showToast(R.string.add_favor_success);
					}catch (Exception e) {
						showToast(R.string.add_favor_fail);
					}

				}
			}
		});
		//地图模式
		mListToMapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is closed before leaving, so it is not still open when this screen
				// comes back.
				if (isShow) {
					hide();
				}
				//跳转到线路地图模式
				Intent intent = new Intent(BusLineDetailListActivity.this,BusLineDetailMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("stationname", name);
				bundle.putString("segmentid", segmentid);
				bundle.putString("routeid", routeid);
				// Current page and station index go along so the map screen can show the same
				// selection; names and lineData stay null until setTags has parsed a route.
				bundle.putInt("nowindex", nowIndex);
				bundle.putInt("nowposition", nowPosition);
				bundle.putStringArrayList("tags", names);
				bundle.putString("linedata", lineData);
				bundle.putString("starttime", starttime);
				intent.putExtras(bundle);
				startActivity(intent);		
			}
		});
		//加载失败点击重新请求数据
		mFailedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the failure view for the loading view and queues the same delayed route
				// request that the action bar setup sends.
				mFailedLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(routeid)) {
					handler.sendEmptyMessageDelayed(GET_LINE_DATA, 500);
				}			
			}
		});
		//实时数据刷新按钮
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShow) {
					hide();
				}
				//刷新按钮
				dialog = ProgressDialog.show(mContext, "正在获取实时信息", "请您稍候");
				dialog.setCanceledOnTouchOutside(true);
				handler.sendEmptyMessage(GET_REAL_TIME_DATA);
			}
		});
		//上下行切换
		mReverseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between page 0 and page 1; setTags hides this button when the route has
				// only one direction.
				mTagViewPager.setCurrentItem(mTagViewPager.getCurrentPisition()==0?1:0);

			}
		});

	}
	private void getLineData() {
		// Being offline only produces a toast; the request below is still sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		HashMap<String, String> params = new HashMap<String,String>();
		// The action name and routeid are turned into a bus URL and then signed before sending.
		params.put("a", "segment_station2");
		params.put("routeid",routeid);

		line_url = Util.getBusUrl(params);
		line_url = SignatureUtil.encryptUrl(line_url);
		mDataRequestUtil.request(line_url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				// 数据校验工具类
				if (!ValidateHelper.isHogeValidData(mContext, t, true)) {
					return;
				}	
				// The raw JSON goes back through the handler as SET_TAGS, where it is parsed and
				// the pages are built.
				Message msg = new Message();
				msg.what = SET_TAGS;
				msg.obj = t;
				//请求成功后发异步消息添加tag
				handler.sendMessage(msg);

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// On error the screen-wide loading view is swapped for the failure view, whose
				// click listener retries.
				mRequestLayout.setVisibility(View.GONE);
				mFailedLayout.setVisibility(View.VISIBLE);
			}
		});

	}
	private List<ArrayList<BusLineDetailBean>> parseLineData(String data) throws Exception {
		List<ArrayList<BusLineDetailBean>> list = new ArrayList<ArrayList<BusLineDetailBean>>();
		// times is rebuilt on every parse so that its indexes stay parallel to the returned list.
		times = new ArrayList<String>();
		JSONArray array = new JSONArray(data);
		int len = array.length();
		for(int i=0;i<len;i++){
			JSONObject object = array.getJSONObject(i);
			//解析首班车时间
			String time = JsonUtil.parseJsonBykey(object, "starttime");
			times.add(time);
			//解析站点list
			JSONArray arr = object.getJSONArray("list");
			int l = arr.length();
			ArrayList<BusLineDetailBean> beans = new ArrayList<BusLineDetailBean>();
			for (int j = 0; j < l; j++) {
				JSONObject obj = arr.getJSONObject(j);
				BusLineDetailBean bean = new BusLineDetailBean();
				bean.setRouteid(JsonUtil.parseJsonBykey(obj, "routeid"));
				bean.setSegmentid(JsonUtil.parseJsonBykey(obj, "segmentid"));
				bean.setStationid(JsonUtil.parseJsonBykey(obj, "stationid"));
				bean.setStationseq(JsonUtil.parseJsonBykey(obj, "stationseq"));
				bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
				String gps  = JsonUtil.parseJsonBykey(obj, "gps");
				// gps holds two comma-separated values, the first stored as longitude and the
				// second as latitude; a value without a comma throws, and setTags catches that
				// exception.
				String[] ss = gps.split(",");     //切割取出经纬度
				bean.setLongitude(ss[0]);
				bean.setLatitude(ss[1]);
				// bgps is split the same way, but its first part is stored as blatitude and its
				// second as blongitude.
				String bgps  = JsonUtil.parseJsonBykey(obj, "bgps");
				String[] ss2 = bgps.split(",");     //切割取出经纬度
				bean.setBlatitude(ss2[0]);
				bean.setBlongitude(ss2[1]);
				beans.add(bean);
			}
			list.add(beans);
		}	


		return list;
	}
	//获得viewpager的tag
	private ArrayList<String> parseData() {
		ArrayList<String> list = new ArrayList<String>();
		// Each label is "开往 " plus the direction's last station name, e.g. a list ending at
		// station X gives "开往 X".
		int size = items.size();
		for (int i = 0; i < size; i++) {
			ArrayList<BusLineDetailBean> beans = items.get(i);
			BusLineDetailBean bean = beans.get(beans.size()-1);
			list.add("开往 "+bean.getStationname());
		}
		return list;
	}
	private void setTags(String data) {
		try {
			// If parsing throws, items keeps its previous value, which is null on the first load,
			// and the check below then skips all drawing.
			items = parseLineData(data);
		} catch (Exception e) {
			Log.d("wuxi", "BusLineDetailListActivity setTags e = "+e);
		}

		if (items!=null&&items.size()>0) {
			lineData = data;
			names = parseData();
			//获得方向tags
			if (names.size()>1) {
				mReverseBtn.setVisibility(View.VISIBLE);
			}else {
				mReverseBtn.setVisibility(View.INVISIBLE);
			}
			ArrayList<String> tagList = new ArrayList<String>();
			views = new ArrayList<View>();
			for (int i=0;i < names.size();i++) {				
				tagList.add(names.get(i));
				//获得viewpager页面
				View view = getLayoutInflater().inflate(R.layout.bus_line_detail_list_pager, null);
				View header = getLayoutInflater().inflate(R.layout.bus_line_detail_list_header,null);
				View footer = getLayoutInflater().inflate(R.layout.list_footer_50dip,null);
				TextView text01 = (TextView) header.findViewById(R.id.header_text01);
				TextView text02 = (TextView) header.findViewById(R.id.header_text02);
				ListView listView = (ListView) view.findViewById(R.id.listview);
				// The header takes list position 0, so station positions in click callbacks are
				// one higher than station indexes.
				listView.addHeaderView(header);
				listView.addFooterView(footer);
				LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
				LinearLayout failureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);

				mListMap.put(i, listView);
				mHeaderTextMap1.put(i, text01);
				mHeaderTextMap2.put(i, text02);
				mRequestLayoutMap.put(i, requestLayout);
				mFailureLayoutMap.put(i, failureLayout);
				views.add(view);
			}
			mRequestLayout.setVisibility(View.GONE);
			mFailedLayout.setVisibility(View.GONE);
			mTagViewPager.setTagAdapter(new NavigationAdapter<String>(mContext, tagList));
			mTagViewPager.setViewPagerAdapter(new MyPagerAdapter(views));

			// With no flag, page 0 is selected and its list is loaded by an explicit
			// SET_LINE_DATA.
			if(TextUtils.isEmpty(station_flag)){
				//默认选择正向
				mTagViewPager.setCurrentItem(0);
				Message msg = new Message();
				msg.what = SET_LINE_DATA;
				msg.arg1 = 0;				
				handler.sendMessage(msg);

			}else{
				// The flag must be an integer, or parseInt throws; for 1 the pager moves to page 1
				// and no message is sent here, so that list is loaded only when
				// onPageChangeListener reports the page.
				if (Integer.parseInt(station_flag)==1) {
					//选择反向
					mTagViewPager.setCurrentItem(Integer.parseInt(station_flag));

				}else {
					//选择正向
					Message msg = new Message();
					msg.what = SET_LINE_DATA;
					msg.arg1 = Integer.parseInt(station_flag);				
					handler.sendMessage(msg);
				}

			}

		}

	}
	private void setLineData(int position) {
		ListView mListView = mListMap.get(position);
		LinearLayout failedLayout = mFailureLayoutMap.get(position);
		final int position2 = position;
		TextView text01 = mHeaderTextMap1.get(position);
		// A new adapter replaces this page's previous one in mAdapterMap, so later real-time
		// results draw onto the fresh list.
		LineAdapter adapter = new LineAdapter(items.get(position));
		mListView.setAdapter(adapter);
		mAdapterMap.put(position, adapter);
		//显示头部运营时间信息
		if (!"null".equals(times.get(position))&&!TextUtils.isEmpty(times.get(position))) {
			text01.setText("首末班车 "+times.get(position));
			starttime = times.get(position);
		}else {
			text01.setText("首末班车 ");
			starttime = "";
		}
		// A station passed in by name becomes the selection, and the panel will open on the result
		// because isFirst is cleared.
		if (!TextUtils.isEmpty(near_station)) {
			isFirst = false;
			//设置当前站点背景图
			//默认为0
			int flag = 0;
			//取出站点总数
			int size = items.get(position).size();
			for (int i = 0; i < size; i++) {
				BusLineDetailBean bean = items.get(position).get(i);
				// The first station whose name matches wins; if none matches, flag stays 0 and the
				// first station is selected.
				if (bean.getStationname().equals(near_station)) {
					//获得站点位置下标
					flag = i;
					break;
				}
			}
			BusLineDetailBean bean = items.get(position).get(flag);
			adapter.setSelectItem(flag);
			adapter.notifyDataSetInvalidated();
			// The index is 1-based: a match at row 2 selects row 2 and requests with index 3.
			getRealTimeData(position, flag+1, bean.getRouteid(), bean.getSegmentid(),bean.getStationseq());

		}else {
			// Without a station passed in, the last stop is selected and isFirst keeps the panel
			// closed when its data arrives.
			isFirst = true;
			//设置当前站点背景图
			int i = items.get(position).size();
			BusLineDetailBean bean = items.get(position).get(i-1);
			adapter.setSelectItem(i-1);
			adapter.notifyDataSetInvalidated();
			//默认调用最后一站实时数据
			getRealTimeData(position, i, bean.getRouteid(), bean.getSegmentid(),bean.getStationseq());
		}
		//30秒轮询
		timer.removeCallbacks(run);
		// Removing the pending run first keeps a single poll queued, and each page load restarts
		// the 30-second wait.
		timer.postDelayed(run, 30000);
		//选择站点绘制下标
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {

				// Clicks are ignored until this page has an adapter.
				if (mAdapterMap.get(position2)!=null) {
					//如果选择头部则不做操作
					if (pos-1>=0) {
						isFirst = false;
						if (isShow) {
							hide();
						}
						mAdapterMap.get(position2).setSelectItem(pos-1);
						mAdapterMap.get(position2).notifyDataSetInvalidated();
						BusLineDetailBean bean = (BusLineDetailBean) mAdapterMap.get(position2).getItem(pos-1);
						getRealTimeData(position2,pos, bean.getRouteid(), bean.getSegmentid(),bean.getStationseq());

					}


				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling hides the panel; slow scrolling leaves it open.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					//列表快速滑动时隐藏实时信息面板
					if (isShow) {
						hide();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


			}
		});
		// This page's failure view is shown by a failed real-time request; tapping it reloads the
		// whole page through SET_LINE_DATA.
		failedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SET_LINE_DATA;
				msg.arg1 = position;				
				handler.sendMessage(msg);
			}
		});
	}
	//跟新数据
	private void getRealTimeData(int position,int index,
			String routeid,String segmentid,String stationseq) {
		// Offline, only a toast is shown and the cur_* fields keep describing the previous
		// request.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		else {
			// The arguments are saved before sending, so the refresh button and the timer repeat
			// this exact station even if the request fails.
			cur_position = position;
			cur_index = index;
			cur_routeid = routeid;
			cur_segmentid = segmentid;
			cur_stationseq = stationseq;
			HashMap<String, String> params = new HashMap<String,String>();
			// Asks for buses near one station, identified by route, segment and station sequence.
			params.put("a", "station_info_common");
			//线路id
			params.put("routeid",routeid);
			params.put("segmentid",segmentid);
			//当前站明细
			params.put("stationseq",stationseq);

			real_url = Util.getBusUrl(params);
			real_url = SignatureUtil.encryptUrl(real_url);
			mDataRequestUtil.request(real_url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					// 数据校验工具类
					if (!ValidateHelper.isHogeValidData(mContext, t, true)) {
						return;
					}	
					Message msg = new Message();
					msg.what = SET_REAL_TIME_DATA;
					// The page and index travel with the message, so the result is drawn on the
					// page that asked even if the user has switched pages since.
					msg.arg1 = position;
					msg.arg2 = index;
					msg.obj = t;
					//请求成功后发异步消息设置实时数据
					handler.sendMessage(msg);

				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				//请求失败
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);	
					}	
					// Failure is shown on the requesting page, not on the page currently visible.
					LinearLayout requestLayout = mRequestLayoutMap.get(position);
					LinearLayout failedLayout = mFailureLayoutMap.get(position);
					requestLayout.setVisibility(View.GONE);
					failedLayout.setVisibility(View.VISIBLE);

				}
			});
		}
	}
	//解析数据
	private void parseRealTimeData(String data) throws Exception {
		JSONObject object = new JSONObject(data);
		//解析消息提示
		realMessage = "";
		realDatas = new ArrayList<BusRealTimeBean>();

		// A non-empty message means the server sent a notice instead of bus data; the result array
		// is read only when message is empty.
		if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(object, "message"))) {
			//解析实时站点数据，有实时数据
			JSONArray array = object.getJSONArray("result");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				BusRealTimeBean bean = new  BusRealTimeBean();
				//解析站点名
				bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
				//解析离选择站点数量
				bean.setStationnum(JsonUtil.parseJsonBykey(obj, "stationnum"));
				//解析到站时间
				bean.setActdatetime(JsonUtil.parseJsonBykey(obj, "actdatetime"));
				//解析是否为4g数据
				bean.setFlag_title(JsonUtil.parseJsonBykey(obj, "flag_title"));
				//解析车辆编号
				bean.setBusselfid(JsonUtil.parseJsonBykey(obj, "busselfid"));
				realDatas.add(bean);
			}		
			return ;	
		}
		//否则从message中解析提示文字
		realMessage = JsonUtil.parseJsonBykey(object, "message");

	}
	//设置实时数据
	private void setRealTimeData(int position,int index,String data) {
		try {
			// Parse errors are dropped; the reset fields then make this call behave as if no buses
			// were found.
			parseRealTimeData(data);
		} catch (Exception e) {
		}

		//有提示信息
		if (!TextUtils.isEmpty(realMessage)) {
			//设置实时数据横条
			mRealDataPopLayout02.setVisibility(View.GONE);
			// A notice clears the bus markers on the list and takes the single text line of the
			// panel.
			mRealData01.setText(realMessage);
			mRealData01.setTextColor(Color.WHITE);
			mAdapterMap.get(position).setChangeItem(null);
			mAdapterMap.get(position).setList(realDatas);
			mAdapterMap.get(position).notifyDataSetInvalidated();
		}
		if (realDatas!=null&&realDatas.size()>0) {
			//有数据
			BusRealTimeBean bean = realDatas.get(0);
			int size = realDatas.size();
			// The panel shows at most two buses: the first two entries, with the second line
			// hidden when there is only one.
			if (size > 1) {
				//有前后两班车的数据
				mRealDataPopLayout02.setVisibility(View.VISIBLE);
				setRealText(bean,mRealData01);
				BusRealTimeBean bean1 = realDatas.get(1);
				setRealText(bean1,mRealData02);
			}else {
				//只有一辆车的数据
				mRealDataPopLayout02.setVisibility(View.GONE);
				setRealText(bean, mRealData01);
			}
			//绘制车辆icon
			int[] positions = new int[size];
			for (int i=0;i<size;i++) {
				BusRealTimeBean bean1 = realDatas.get(i);
				try {
					//记录车辆此时位置
					positions[i] = index - Integer.parseInt(bean1.getStationnum());
				} catch (Exception e) {
				}
			}
			mAdapterMap.get(position).setChangeItem(positions);
			mAdapterMap.get(position).setList(realDatas);
			mAdapterMap.get(position).notifyDataSetChanged();
		}
		// The panel opens automatically only after the user has chosen a station, never for the
		// default last-stop load.
		if (!isShow&&!isFirst) {
			show();
		}
		// nowPosition keeps the 1-based index and is what the map screen receives.
		nowPosition = index;
		LinearLayout requestLayout = mRequestLayoutMap.get(position);
		LinearLayout failedLayout = mFailureLayoutMap.get(position);
		requestLayout.setVisibility(View.GONE);
		failedLayout.setVisibility(View.GONE);
		// Closes the refresh dialog once the result is drawn.
		if (dialog!=null) {
			dialog.dismiss();
		}


	}
	private void setRealText(BusRealTimeBean bean,TextView view) {
		// Labels are white and values cyan; Html.fromHtml turns the font tags into colored spans,
		// giving text such as " 车辆 id 已于 time 到达 stop ,距离本站还有 N站".
		StringBuilder sb = new StringBuilder();
		//设置实时数据数据样式
		sb.append("<font color='#ffffff'>"+" 车辆 "+"</font>")
		.append("<font color='#6addeb'>"+bean.getBusselfid()+"</font>")
		.append("<font color='#ffffff'>"+" 已于 "+"</font>")
		.append("<font color='#6addeb'>"+bean.getActdatetime()+"</font>")
		.append("<font color='#ffffff'>"+" 到达 "+"</font>")
		.append("<font color='#6addeb'>"+bean.getStationname()+"</font>")
		.append("<font color='#ffffff'>"+" ,距离本站还有 "+"</font>")
		.append("<font color='#6addeb'>"+bean.getStationnum()+"站"+"</font>");
		view.setText(Html.fromHtml(sb.toString()));
	}
	//显示时实时信息面板
	private void show() {

		// Makes the panel visible, plays the slide-in animation and marks it open.
		mRealDataPop.setVisibility(View.VISIBLE);
		mRealDataPop.startAnimation(anim_bottom_in);
		isShow = true;
	}
	//隐藏时时面板
	private void hide() {

		// Hides the panel, plays the slide-out animation and marks it closed.
		mRealDataPop.setVisibility(View.GONE);
		mRealDataPop.startAnimation(anim_bottom_out);
		isShow = false;
	}
	Handler handler = new Handler() {
		// Every step of the load chain runs here, on the thread that owns this handler, and
		// request callbacks pass their results in as messages.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//请求公交线路
			case GET_LINE_DATA:
				getLineData();
				break;
				//设置Tag
			case SET_TAGS:
				// Appending an empty string turns the message object into the JSON text.
				setTags(msg.obj+"");
				break;
				//绘制公交线路
			case SET_LINE_DATA:
				setLineData(msg.arg1);
				break;
				//绘制实时数据
			case SET_REAL_TIME_DATA:
				setRealTimeData(msg.arg1,msg.arg2,msg.obj+"");
				break;
				//更新实时数据
			case GET_REAL_TIME_DATA:
				// Refreshing needs a previous request; before the first station load this message
				// does nothing.
				if (!TextUtils.isEmpty(cur_routeid)&&!TextUtils.isEmpty(cur_segmentid)&&!TextUtils.isEmpty(cur_stationseq)) {
					getRealTimeData(cur_position,cur_index, cur_routeid, cur_segmentid, cur_stationseq);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	//定时器每30秒刷新数据
	Handler timer = new Handler();
	Runnable run =new Runnable() {

		@Override
		public void run() {
			// The runnable reschedules itself every 30 seconds whether or not it fires, so pausing
			// only skips requests and onDestroy is what stops the loop.
			if (isAutoRefresh) {
				handler.sendEmptyMessage(GET_REAL_TIME_DATA);
			}
			timer.postDelayed(this, 30000);			
		}
	};
	protected void onResume() {
		super.onResume();
		isAutoRefresh = true;
	};
	protected void onPause() {
		super.onPause();
		isAutoRefresh = false;
	};
	protected void onDestroy() {
		// Removing the pending runnable ends the 30-second loop when the screen is destroyed.
		timer.removeCallbacks(run);
		super.onDestroy();
	};
	/**
	 * Rows for one direction: selectItem marks the chosen station, and station_position holds bus
	 * locations as 1-based station indexes, parallel to the real-time beans in data.
	 */
	private class LineAdapter extends BaseAdapter {
		private ArrayList<BusLineDetailBean> list;
		private ArrayList<BusRealTimeBean> data;
		private int[] station_position;
		/**
		 * -1 means no station is selected.
		 */
		private int selectItem = -1;

		public LineAdapter(ArrayList<BusLineDetailBean> list) {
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
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		public void setChangeItem(int[] station_position) {
			this.station_position = station_position;
		}
		public void setList(ArrayList<BusRealTimeBean> data) {
			this.data = data;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.bus_line_detail_list_item, null);
			ImageView spot = (ImageView) view.findViewById(R.id.line_list_item_icon_spot);
			ImageView fourG = (ImageView) view.findViewById(R.id.line_list_item_icon_4g);
			ImageView bus = (ImageView) view.findViewById(R.id.line_list_item_icon_bus);
			TextView station = (TextView) view.findViewById(R.id.line_list_item_station);
			TextView time = (TextView) view.findViewById(R.id.line_list_item_time);
			BusLineDetailBean bean = list.get(position);
			//站点名
			station.setText(bean.getStationname());
			// The map and flag array are filled only for the row being drawn; they are rebuilt on
			// every call.
			Map<Integer, BusRealTimeBean> map = new HashMap<Integer, BusRealTimeBean>();
			boolean[] positions = new boolean[list.size()];
			if (station_position!=null) {
				for (int i = 0 ; i < station_position.length; i++) {
					// The 0-based row is compared as position + 1 against the 1-based bus indexes,
					// and the bean at the same index supplies the arrival data.
					if (station_position[i]==position+1) {
						positions[position] = true;
						map.put(position, data.get(i));
					}
				}
			}

			//绘制下标
			if (position==selectItem) {
				spot.setImageResource(R.drawable.bus_icon_myloc_2x);
				//绘制文字颜色
				fourG.setVisibility(View.GONE);
				bus.setVisibility(View.GONE);
				time.setVisibility(View.GONE);
				station.setTextColor(0xff3bc697);

			}else if (station_position!=null){	
				// A row with a bus shows red text, the arrival time and the bus icon, plus the 4G
				// icon only when flag_title is non-empty.
				if (positions[position]) {
					//绘制到达时间
					BusRealTimeBean b = map.get(position);
					time.setText("到站时间 " + b.getActdatetime());
					spot.setVisibility(View.GONE);
					//绘制文字颜色
					station.setTextColor(0xffdd5858);
					time.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(b.getFlag_title())) {
						fourG.setVisibility(View.GONE);
						bus.setVisibility(View.VISIBLE);
					}else {
						fourG.setVisibility(View.VISIBLE);
						bus.setVisibility(View.VISIBLE);
					}
				}else {
					// Rows without a bus are drawn as plain gray stations.
					spot.setImageResource(R.drawable.bus_icon_spot_2x);
					//绘制文字颜色
					fourG.setVisibility(View.GONE);
					bus.setVisibility(View.GONE);
					time.setVisibility(View.GONE);
					station.setTextColor(0xff999999);

				}

			}else {
				// Before any bus data arrives, every row except the selected one is drawn as a
				// plain gray station.
				spot.setImageResource(R.drawable.bus_icon_spot_2x);
				//绘制文字颜色
				fourG.setVisibility(View.GONE);
				bus.setVisibility(View.GONE);
				time.setVisibility(View.GONE);
				station.setTextColor(0xff999999);
			}


			return view;
		}
	}
	//给字符串部分着色
	private SpannableString transColor(String s){
		SpannableString builder = new SpannableString(s);
		ForegroundColorSpan colorSpanstart = new ForegroundColorSpan (0xff3b9ac6);
		//部分字符串着色
		builder.setSpan(colorSpanstart, 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	//给字符串着色
	private SpannableString transColor2(String s){
		SpannableString builder = new SpannableString(s);
		ForegroundColorSpan colorSpanstart = new ForegroundColorSpan (0xff999999);
		//整个字符串着色
		builder.setSpan(colorSpanstart, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	//非第一页时屏蔽左滑手势
	boolean isCanScrollToRight = true;
	public void left2Right() {
		// The base class's swipe-back gesture runs only on the first page, so a swipe on later
		// pages is left for the pager.
		if (isCanScrollToRight) {
			super.left2Right();
		}		
	}
	@Override
	public void onPageChangeListener(int position) {
		//判断返回左滑是否可用
		if (position==0) {
			isCanScrollToRight = true;
		}else {
			isCanScrollToRight = false;

		}
		if (isShow) {
			hide();
		}
		// Every page change reloads that page's list with a new adapter, a new real-time request
		// and a restarted poll, and records the page for the map screen.
		nowIndex = position;
		Message msg = new Message();
		msg.what = SET_LINE_DATA;
		//得到选中项下标
		msg.arg1 = position;
		handler.sendMessage(msg);
	}



}
