/*
 * Lists every bus route that serves a station, fetched from the bus service for the
 * comma-separated station ids passed in the intent, and lets the user narrow the list to one of
 * several stations with the same name. The intent extras are read before base setup, initActionBar
 * then sets the favourite state, splits the ids and posts GET_DATA to the handler. getData posts a
 * valid reply as PARSE_DATA, and parseData builds the route groups, the per-station filter map and
 * both adapters. Picking a filter row, or a result code 100 from the map screen, posts
 * SET_ITEM_DATA, which keeps only the groups that contain that station. Each route row fetches its
 * nearest-bus distance by itself and caches the reply by row position, in one map per direction.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusFavorStationBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryStationBean;
import com.zenbefen.android.library.basewx.bean.BusStationDetailBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.JSONHelper;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交-站点详情列表
 */
public class BusStationDetailListActivity extends BaseDetailActivity {

	/**
	 * Pull-to-refresh list of route groups; onItemClick treats its first two positions as non-data
	 * rows.
	 */
	private XListView mListView;
	/**
	 * Created in parseData, or in SET_ITEM_DATA when parseData has not created it yet;
	 * SET_ITEM_DATA swaps its list in place.
	 */
	private MyStationAdapter mStationAdapter;
	
	/**
	 * Drop-down list of same-named station ids; whether it is showing is tracked in isShow by
	 * show() and hide().
	 */
	private ListView mFilterList;
	private TextView mFilterText;
	private ImageView mFilterBtn;
	private MyFilterAdapter mFilterAdapter;
	
	/**
	 * Station name and id come from the intent; station_id may hold several ids joined by commas,
	 * one per same-named stop.
	 */
	private String station_name;
	private String station_id;
	private TextView titleView;
	/**
	 * Favourite toggle icon added to the action bar; its image and the favored flag are always
	 * changed together.
	 */
	private ImageView menuView;
	
	/**
	 * One inner list per route object in the reply, holding that route's station entries; the row
	 * adapter treats index 0 and index 1 as the route's two directions.
	 */
	private ArrayList<ArrayList<BusStationDetailBean>> list;
	/**
	 * One route id per reply entry, filled in the same order as list.
	 */
	private ArrayList<String> routeIds;
	/**
	 * Ids split from station_id; parseData removes every id that no returned route serves, and the
	 * filter adapter shares this list.
	 */
	private ArrayList<String> stationIds;
	
	/**
	 * Maps each remaining station id to the beans whose stationid equals it; after parseData every
	 * value holds at least one bean.
	 */
	private HashMap<String, ArrayList<BusStationDetailBean>> datas;
	
	/**
	 * Mirrors whether a BusFavorStationBean row exists for station_id; the menu click reads it to
	 * choose between delete and save.
	 */
	private boolean favored;
	private boolean isShow = false;
	
	/**
	 * Built in parseData as each route's segmentname2 without '@', each followed by "、"; the
	 * favourite click drops the final separator.
	 */
	private String segmentNames = "";//途经站点名称
	
	
	/**
	 * Message codes for the handler: fetch, parse a reply, and filter to one station id.
	 */
	private static final int GET_DATA = 0;
	private static final int PARSE_DATA = 1;
	private static final int SET_ITEM_DATA = 2;
	
	/**
	 * 上一次请求返回的数据,主要用于正反向切换无需再次联网请求
	 */
	private Map<Integer, String> real_data1 = new HashMap<Integer, String>();
	/**
	 * Reply for each row's second direction (index 1), keyed by row position; real_data1 holds the
	 * first direction the same way.
	 */
	private Map<Integer, String> real_data2 = new HashMap<Integer, String>();
	
	/**
	 * Created on the main thread with no explicit looper, so these steps run there in posting
	 * order and may touch views.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				getData();
				break;
			case PARSE_DATA:
				// msg.obj is the raw reply text; concatenating with "" turns it into a String.
				parseData(msg.obj+"");
				break;
			case SET_ITEM_DATA:
				// The station id chosen in the filter list or returned by the map screen.
				String id = msg.obj+"";
				
				ArrayList<ArrayList<BusStationDetailBean>> items = new ArrayList<ArrayList<BusStationDetailBean>>();
				
				// A route group is added once if any bean in it has a stationid equal to the
				// chosen id.
				int len = list.size();
				// Example: groups A{stationid 12, 12} and B{stationid 34}, with id "12", leave
				// items = [A].
				for(int a=0;a<len;a++){
					ArrayList<BusStationDetailBean> l = list.get(a);
					int size = l.size();
					for(int b=0;b<size;b++){
						BusStationDetailBean b1 = l.get(b);
						if(id.equals(b1.getStationid())){
							items.add(l); 
							break;
						}
					}
				}
				
				if(mStationAdapter == null){
					mStationAdapter = new MyStationAdapter(items);
					mListView.setAdapter(mStationAdapter);
				} else{
					// Positions now point to different route groups, so cached replies keyed by
					// the old positions must be dropped or they would show under the wrong rows.
					real_data1.clear();
					real_data2.clear();
					mStationAdapter.setList(items);
					mStationAdapter.notifyDataSetChanged();
				}
				
				 // Close the filter drop-down once a station is chosen.
				 hide();
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Both extras are read before super.onCreate so they are already set when base-class setup
		// runs; initActionBar depends on them.
		Intent intent = getIntent();
		station_name = intent.getStringExtra("stationname");
		station_id = intent.getStringExtra("stationid");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_station_detail_list);

		// getViews must run before setListeners, which attaches listeners to those views and to
		// menuView from initActionBar.
		initBaseViews();
		getViews();
		setListeners();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Hare
		// becomes O''Hare; null passes through.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		
		// With an empty name the action bar keeps its default title.
		if(!TextUtils.isEmpty(station_name)){
			titleView = actionBar.setTitle(station_name);
		}
		menuView = new ImageView(mContext);
		actionBar.addMenu(103,menuView);

		// Without a station id nothing can be requested, so the screen shows a failure toast and
		// closes.
		if(!TextUtils.isEmpty(station_id)){
			
			// A favourite row stored for this id decides the starting icon and flag.
			List<BusFavorStationBean> favors = fdb.findAllByWhere(BusFavorStationBean.class, "stationid='"+escapeSql(station_id)+"'");
			if(favors.size()>0){
				menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
				favored = true;
			}else{
				menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
				favored = false;
			}
			
			// "12,34" gives ["12","34"]; the list is copied into an ArrayList because
			// Arrays.asList is fixed-size and parseData calls removeAll on it.
			String[] ids = station_id.split(",");
			stationIds = new ArrayList<String>(Arrays.asList(ids));
			
			// The fetch is posted, not called, so it runs after the current message finishes.
			handler.sendEmptyMessage(GET_DATA);
			
			//将访问过的站点存入数据库
			List<BusHistoryStationBean> history = fdb.findAllByWhere(BusHistoryStationBean.class, "station='"+escapeSql(station_name)+"'");
			if(history.size() == 0){
				BusHistoryStationBean bean = new BusHistoryStationBean();
				bean.setStation(station_name);
				bean.setStationid(station_id);
				fdb.save(bean);
			}
			
		}else{
			showToast(R.string.load_failure);
			this.finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the map screen's reply carries the chosen station id
		// under "id".
		if(100 == resultCode){
			//另一站点的路线
			String id =data.getStringExtra("id");
			Message msg = new Message();
			msg.what = SET_ITEM_DATA;
			msg.obj = id;
			handler.sendMessage(msg);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			// The result code is set before leaving so the calling screen receives 100.
			setResult(100);
			goBack();
		}
		return false;
	}
	
	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		mFilterList = (ListView) findViewById(R.id.bus_station_filter_list);
		mFilterText = (TextView) findViewById(R.id.bus_station_filter_name);
		mFilterBtn = (ImageView) findViewById(R.id.bus_station_filter_btn);
	}

	public void setListeners() {
	
		// Toggles the favourite row and flips the icon and flag only after the database call
		// returns without throwing.
		menuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(favored){
					try {
						fdb.deleteByWhere(BusFavorStationBean.class, "stationid='"+escapeSql(station_id)+"'");
						menuView.setImageResource(R.drawable.bus_navbar_favor_btn_select_bg);
						favored = false;
						showToast(R.string.remove_favor_success);
					} catch (Exception e) {
						showToast(R.string.remove_favor_fail);
					}
				}else{
					try {
						BusFavorStationBean bean = new BusFavorStationBean();
						bean.setStationid(station_id);
						bean.setStationname(station_name);
						//站点简介
						bean.setBrief(segmentNames.substring(0,segmentNames.lastIndexOf("、")));
						fdb.save(bean);
						menuView.setImageResource(R.drawable.bus_navbar_favored_btn_select_bg);
						favored = true;
						showToast(R.string.add_favor_success);
					} catch (Exception e) {
						showToast(R.string.add_favor_fail);
					}
				}
			}
		});
		
		// Tapping the failure layout swaps it for the loading layout and fetches again.
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				
				handler.sendEmptyMessage(GET_DATA);
			}
		});
		
		//站点'筛选按钮'
		mFilterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button and text both toggle the drop-down.
				if(isShow){
					hide();
				}else{
					show(); 
				}
			}
		});
		//站点'筛选按钮'
		mFilterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShow){
					hide();
				}else{
					show(); 
				}
			}
		});
		
		//路线列表的下拉刷新事件
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				//清除缓存的最近一班车数据
				real_data1.clear();
				real_data2.clear();			
				handler.sendEmptyMessage(GET_DATA);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
		
		//路线列表的ITEM事件
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(position-2>=0){//空白头、脚也有位置
					
					// The tag is the group's first bean set in getView, so the route opened is
					// that bean's route even after the reverse button was used; the title joins
					// the row's number and type texts.
					BusStationDetailBean bean = (BusStationDetailBean) view.getTag();
					TextView name = (TextView) view.findViewById(R.id.bus_item_line_name);
					TextView type = (TextView) view.findViewById(R.id.bus_item_line_type);
					String stationname = name.getText().toString()+type.getText().toString();
					
					Intent intent = new Intent(BusStationDetailListActivity.this, BusLineDetailListActivity.class);
					intent.putExtra("routeid", bean.getRouteid());
					intent.putExtra("stationname", stationname);
					startActivity(intent);
				}
			}
		});
		
		
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling closes the drop-down so it does not cover the scrolling list.
				if(scrollState == SCROLL_STATE_FLING && isShow){
					hide();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			}
		});
		
		//站点筛选列表的ITEM事件
		mFilterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Null until parseData has run; each filter item is a station id string.
				if(mFilterAdapter != null){
					
					Message msg = new Message();
					msg.what = SET_ITEM_DATA;
					msg.obj = mFilterAdapter.getItem(position);
					handler.sendMessage(msg);
					
				}
			}
		});
		
	}
	
	/**
	 * 访问数据
	 */
	private void getData() {
		
		// The toast only warns; the request is still sent, and a failure reaches the error
		// listener.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		// "a" selects the service action; the URL is then signed before use.
		params.put("a", "station_line2");
		params.put("stationid",station_id);
		
		String url = Util.getBusUrl(params);
		url = SignatureUtil.encryptUrl(url);
				
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				
				// stopRefresh is called on both branches so the pull-to-refresh header never stays
				// stuck when the response is rejected; a rejected response shows the failure layout.
				if(!ValidateHelper.isHogeValidData(mContext, t, true)){
					mListView.stopRefresh();
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else{
					
					mListView.stopRefresh();
					mListView.setRefreshTime(System.currentTimeMillis()+"");
					
					Message msg = new Message();
					msg.what = PARSE_DATA;
					msg.obj = t;
					handler.sendMessage(msg);
				}
				
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				
				// When offline, getData has already shown the no-connection toast.
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				
				mListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	
	/**
	 * show and hide keep isShow in step with the drop-down's visibility.
	 */
	private void show(){
		mFilterList.setVisibility(View.VISIBLE);
		isShow = true;
	}
	
	private void hide(){
		mFilterList.setVisibility(View.GONE);
		isShow = false;
	}
	

	private void parseData(String data) {
		
		// An empty JSON array means no route serves the station, so the screen closes.
		if("[]".equals(data)){
			Toast.makeText(this, "无线路信息", 2500).show();
			this.finish();
			return;
		}
		try {
			
			// The top-level object maps keys to route objects; HashMap iteration order is
			// unspecified, so row order need not follow the reply, and each value's string form is
			// parsed again below.
			Map map = JSONHelper.parseObject(data, HashMap.class);
			Set keys = map.keySet();
			Iterator it = keys.iterator();
			ArrayList<String> results = new ArrayList<String>();
			routeIds = new ArrayList<String>();
			
			while (it.hasNext()) {
				Object key = it.next();
				Object value = map.get(key);
				
				results.add(value+"");
			}
			
			list = new ArrayList<ArrayList<BusStationDetailBean>>();
			//站点详情信息集合
			ArrayList<BusStationDetailBean> items = new ArrayList<BusStationDetailBean>();
			
			for(String result:results){
				
				JSONObject obj = new JSONObject(result);
				JSONArray array = obj.getJSONArray("station");
				
				// Appended to, not reset, by each parse.
				segmentNames = segmentNames + parseName3(JsonUtil.parseJsonBykey(obj, "segmentname2")) + "、";
				
				routeIds.add(JsonUtil.parseJsonBykey(obj, "routeid"));
				
				ArrayList<BusStationDetailBean> beans = new ArrayList<BusStationDetailBean>();
				
				int l = array.length();
				for(int i=0;i<l;i++){
					JSONObject object = array.getJSONObject(i);
					BusStationDetailBean bean = new BusStationDetailBean();
					// Segment name is taken from the route object, so every bean in a group shares
					// it, while the other fields come from each station entry.
					bean.setSegmentname(JsonUtil.parseJsonBykey(obj, "segmentname2"));
					bean.setRouteid(JsonUtil.parseJsonBykey(object, "routeid"));
					bean.setSegmentid(JsonUtil.parseJsonBykey(object, "segmentid"));
					bean.setStationid(JsonUtil.parseJsonBykey(object, "stationid"));
					bean.setStationseq(JsonUtil.parseJsonBykey(object, "stationseq"));
					bean.setStationname(JsonUtil.parseJsonBykey(object, "stationname"));
					bean.setBlatitude(JsonUtil.parseJsonBykey(object, "blatitude"));
					bean.setBlongitude(JsonUtil.parseJsonBykey(object, "blongitude"));
					bean.setStarttime(JsonUtil.parseJsonBykey(object, "starttime"));
					bean.setStart_station(JsonUtil.parseJsonBykey(object, "start_station"));
					bean.setEnd_station(JsonUtil.parseJsonBykey(object, "end_station"));
					
					beans.add(bean);
					// items collects beans from all routes in one flat list for the station
					// grouping below.
					items.add(bean);
				}
				list.add(beans);
			}
			
			// A new adapter also resets every row's direction flag to the first direction.
			mStationAdapter = new MyStationAdapter(list);
			mListView.setAdapter(mStationAdapter);
			mListView.setPullLoadEnable(false);
			
			//站点筛选数据
			datas = new HashMap<String, ArrayList<BusStationDetailBean>>();
			
			// Example: stationIds [12,34] with beans for 12 on routes A and B gives {12:[A's bean,
			// B's bean], 34:[]}.
			for(String id : stationIds){

				ArrayList<BusStationDetailBean> temps = new ArrayList<BusStationDetailBean>();
				
				for(BusStationDetailBean b:items){
					
					if(id.equals(b.getStationid())){
						temps.add(b);
					}
					
				}
				
				 datas.put(id, temps);
				
			}
			
			//当前站点已无线路信息
			ArrayList<String> ids = new ArrayList<String>();
			// Empty ids are collected and removed after the loop, since removing from stationIds
			// while iterating it would throw ConcurrentModificationException.
			for(String id : stationIds){
				if(datas.get(id).size() == 0){
					datas.remove(id);
					ids.add(id);
				}
			}
			//移除已无线路信息的站点id
			stationIds.removeAll(ids);
			
			// Renders "共有 N 个同名站点" in grey with N in red; N counts only the ids left after
			// removal.
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#999999'>")
			.append("共有 ")
			.append("</font>")
			.append("<font color='#DD5858'>")
			.append(stationIds.size())
			.append("</font>")
			.append("<font color='#999999'>")
			.append(" 个同名站点")
			.append("</font>");
			mFilterText.setText(Html.fromHtml(sb.toString()));
			
			// The filter adapter holds references to datas and stationIds, not copies.
			mFilterAdapter = new MyFilterAdapter(datas, stationIds);
			mFilterList.setAdapter(mFilterAdapter);
			
			mListView.setVisibility(View.VISIBLE);
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.GONE);
			
		} catch (Exception e) {
			
			showToast(R.string.load_failure);
			mRequestLayout.setVisibility(View.GONE);
			mLoadingFailureLayout.setVisibility(View.VISIBLE);
			LogUtil.d("BusStationDetailListActivity parseData() e = " + e);
		}
	}
	
	/**
	 * 将线路名称拆成"编号@类型"的形式,已含'@'时原样返回
	 * @param name
	 * @return
	 */
	private String parseName(String name){
		
		// Example "52路快线": dropping 路 gives "52快线", the last digit run is "52", split gives ["",
		// "快线"], so the result is "52@快线"; "52路" splits to an empty array and gives "52@ ", "夜1"
		// gives "夜1@ ", and three or more pieces return the name unchanged.
		if(!name.contains("@")){
			//去掉中文'路'字
			String regex = "\\d+";
			String temp = name.replace("路", "");
			
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(temp);
			String b = "";
			while (m.find()) {
				b = m.group();
			}
			String[] array = temp.split(regex);
			
			if(array.length == 0){
				name = b + "@"+ " ";
			} else if(array.length == 1){
				name = array[0] + b + "@" + " ";
			} else if(array.length == 2){
				name = array[0] + b + "@" + array[1];
			}
		
			return name;
		}
		return name;
	}
	
	/**
	 * 线路名称:不含'@'时取最后一段字母数字加'路',否则去掉'@'
	 */
	private String parseName2(String name){
		
		if(!name.contains("@")){

			// Without '@' the last letter-digit run plus 路 is returned, e.g. "K52快线" gives "K52路";
			// with '@' the '@' is removed.
			String regex = "[0-9a-zA-Z]+";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(name);
			String b = null;
			while (m.find()) {
				b = m.group();
			}
			return b + "路";
			
		}
		return name.replace("@", "");
	}
	
	/**
	 * 适用方法:站点名称 e.g. 52路@南戏址南 -> 52路南戏址南
	 */
	private String parseName3(String name){
		if(name.contains("@")){
			return name.replace("@", "");
		}
		
		return name;
	}
	
	
	/**
	 * 站点换乘全部路线adapter
	 */
	private class MyFilterAdapter extends BaseAdapter{
		
		/**
		 * Shares stationIds, so positions follow the ids left after parseData.
		 */
		private ArrayList<String> list ;
		private HashMap<String, ArrayList<BusStationDetailBean>> map;
		
		public MyFilterAdapter(HashMap<String, ArrayList<BusStationDetailBean>> map, ArrayList<String> list){
			this.map = map;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.bus_station_detail_filter_list_item, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.bus_station_filter_item_layout);
			final TextView name = (TextView) view.findViewById(R.id.bus_station_filter_item_name);
			final TextView route = (TextView) view.findViewById(R.id.bus_station_filter_item_route);
			ImageView mapbtn = (ImageView) view.findViewById(R.id.bus_station_filter_item_map);

			// Even rows are white and odd rows light grey.
			if(position%2 == 0){
				layout.setBackgroundColor(Color.WHITE);
			}else{
				layout.setBackgroundColor(0xfff7f7f7);
			}
			
			name.setText(station_name);
			final String id = list.get(position);
			
			String s = "";
			// Every id here has at least one bean, since parseData removed empty ones, so get(0)
			// below cannot run past the end.
			for(BusStationDetailBean b : map.get(id)){
				s = s + parseName2(b.getSegmentname()) + "、";
			}
			
			final String lat = map.get(id).get(0).getBlatitude();
			final String lng = map.get(id).get(0).getBlongitude();
			//站点简介
			route.setText(s.substring(0, s.lastIndexOf("、")));
			
			//查看地图
			mapbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opened for a result; a result code 100 with "id" is turned into
					// SET_ITEM_DATA by onActivityResult.
					Intent intent = new Intent(BusStationDetailListActivity.this, BusStationDetailMapActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("route", route.getText().toString());
					intent.putExtra("name", name.getText().toString());
					startActivityForResult(intent, 0);
					hide();
				}
			});
			
			return view;
		}
		
	}

	/**
	 * 本站点的全部路线adapter
	 */
	private class MyStationAdapter extends BaseAdapter {
		
		private ArrayList<ArrayList<BusStationDetailBean>> list;
		//正反向标识数组
		private boolean[] flags;
		
		public MyStationAdapter(ArrayList<ArrayList<BusStationDetailBean>> list){
			this.list = list;
			flags = new boolean[list.size()];
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; item clicks read the bean from the row view's tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setList(ArrayList<ArrayList<BusStationDetailBean>> list) {
			this.list = list;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.bus_near_list_item, null);
			final TextView name = (TextView) view.findViewById(R.id.bus_item_line_name);
			final TextView type = (TextView) view.findViewById(R.id.bus_item_line_type);		
			final TextView travel = (TextView) view.findViewById(R.id.bus_item_travel);
			final TextView lately = (TextView) view.findViewById(R.id.bus_item_lately_station);
			
			final TextView num = (TextView) view.findViewById(R.id.bus_item_station_num);
			final ImageView reverse = (ImageView) view.findViewById(R.id.bus_item_reverse_btn);
			
			ImageView favor = (ImageView) view.findViewById(R.id.bus_item_favor_btn);
			favor.setVisibility(View.GONE);
 
			final ArrayList<BusStationDetailBean> childs = list.get(position);
			// A row first shows the group's first bean, the first direction.
			final BusStationDetailBean bean = childs.get(0);
			view.setTag(bean);
			String s = parseName(bean.getSegmentname());
			
			travel.setTextColor(0xff666666);
			travel.setText(bean.getStart_station()+" - "+bean.getEnd_station());
			
			// The service can send the literal text "null" for a missing start time, so that is
			// treated as empty.
			if(!TextUtils.isEmpty(bean.getStarttime())&&!"null".equals(bean.getStarttime())){
				lately.setVisibility(View.VISIBLE);
				lately.setTextColor(0xffBBBBBB);
				lately.setText("首末班车："+bean.getStart_station()+bean.getStarttime());
			}else{
				lately.setVisibility(View.INVISIBLE);
			}
			
			// parseName output "52@快线" fills name with "52" and type with "快线".
			if(s.contains("@")){
				String[] ss = s.split("@");
				name.setText(ss[0]);
				type.setText(ss[1]);
			}else{
				name.setText(s);
				type.setVisibility(View.GONE);
			}
			
			// The reverse button is visible only for groups of two; other sizes keep the layout's
			// default visibility.
			if(1 == childs.size()){
				reverse.setVisibility(View.INVISIBLE);
			}else if(2 == childs.size()){
				reverse.setVisibility(View.VISIBLE);
			}
			
			//最近一班车距离
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "station_info_common");
			params.put("routeid", bean.getRouteid());
			params.put("segmentid", bean.getSegmentid());
			params.put("stationseq", bean.getStationseq());
			
			String url = Util.getBusUrl(params);
			url = SignatureUtil.encryptUrl(url);
			
			// A null entry means no valid reply is stored yet, so each getView for that row sends
			// a request until one arrives; the null error listener leaves the distance text
			// unchanged on failure.
			if(real_data1.get(position) == null){
				
				mDataRequestUtil.request(url, new SuccessResponseListener() {
					@Override
					public void successResponse(String t) {
						if(ValidateHelper.isHogeValidData(mContext, t, true)){
							
							// Only replies that pass validation are cached.
							real_data1.put(position, t);
							
							try {
								
								JSONObject obj = new JSONObject(t);
								
								// An empty "message" means "result" holds data and the first
								// entry's stationnum is shown; otherwise the message text replaces
								// the distance.
								if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))){
									
									JSONArray array = obj.getJSONArray("result");
									if(array.length()>0){
										
										JSONObject object = array.getJSONObject(0);
										
										StringBuilder sb = new StringBuilder();
										sb.append("<font color='#999999'>")
										.append("最近一班车距离 ")
										.append("</font>")
										.append("<font color='#DD5858'>")
										.append(JsonUtil.parseJsonBykey(object, "stationnum")+"站")
										.append("</font>");
										num.setText(Html.fromHtml(sb.toString()));
									}
								} else{
									
									num.setText(JsonUtil.parseJsonBykey(obj, "message"));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				}, null);
				
				
			}else{
				
				try {
					
					JSONObject obj = new JSONObject(real_data1.get(position));
					
					if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))){
						
						JSONArray array = obj.getJSONArray("result");
						if(array.length()>0){
							
							JSONObject object = array.getJSONObject(0);
							
							StringBuilder sb = new StringBuilder();
							sb.append("<font color='#999999'>")
							.append("最近一班车距离 ")
							.append("</font>")
							.append("<font color='#DD5858'>")
							.append(JsonUtil.parseJsonBykey(object, "stationnum")+"站")
							.append("</font>");
							num.setText(Html.fromHtml(sb.toString()));
						}
					} else{
						
						num.setText(JsonUtil.parseJsonBykey(obj, "message"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			//正反向切换
			reverse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					final BusStationDetailBean bean ;
					// Each tap flips the direction: flag false shows index 1 and sets true, flag
					// true shows index 0 and sets false.
					if(flags[position]){
						bean = childs.get(0);
						flags[position] = false;
					}else{
						bean = childs.get(1);
						flags[position] = true;
					}
					
					//其他文本增加数据
					travel.setTextColor(0xff666666);
					travel.setText(bean.getStart_station()+" - "+bean.getEnd_station());
					
					if(!TextUtils.isEmpty(bean.getStarttime())&&!"null".equals(bean.getStarttime())){
						lately.setVisibility(View.VISIBLE);
						lately.setTextColor(0xffBBBBBB);
						lately.setText("首末班车："+bean.getStart_station()+bean.getStarttime());
					}else{
						lately.setVisibility(View.INVISIBLE);
					}
					
					//最近一班车距离
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("a", "station_info_common");
					params.put("routeid", bean.getRouteid());
					params.put("segmentid", bean.getSegmentid());
					params.put("stationseq", bean.getStationseq());
					params.put("version", "0.1");
					
					String url = Util.getBusUrl(params);
					url = SignatureUtil.encryptUrl(url);
					
					// The first direction's replies are cached in real_data1 and the second's in
					// real_data2, under the same row position, so both directions can be cached at once.
					final Map<Integer, String> cache = flags[position] ? real_data2 : real_data1;
					// cache is a final local, so a late reply is stored in the map chosen at tap
					// time even if the row is flipped again before it arrives.
					if(cache.get(position) == null){
						
						mDataRequestUtil.request(url, new SuccessResponseListener() {
							@Override
							public void successResponse(String t) {
								if(ValidateHelper.isHogeValidData(mContext, t, true)){
									
									cache.put(position, t);
									
									try {
										
										JSONObject obj = new JSONObject(t);
										
										if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))){
											
											JSONArray array = obj.getJSONArray("result");
											if(array.length()>0){
												
												JSONObject object = array.getJSONObject(0);
												
												StringBuilder sb = new StringBuilder();
												sb.append("<font color='#999999'>")
												.append("最近一班车距离 ")
												.append("</font>")
												.append("<font color='#DD5858'>")
												.append(JsonUtil.parseJsonBykey(object, "stationnum")+"站")
												.append("</font>");
												num.setText(Html.fromHtml(sb.toString()));
											}
										} else{
											
											num.setText(JsonUtil.parseJsonBykey(obj, "message"));
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							}
						}, null);
						
						
					}else{
						
						try {
							
							JSONObject obj = new JSONObject(cache.get(position));
							
							if(TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))){
								
								JSONArray array = obj.getJSONArray("result");
								if(array.length()>0){
									
									JSONObject object = array.getJSONObject(0);
									
									StringBuilder sb = new StringBuilder();
									sb.append("<font color='#999999'>")
									.append("最近一班车距离 ")
									.append("</font>")
									.append("<font color='#DD5858'>")
									.append(JsonUtil.parseJsonBykey(object, "stationnum")+"站")
									.append("</font>");
									num.setText(Html.fromHtml(sb.toString()));
								}
							} else{
								
								num.setText(JsonUtil.parseJsonBykey(obj, "message"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}
			});
			
			return view;
		}
	}
	
}
