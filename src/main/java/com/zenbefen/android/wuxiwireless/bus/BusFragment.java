/*
 * Drives a five-tab bus screen: a nearby list built from the device location, line and station
 * search with typed suggestions and history grids, a transfer planner with start and end fields,
 * and three favourite lists kept in a local FinalDb database. Network replies and location
 * callbacks post Message codes to one Handler, and the switch in its dispatchMessage makes the
 * view updates, so most flows run as chains of messages. The nearby flow runs getLocation,
 * handlerNearData, GET_NEAR_DATA, getNearData, PARSE_NEAR_DATA and parseNearData, and ends with a
 * reverse geocode whose address banner SHOW_PROGRESS hides again. Listeners, adapters and handler
 * cases share fields such as lat, lng, mCurStart, mCurEnd, isSelected and the two per-row reply
 * caches. getContentView must run first, since it creates the handler, finds the views and
 * installs the listeners that every later call relies on.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.BusAllRouteBean;
import com.zenbefen.android.library.basewx.bean.BusFavorRouteBean;
import com.zenbefen.android.library.basewx.bean.BusFavorStationBean;
import com.zenbefen.android.library.basewx.bean.BusFavorTransferBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryRouteBean;
import com.zenbefen.android.library.basewx.bean.BusHistoryStationBean;
import com.zenbefen.android.library.basewx.bean.BusStationDetailBean;
import com.zenbefen.android.library.basewx.bean.BusStationsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.JSONHelper;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.LogUtil;
import com.zenbefen.android.library.basewx.utils.SignatureUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2;
import com.zenbefen.android.widget.tab_viewpager.TagViewPagerLayout2.OnViewPagerScrollListener;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.NavigationAdapter;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.BusViewPager;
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

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusFragment extends BaseFragment implements OnGetGeoCoderResultListener {

	/**
	 * Tab titles in page order. Their indexes match the order in which getViews adds pages to
	 * views, and the listeners rely on index 0 being the nearby page, 1 to 3 the line, station and
	 * transfer pages, and 4 the favourites page. The double-brace form builds an anonymous
	 * ArrayList subclass that fills itself in its instance initialiser.
	 */
	private ArrayList<String> tagList = new ArrayList<String>() {
		{
			add("附近");
			add("线路");
			add("站点");
			add("换乘");
			add("收藏");
		}
	};

	/**
	 * Pages for the outer tab pager, added by getViews in tagList order. favor_views holds the
	 * three inner pages of the favourites tab in radio order: line, station, transfer.
	 */
	private List<View> views = new ArrayList<View>();
	private List<View> favor_views = new ArrayList<View>();
	private TagViewPagerLayout2 mTagViewPager;

	/**
	 * Fallback point passed to handlerNearData when parseNearData hits a JSONException, so after
	 * the toast the nearby list is requested again for this fixed point.
	 */
	private final static String WUXI_CENTER_LATITUDE = "31.490620682283";
	private final static String WUXI_CENTER_LONGITUDE = "120.310796499252";

	/**
	 * Message codes read by the switch in initHandler. Each code names the step the handler
	 * performs, and the values only need to be distinct.
	 */
	private final static int GET_LOCATION = 0;
	private final static int GET_NEAR_DATA = 1;
	private final static int SHOW_LOCATION_FAILED_UI = 2;
	private final static int PARSE_NEAR_DATA = 3;
	private final static int SHOW_PROGRESS = 4;
	private final static int GET_ADDRESS = 5;
	private final static int SET_LINE_SUGGESTIONS = 6;
	private final static int SET_STATION_SUGGESTIONS = 7;
	private final static int SET_TRANSFER_SUGGESTIONS = 8;
	private final static int SET_LINE_FAVOR_DATA = 9;
	private final static int SET_STATION_FAVOR_DATA = 10;
	private final static int SET_TRANSFER_FAVOR_DATA = 11;

	private XListView mNearList;
	private LinearLayout mNearRequestLayout;
	private LinearLayout mNearLocationFailedLayout;
	private LinearLayout mNearLocationLayout;
	private TextView mNearMapSelectBtn;
	private TextView mNearLocationBtn;
	private TextView mNearLocationText;

	private ImageView mNearToLineBtn;
	private ImageView mNearToStationBtn;
	private ImageView mNearToTransferBtn;

	private ImageView mLineClearBtn;
	private ImageView mLineClearHistoryBtn;
	private EditText mLineInput;
	private ListView mLineList;
	private TextView mLineQueryBtn;

	private ImageView mStationToMapBtn;
	private EditText mStationInput;
	private ListView mStationList;
	private TextView mStationQueryBtn;
	private ImageView mStationClearHistoryBtn;

	private ImageView mTransferMtvBtn;
	private EditText mTransferStartInput;
	private EditText mTransferEndInput;
	private ImageView mTransferExchangeBtn;
	private TextView mTransferQueryBtn;
	private ImageView mTransferClearHistoryBtn;
	private ImageView mTransferStartToMapBtn;
	private ImageView mTransferEndToMapBtn;
	private ListView mTransferList;

	private LinearLayout mLineBottomLayout;
	private LinearLayout mStationBottomLayout;
	private LinearLayout mTransferBottomLayout;

	private GridView mLineHistory;
	private GridView mStationHistory;
	private GridView mTransferHistory;

	private RelativeLayout mLineHistoryLayout;
	private RelativeLayout mStationHistoryLayout;
	private RelativeLayout mTransferHistoryLayout;

	private RadioGroup mFavorGroup;
	private BusViewPager mFavorPager;

	private XListView mFavorLineList;
	private XListView mFavorStationList;
	private XListView mFavorTransferList;

	private ImageView mLineMtvBtn;
	private ImageView mStationMtvBtn;

	private RadioButton mFavorLineRadio;
	private RadioButton mFavorStationRadio;
	private RadioButton mFavorTransferRadio;

	private ImageView mFavorLineNoData;
	private ImageView mFavorStationNoData;
	private ImageView mFavorTransferNoData;

	private MyNearAdapter mNearAdapter;
	private LineHistoryAdapter mLineHistoryAdapter;
	private StationHistoryAdapter mStationHistoryAdapter;
	private LineFavorAdapter mLineFavorAdapter;
	private StationFavorAdapter mStationFavorAdapter;
	private TransferFavorAdapter mTransferFavorAdapter;
	private LineSuggestionAdapter mLineSuggestionAdapter;
	private StationSuggestionAdapter mStationSuggestionAdapter;
	private StationSuggestionAdapter mTransferSuggestionAdapter;

	/**
	 * Last coordinates accepted by the GET_NEAR_DATA case, kept as text. The focus listeners on
	 * the transfer inputs take two empty strings to mean no fix yet and ask for a location
	 * instead. curLatLng is the same point as doubles, used for the reverse geocode.
	 */
	private String lat = "";
	private String lng = "";
	private LatLng curLatLng;
	/**
	 * Route groups parsed from the nearby reply. Each inner list holds one route's stations: index
	 * 0 is the direction shown first, and index 1, when present, is the other direction that the
	 * reverse button shows.
	 */
	private List<ArrayList<BusStationDetailBean>> near_data;
	/**
	 * Cached station_info_common replies keyed by nearby row position: real_data1 for each row's
	 * first direction and real_data2 for its second. Both are cleared on pull-to-refresh and
	 * before every new nearby adapter, because positions then refer to different routes.
	 */
	private SparseArray<String> real_data1 = new SparseArray<String>();
	private SparseArray<String> real_data2 = new SparseArray<String>();
	private ArrayList<BusAllRouteBean> line_suggestions;
	private ArrayList<BusStationsBean> station_suggestions;
	private ArrayList<BusStationsBean> transfer_suggestions;
	private ArrayList<RadioButton> childs;
	/**
	 * Raw JSON text of each value in the nearby reply map, rebuilt on every parse before it is
	 * turned into near_data.
	 */
	private ArrayList<String> results;

	/**
	 * Index of the favourites sub-page last chosen by radio button or swipe. setFavorItem reopens
	 * it when the favourites tab is selected again.
	 */
	private int current_item;

	/**
	 * Geocoder created by getAddress and used by parseNearData for the reverse lookup. This
	 * fragment receives its results.
	 */
	private GeoCoder mSearch;
	/**
	 * isShow tracks whether the address banner is on screen, so show and hide animate only on a
	 * change. isSelected is raised while a transfer suggestion is written into an input, so the
	 * text watchers start no new query for text that came from the list.
	 */
	private boolean isShow = false;
	private boolean isSelected = false;

	/**
	 * Start and end stations handed to the transfer detail screen. They are set from a picked
	 * suggestion or from a map result (name and coordinates only), and the exchange button swaps
	 * them together with the texts.
	 */
	private BusStationsBean mCurStart;
	private BusStationsBean mCurEnd;

	/**
	 * Outer tab index last reported by the pager listener or restored from preferences in setTags.
	 * onResume reads it to decide whether to restart the location chain.
	 */
	private int curPosition;

	private Animation anim_top_in;
	private Animation anim_top_out;

	/**
	 * Created in getContentView by initHandler. Every listener that posts a message assumes it is
	 * already set.
	 */
	private Handler handler = null;

	public BusFragment() {
		super();
	}

	public BusFragment(String content) {
		super(content);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// History grids are reloaded from the database on every resume. When the nearby tab is
		// current, the location chain restarts. GET_ADDRESS is queued right after GET_LOCATION,
		// and near data arrives through a one-second delayed message, so the geocoder exists
		// before parseNearData calls it.
		super.onResume();

		getHistoryData();

		if (curPosition == 0) {
			handler.sendEmptyMessage(GET_LOCATION);
			handler.sendEmptyMessage(GET_ADDRESS);
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Order matters. The animations must load before show or hide can run, and initHandler
		// must run before any listener can post. getViews must find the widgets before
		// setListeners attaches to them. setTags comes last because it selects the saved tab,
		// which may fire the page listener that posts messages. mInflater is kept for getViews and
		// the adapters.
		mInflater = inflater;

		mTagViewPager = new TagViewPagerLayout2(mContext);
		mTagViewPager.hideEmptyHeaderView();

		anim_top_in = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);

		initHandler();
		getViews();
		setListeners();

		initBusAllRoute();
		setTags();

		return mTagViewPager;
	}

	private void initBusAllRoute() {
		// Refreshes the local BusAllRouteBean table with the full route list (action all_line) on
		// a background thread. The table is emptied only after a reply passes isHogeValidData,
		// then each routeid and routename pair is saved. A parse error ends the loop without
		// notice, and the rows saved so far stay. getLineSuggestionsFromNav searches this table
		// before it asks the server.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final FinalDb fdb = Util.getFinalDb();

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("a", "all_line");
				String url = Util.getBusUrl(params);
				url = SignatureUtil.encryptUrl(url);
				mDataRequestUtil.request(url, new SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						if (ValidateHelper.isHogeValidData(mContext, response, false)) {
							// Old rows are removed first so that the table then holds only the
							// routes from this reply.
							fdb.deleteByWhere(BusAllRouteBean.class, null);
							try {
								JSONArray arr = new JSONArray(response);
								int len = arr.length();
								for (int i = 0; i < len; i++) {
									JSONObject obj = arr.getJSONObject(i);
									BusAllRouteBean bean = new BusAllRouteBean();
									bean.setRouteid(JsonUtil.parseJsonBykey(obj, "routeid"));
									bean.setRoutename(JsonUtil.parseJsonBykey(obj, "routename"));
									fdb.save(bean);
								}
							} catch (Exception e) {

							}
						}
					}
				}, null);
			}
		}).start();
	}

	private void initHandler() {
		// Builds the handler on the thread running getContentView, so each case runs on that
		// thread's looper. Network callbacks and timers post here, and view changes then happen on
		// the thread that created the handler.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case GET_LOCATION:
					getLocation();
					break;
				case GET_NEAR_DATA:
					// GET_NEAR_DATA carries its point in the Bundle written by handlerNearData.
					// Double.parseDouble throws on empty or non-numeric text, so every sender must
					// pass numeric strings.
					Bundle bundle = msg.getData();
					lat = bundle.getString("latitude");
					lng = bundle.getString("longitude");

					curLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

					getNearData(lat, lng);
					break;
				case SHOW_LOCATION_FAILED_UI:
					// Shows only the location-failed layout and hides both the progress layout and
					// the list.
					mNearRequestLayout.setVisibility(View.GONE);
					mNearList.setVisibility(View.GONE);
					mNearLocationFailedLayout.setVisibility(View.VISIBLE);
					break;
				case PARSE_NEAR_DATA:
					// Adding an empty string turns the posted reply object into the String the
					// parser takes.
					parseNearData(msg.obj + "");
					break;
				case SHOW_PROGRESS:
					// SHOW_PROGRESS is the delayed message posted by show. Handling it hides the
					// address banner three seconds after the banner was last shown.
					hide();
					break;
				case GET_ADDRESS:
					getAddress();
					break;
				case SET_LINE_SUGGESTIONS:
					setLineSuggestions(msg.obj + "");
					break;
				case SET_STATION_SUGGESTIONS:
					setStationSuggestions(msg.obj + "");
					break;
				case SET_TRANSFER_SUGGESTIONS:
					setTransferSuggestions(msg.obj + "");
					break;
				case SET_LINE_FAVOR_DATA:
					setLineFavorData();
					break;
				case SET_STATION_FAVOR_DATA:
					setStationFavorData();
					break;
				case SET_TRANSFER_FAVOR_DATA:
					setTransferFavorData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the screens started with startActivityForResult, and acts only on result code
		// 100. The nearby and station map buttons send 111, which reloads the nearby list for the
		// chosen point. The transfer map buttons send 222 and 333, which set the start or the end
		// station. Opening a line or station suggestion sends 555 or 666, which reloads the
		// matching history grid.
		String address;
		String lat;
		String lng;
		switch (requestCode) {
		case 111:
			// The chosen address replaces the banner text and the pager jumps to the nearby tab.
			// handlerNearData posts GET_NEAR_DATA after one second, and that case stores the new
			// point in lat and lng.
			if (100 == resultCode) {
				address = data.getStringExtra("address");
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");
				StringBuilder sb = new StringBuilder();
				sb.append("<font color='#999999'>").append("位置 ").append("</font>").append("<font color='#23AEE6'>").append(address)
						.append("</font>");
				if (mTagViewPager != null) {
					mTagViewPager.setCurrentItem(0);
					handlerNearData(lat, lng);
					mNearLocationText.setText(Html.fromHtml(sb.toString()));
					show();
				}
			}
			break;
		case 222:
			if (100 == resultCode) {
				address = data.getStringExtra("address");
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");

				// A map pick has no stationid. The BusStationsBean holds only the returned address
				// as its name and the picked coordinates.
				mCurStart = new BusStationsBean();
				mCurStart.setStationname(address);
				mCurStart.setBlatitude(lat);
				mCurStart.setBlongitude(lng);
				isSelected = false;
				if (mTransferStartInput != null) {
					mTransferStartInput.setText(address);
				}
			}
			break;
		case 333:
			if (100 == resultCode) {
				address = data.getStringExtra("address");
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lng");

				mCurEnd = new BusStationsBean();
				mCurEnd.setStationname(address);
				mCurEnd.setBlatitude(lat);
				mCurEnd.setBlongitude(lng);
				isSelected = false;

				if (mTransferEndInput != null) {
					mTransferEndInput.setText(address);
				}
			}
			break;
		case 555:
			if (100 == resultCode) {
				// Same refresh as the line part of getHistoryData, run after a line opened with
				// code 555 returns 100.
				List<BusHistoryRouteBean> line_history = fdb.findAll(BusHistoryRouteBean.class);
				if (line_history.size() > 0) {
					mLineHistoryLayout.setVisibility(View.VISIBLE);
					mLineHistory.setVisibility(View.VISIBLE);
					mLineHistoryAdapter = new LineHistoryAdapter(mContext, line_history);
					mLineHistory.setAdapter(mLineHistoryAdapter);
				} else {
					mLineHistory.setVisibility(View.INVISIBLE);
					mLineHistoryLayout.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 666:
			if (100 == resultCode) {
				// Station history also feeds the transfer grid, which shares
				// mStationHistoryAdapter, so both grids are shown or hidden together.
				List<BusHistoryStationBean> station_history = fdb.findAll(BusHistoryStationBean.class);
				if (station_history.size() > 0) {
					mStationHistoryLayout.setVisibility(View.VISIBLE);
					mStationHistory.setVisibility(View.VISIBLE);
					mStationHistoryAdapter = new StationHistoryAdapter(mContext, station_history);
					mStationHistory.setAdapter(mStationHistoryAdapter);

					mTransferHistoryLayout.setVisibility(View.VISIBLE);
					mTransferHistory.setVisibility(View.VISIBLE);
					mTransferHistory.setAdapter(mStationHistoryAdapter);
				} else {
					mStationHistoryLayout.setVisibility(View.INVISIBLE);
					mStationHistory.setVisibility(View.INVISIBLE);
					mTransferHistoryLayout.setVisibility(View.INVISIBLE);
					mTransferHistory.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取历史记录
	private void getHistoryData() {
		// An empty table hides each grid and its header layout with INVISIBLE, so they keep their
		// space. The clear buttons use GONE instead. Each call builds a fresh adapter rather than
		// updating the old one.
		List<BusHistoryRouteBean> line_history = fdb.findAll(BusHistoryRouteBean.class);
		if (line_history.size() > 0) {
			mLineHistoryLayout.setVisibility(View.VISIBLE);
			mLineHistory.setVisibility(View.VISIBLE);
			mLineHistoryAdapter = new LineHistoryAdapter(mContext, line_history);
			mLineHistory.setAdapter(mLineHistoryAdapter);
		} else {
			mLineHistoryLayout.setVisibility(View.INVISIBLE);
			mLineHistory.setVisibility(View.INVISIBLE);
		}

		List<BusHistoryStationBean> station_history = fdb.findAll(BusHistoryStationBean.class);
		if (station_history.size() > 0) {
			mStationHistoryLayout.setVisibility(View.VISIBLE);
			mStationHistory.setVisibility(View.VISIBLE);
			mStationHistoryAdapter = new StationHistoryAdapter(mContext, station_history);
			mStationHistory.setAdapter(mStationHistoryAdapter);
		} else {
			mStationHistoryLayout.setVisibility(View.INVISIBLE);
			mStationHistory.setVisibility(View.INVISIBLE);
		}

		// The transfer grid shows the same station history through the same adapter, so it is
		// visible exactly when the station grid is.
		if (station_history.size() > 0) {
			mTransferHistoryLayout.setVisibility(View.VISIBLE);
			mTransferHistory.setVisibility(View.VISIBLE);
			mTransferHistory.setAdapter(mStationHistoryAdapter);
		} else {
			mTransferHistoryLayout.setVisibility(View.INVISIBLE);
			mTransferHistory.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	private void getViews() {
		// 附近
		View mNearView = mInflater.inflate(R.layout.bus_near, null);
		mNearRequestLayout = (LinearLayout) mNearView.findViewById(R.id.request_layout);
		mNearList = (XListView) mNearView.findViewById(R.id.list_view);
		// An extra header row is added to the nearby list. The item click handler accounts for the
		// rows ahead of the first route before it indexes the adapter.
		View header = mInflater.inflate(R.layout.list_header_44dip, null);
		mNearList.addHeaderView(header);
		mNearLocationFailedLayout = (LinearLayout) mNearView.findViewById(R.id.near_location_failed_layout);
		mNearMapSelectBtn = (TextView) mNearView.findViewById(R.id.bus_select_location_btn);
		mNearLocationBtn = (TextView) mNearView.findViewById(R.id.bus_relocation_btn);

		mNearToLineBtn = (ImageView) mNearView.findViewById(R.id.near_to_line_btn);
		mNearToStationBtn = (ImageView) mNearView.findViewById(R.id.near_to_station_btn);
		mNearToTransferBtn = (ImageView) mNearView.findViewById(R.id.near_to_transfer_btn);

		mNearLocationLayout = (LinearLayout) mNearView.findViewById(R.id.near_location_layout);
		mNearLocationText = (TextView) mNearView.findViewById(R.id.near_location_text);

		views.add(mNearView);

		// 线路
		View mLineView = mInflater.inflate(R.layout.bus_line, null);
		mLineInput = (EditText) mLineView.findViewById(R.id.bus_line_input);
		mLineClearBtn = (ImageView) mLineView.findViewById(R.id.bus_line_clear_btn);
		mLineList = (ListView) mLineView.findViewById(R.id.bus_line_list);
		mLineQueryBtn = (TextView) mLineView.findViewById(R.id.bus_line_qurey_btn);
		mLineClearHistoryBtn = (ImageView) mLineView.findViewById(R.id.bus_line_clear_history_btn);
		mLineBottomLayout = (LinearLayout) mLineView.findViewById(R.id.bus_line_bottom_layout);
		mLineHistory = (GridView) mLineView.findViewById(R.id.bus_line_history);
		mLineHistoryLayout = (RelativeLayout) mLineView.findViewById(R.id.bus_line_history_layout);
		mLineMtvBtn = (ImageView) mLineView.findViewById(R.id.bus_line_mtv_btn);
		views.add(mLineView);

		// 站点
		View mStationView = mInflater.inflate(R.layout.bus_station, null);
		mStationInput = (EditText) mStationView.findViewById(R.id.bus_station_input);
		mStationToMapBtn = (ImageView) mStationView.findViewById(R.id.bus_station_to_map);
		mStationList = (ListView) mStationView.findViewById(R.id.bus_station_list);
		mStationQueryBtn = (TextView) mStationView.findViewById(R.id.bus_station_qurey_btn);
		mStationClearHistoryBtn = (ImageView) mStationView.findViewById(R.id.bus_station_clear_history_btn);
		mStationBottomLayout = (LinearLayout) mStationView.findViewById(R.id.bus_station_bottom_layout);
		mStationHistory = (GridView) mStationView.findViewById(R.id.bus_station_history);
		mStationHistoryLayout = (RelativeLayout) mStationView.findViewById(R.id.bus_station_history_layout);
		mStationMtvBtn = (ImageView) mStationView.findViewById(R.id.bus_station_mtv_btn);
		views.add(mStationView);

		// 换乘
		View mTransferView = mInflater.inflate(R.layout.bus_transfer, null);
		mTransferStartInput = (EditText) mTransferView.findViewById(R.id.bus_transfer_start_input);
		mTransferEndInput = (EditText) mTransferView.findViewById(R.id.bus_transfer_end_input);
		mTransferExchangeBtn = (ImageView) mTransferView.findViewById(R.id.bus_transfer_btn);
		mTransferQueryBtn = (TextView) mTransferView.findViewById(R.id.bus_transfer_qurey_btn);
		mTransferClearHistoryBtn = (ImageView) mTransferView.findViewById(R.id.bus_transfer_clear_history_btn);
		mTransferBottomLayout = (LinearLayout) mTransferView.findViewById(R.id.bus_transfer_bottom_layout);
		mTransferStartToMapBtn = (ImageView) mTransferView.findViewById(R.id.bus_transfer_start_to_map_btn);
		mTransferEndToMapBtn = (ImageView) mTransferView.findViewById(R.id.bus_transfer_end_to_map_btn);
		mTransferList = (ListView) mTransferView.findViewById(R.id.bus_transfer_list);
		mTransferHistory = (GridView) mTransferView.findViewById(R.id.bus_transfer_history);
		mTransferHistoryLayout = (RelativeLayout) mTransferView.findViewById(R.id.bus_transfer_history_layout);
		mTransferMtvBtn = (ImageView) mTransferView.findViewById(R.id.bus_transfer_mtv_btn);
		views.add(mTransferView);

		// 收藏
		View mFavorView = mInflater.inflate(R.layout.bus_favor, null);
		mFavorGroup = (RadioGroup) mFavorView.findViewById(R.id.bus_favor_group);
		mFavorPager = (BusViewPager) mFavorView.findViewById(R.id.bus_favor_pager);
		mFavorLineRadio = (RadioButton) mFavorView.findViewById(R.id.bus_favor_line_radio);
		mFavorStationRadio = (RadioButton) mFavorView.findViewById(R.id.bus_favor_station_radio);
		mFavorTransferRadio = (RadioButton) mFavorView.findViewById(R.id.bus_favor_transfer_radio);
		views.add(mFavorView);

		// 收藏：线路item
		View mFavorLine = mInflater.inflate(R.layout.bus_favor_pager_item, null);
		mFavorLineList = (XListView) mFavorLine.findViewById(R.id.list_view);
		mFavorLineNoData = (ImageView) mFavorLine.findViewById(R.id.bus_favor_nodata_layout);
		favor_views.add(mFavorLine);

		// 收藏：站点item
		View mFavorStation = mInflater.inflate(R.layout.bus_favor_pager_item, null);
		mFavorStationList = (XListView) mFavorStation.findViewById(R.id.list_view);
		mFavorStationNoData = (ImageView) mFavorStation.findViewById(R.id.bus_favor_nodata_layout);
		favor_views.add(mFavorStation);

		// 收藏：换乘item
		View mFavorTransfer = mInflater.inflate(R.layout.bus_favor_pager_item, null);
		mFavorTransferList = (XListView) mFavorTransfer.findViewById(R.id.list_view);
		mFavorTransferNoData = (ImageView) mFavorTransfer.findViewById(R.id.bus_favor_nodata_layout);
		favor_views.add(mFavorTransfer);

		mFavorPager.setAdapter(new MyPagerAdapter(favor_views));
		// Starts the favourites pager on the line page, which matches the default of 0 in
		// current_item.
		mFavorPager.setCurrentItem(0);

		mTagViewPager.setViewPagerAdapter(new MyPagerAdapter(views));
	}

	private void setListeners() {
		// Installs every listener. All of them assume getViews has filled the widget fields, and
		// those that post messages assume the handler exists.
		mTagViewPager.setOnViewPagerScrollListener(new OnViewPagerScrollListener() {

			@Override
			public void onPageChangeListener(int position) {
				// Saves the tab under bus_tag_position so setTags can restore it next time.
				// mCanL2R is set only while the first tab shows. Entering the nearby tab restarts
				// the location chain, and entering the favourites tab reloads the sub-page chosen
				// last.
				curPosition = position;
				mSharedPreferenceService.put("bus_tag_position", curPosition);

				if (position == 0) {
					mCanL2R = true;
				} else {
					mCanL2R = false;
				}

				switch (position) {
				case 0:
					handler.sendEmptyMessage(GET_LOCATION);
					handler.sendEmptyMessage(GET_ADDRESS);
					break;
				case 4:
					setFavorItem(current_item);
					break;
				default:
					break;
				}

			}
		});

		mNearList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh empties both per-row caches first, so rows drawn after the new
				// reply ask the server again instead of reusing old replies.
				real_data1.clear();
				real_data2.clear();
				handler.sendEmptyMessage(GET_LOCATION);
				handler.sendEmptyMessage(GET_ADDRESS);
			}

			@Override
			public void onLoadMore() {
			}
		});

		mNearList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// The adapter index is position less 3, the number of rows this code treats as
					// coming before the first route. Taps on those rows give a negative index and
					// are ignored. The view's tag is the bean set in getView, and the label prefix
					// added there is stripped from the nearest-station text before it is passed
					// on.
					int i = position - 3;
					if (i >= 0) {
						BusStationDetailBean bean = (BusStationDetailBean) view.getTag();
						try {

							TextView name = (TextView) view.findViewById(R.id.bus_item_line_name);
							TextView type = (TextView) view.findViewById(R.id.bus_item_line_type);
							// stationname is the shown route name followed by its type text, as
							// getView split them from the segment name through parseName.
							String stationname = name.getText().toString() + type.getText().toString();
							TextView lately = (TextView) view.findViewById(R.id.bus_item_lately_station);
							Intent intent = new Intent(getActivity(), BusLineDetailListActivity.class);
							intent.putExtra("segmentid", bean.getSegmentid());
							intent.putExtra("stationname", stationname);
							intent.putExtra("routeid", bean.getRouteid());
							intent.putExtra("stationseq", bean.getStationseq());
							intent.putExtra("station_flag", mNearAdapter.getStationFlag(i));
							intent.putExtra("near_station", lately.getText().toString().replace("离我最近站 ", ""));
							getActivity().startActivity(intent);

						} catch (Exception e) {
						}
					}
				}
			}
		});

		mNearMapSelectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Request code 111 makes onActivityResult reload the nearby list for the
					// picked point.
					Intent intent = new Intent(getActivity(), BusNearMapActivity.class);
					intent.putExtra("type", "line");
					startActivityForResult(intent, 111);
				}
			}
		});

		mNearLocationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relocate puts the page back into its loading state before the chain restarts, so
				// the failure layout does not stay up while the new fix is awaited.
				mNearRequestLayout.setVisibility(View.VISIBLE);
				mNearList.setVisibility(View.GONE);
				mNearLocationFailedLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(GET_LOCATION);
				handler.sendEmptyMessage(GET_ADDRESS);
			}
		});

		mNearToLineBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTagViewPager.setCurrentItem(1);
			}
		});

		mNearToStationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTagViewPager.setCurrentItem(2);
			}
		});

		mNearToTransferBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTagViewPager.setCurrentItem(3);
			}
		});

		mLineInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or blank input hides the suggestion list and brings the history area back.
				// Any other input is searched locally first through getLineSuggestionsFromNav.
				if (TextUtils.isEmpty(s.toString().trim())) {
					mLineList.setVisibility(View.GONE);
					mLineBottomLayout.setVisibility(View.VISIBLE);
				} else {
					getLineSuggestionsFromNav(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mLineClearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLineInput.setText("");
			}
		});

		mLineList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLineSuggestionAdapter != null) {
					// Picking a suggestion clears the input, which also makes the watcher restore
					// the history area. The line opens with request code 555, so the line history
					// grid reloads when that screen returns 100.
					BusAllRouteBean bean = (BusAllRouteBean) mLineSuggestionAdapter.getItem(position);
					mLineInput.setText("");
					mLineList.setVisibility(View.GONE);
					mLineBottomLayout.setVisibility(View.VISIBLE);
					Intent intent = new Intent(getActivity(), BusLineDetailListActivity.class);
					intent.putExtra("stationname", bean.getRoutename());
					intent.putExtra("routeid", bean.getRouteid());
					startActivityForResult(intent, 555);
				}
			}
		});

		mLineQueryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					String line = mLineInput.getText().toString().trim();
					if (TextUtils.isEmpty(line)) {
						showToast("线路名不能为空");
					} else if (mLineSuggestionAdapter != null && mLineSuggestionAdapter.getCount() > 0) {
						// 打开联想出的第一条线路，带上它的 routeid
						mLineList.performItemClick(null, 0, 0);
					} else {
						// Without any suggestion the detail screen gets only the typed name and an
						// empty segmentid. It starts without a request code, so no history refresh
						// follows.
						Intent intent = new Intent(getActivity(), BusLineDetailListActivity.class);
						intent.putExtra("stationname", line);
						intent.putExtra("segmentid", "");
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mLineClearHistoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// deleteByWhere with a null condition removes all line history rows. GONE takes
				// the grid and its header out of the layout until a later history load finds rows
				// again.
				fdb.deleteByWhere(BusHistoryRouteBean.class, null);
				mLineHistory.setVisibility(View.GONE);
				mLineHistoryLayout.setVisibility(View.GONE);
			}
		});

		mLineHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Opens the saved line by name and routeid. mLineHistoryAdapter is the adapter
					// built by the last history refresh, so its positions match this grid.
					BusHistoryRouteBean bean = (BusHistoryRouteBean) mLineHistoryAdapter.getItem(position);
					Intent intent = new Intent(getActivity(), BusLineDetailListActivity.class);
					intent.putExtra("stationname", bean.getLine());
					intent.putExtra("routeid", bean.getRouteid());
					startActivity(intent);
				}
			}
		});

		mLineMtvBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The line, station and transfer pages make the same WUtil.goWhich call with the
				// submit#11 target.
				WUtil.goWhich(mContext, null, null, null, "submit#11");
			}
		});

		mStationToMapBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// The station map button shares request code 111 with the nearby map button,
					// so its result also switches to the nearby tab and reloads the list there.
					// Only the type extra differs.
					Intent intent = new Intent(getActivity(), BusNearMapActivity.class);
					intent.putExtra("type", "station");
					startActivityForResult(intent, 111);
				}
			}
		});

		mStationInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stations have no local table, so every non-blank change goes to the server
				// through getStationSuggestions.
				if (TextUtils.isEmpty(s.toString().trim())) {
					mStationList.setVisibility(View.GONE);
					mStationBottomLayout.setVisibility(View.VISIBLE);
				} else {
					getStationSuggestions(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mStationList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mStationSuggestionAdapter != null) {
					// Request code 666 makes onActivityResult reload the station history and the
					// transfer grid that shares its adapter.
					BusStationsBean bean = (BusStationsBean) mStationSuggestionAdapter.getItem(position);
					mStationInput.setText("");
					mStationList.setVisibility(View.GONE);
					mStationBottomLayout.setVisibility(View.VISIBLE);
					Intent intent = new Intent(getActivity(), BusStationDetailListActivity.class);
					intent.putExtra("stationname", bean.getStationname());
					intent.putExtra("stationid", bean.getStationid());
					startActivityForResult(intent, 666);
				}
			}
		});

		mStationQueryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					String station = mStationInput.getText().toString().trim();
					if (TextUtils.isEmpty(station)) {
						showToast("站点名不能为空");
					} else if (mStationSuggestionAdapter != null && mStationSuggestionAdapter.getCount() > 0) {
						// 打开联想出的第一个站点，带上它的 stationid
						mStationList.performItemClick(null, 0, 0);
					} else {
						// Used when no suggestion is shown: the typed name goes with an empty
						// stationid, and the screen starts without a request code.
						Intent intent = new Intent(getActivity(), BusStationDetailListActivity.class);
						intent.putExtra("stationname", station);
						intent.putExtra("stationid", "");
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mStationHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Uses the shared station history adapter, so this position is a row of the
					// station history table as last loaded.
					BusHistoryStationBean bean = (BusHistoryStationBean) mStationHistoryAdapter.getItem(position);
					Intent intent = new Intent(getActivity(), BusStationDetailListActivity.class);
					intent.putExtra("stationname", bean.getStation());
					intent.putExtra("stationid", bean.getStationid());
					getActivity().startActivity(intent);
				}
			}
		});

		mStationClearHistoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing station history also hides the transfer grid, since both grids show the
				// same rows.
				fdb.deleteByWhere(BusHistoryStationBean.class, null);
				mStationHistory.setVisibility(View.GONE);
				mTransferHistory.setVisibility(View.GONE);
				mStationHistoryLayout.setVisibility(View.GONE);
				mTransferHistoryLayout.setVisibility(View.GONE);
			}
		});

		mStationMtvBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WUtil.goWhich(mContext, null, null, null, "submit#11");
			}
		});

		mTransferStartInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The start input is watched in afterTextChanged, and only zero-length text counts
				// as empty here. The end input uses onTextChanged and also treats blank text as
				// empty. Both skip the query while isSelected is raised, and emptying the field
				// clears isSelected and restores the history area.
				if (s.length() == 0) {
					mTransferList.setVisibility(View.GONE);
					mTransferBottomLayout.setVisibility(View.VISIBLE);
					isSelected = false;
				} else if (!isSelected) {
					getTransferSuggestions(s.toString());
				}
			}
		});

		mTransferStartInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing either transfer input refreshes the nearby request. With no stored
				// point a location fix is requested; otherwise getNearData runs again with lat and
				// lng.
				if (hasFocus) {
					if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lng)) {
						getLocation();
					} else {
						getNearData(lat, lng);
					}
				}
			}
		});

		mTransferEndInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					mTransferList.setVisibility(View.GONE);
					mTransferBottomLayout.setVisibility(View.VISIBLE);
					isSelected = false;
				} else {
					if (!isSelected) {
						getTransferSuggestions(s.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mTransferEndInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (TextUtils.isEmpty(lat) && TextUtils.isEmpty(lng)) {
						getLocation();
					} else {
						getNearData(lat, lng);
					}
				}
			}
		});

		mTransferExchangeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = mTransferStartInput.getText().toString().trim();
				String end = mTransferEndInput.getText().toString().trim();
				// The texts and the picked stations are swapped, only when both fields hold text.
				if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
					mTransferStartInput.setText(end);
					mTransferEndInput.setText(start);
					BusStationsBean temp = mCurStart;
					mCurStart = mCurEnd;
					mCurEnd = temp;
				}
			}
		});

		mTransferQueryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						String start = mTransferStartInput.getText().toString().trim();
						String end = mTransferEndInput.getText().toString().trim();
						// Both fields must hold text and must differ as text. The extras sent are
						// the BusStationsBean objects last stored in mCurStart and mCurEnd, not
						// the typed text.
						if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
							showToast("站点名不能为空");
						} else {
							if (start.equals(end)) {
								showToast("站点名不能一样");
							} else {
								Intent intent = new Intent(getActivity(), BusTransferDetailActivity.class);
								intent.putExtra("start", mCurStart);
								intent.putExtra("end", mCurEnd);
								getActivity().startActivity(intent);
							}
						}
					}
				}
			}
		});

		mTransferStartToMapBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Request code 222 makes onActivityResult fill the start field and mCurStart
					// from the picked point. Code 333 below does the same for the end.
					Intent intent = new Intent(getActivity(), BusNearMapActivity.class);
					intent.putExtra("type", "line");
					startActivityForResult(intent, 222);
				}
			}
		});

		mTransferEndToMapBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), BusNearMapActivity.class);
					intent.putExtra("type", "line");
					startActivityForResult(intent, 333);
				}
			}
		});

		mTransferList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isSelected is raised before the text is written, so the watchers skip the query
				// that setText would trigger, and it is lowered again at the end. Only the focused
				// field receives the station name and its bean. With neither field focused, the
				// pick only closes the list.
				isSelected = true;
				if (mTransferSuggestionAdapter != null) {
					BusStationsBean bean = (BusStationsBean) mTransferSuggestionAdapter.getItem(position);
					if (mTransferStartInput.hasFocus()) {
						mTransferStartInput.setText(bean.getStationname());
						mCurStart = bean;
					}
					if (mTransferEndInput.hasFocus()) {
						mTransferEndInput.setText(bean.getStationname());
						mCurEnd = bean;
					}
				}
				mTransferList.setVisibility(View.GONE);
				mTransferBottomLayout.setVisibility(View.VISIBLE);
				isSelected = false;
			}
		});

		mTransferHistory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the focused field. With neither focused it fills the first empty one,
				// start before end, and when both hold text nothing changes.
				BusHistoryStationBean bean = (BusHistoryStationBean) mStationHistoryAdapter.getItem(position);
				if (mTransferStartInput.hasFocus()) {
					mTransferStartInput.setText(bean.getStation());
				} else if (mTransferEndInput.hasFocus()) {
					mTransferEndInput.setText(bean.getStation());
				} else {
					if (mTransferStartInput.getText().length() == 0) {
						mTransferStartInput.setText(bean.getStation());
					} else if (mTransferEndInput.getText().length() == 0) {
						mTransferEndInput.setText(bean.getStation());
					}
				}
			}
		});

		mTransferClearHistoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same clear as the station page's button, since the two grids show one table.
				fdb.deleteByWhere(BusHistoryStationBean.class, null);
				mStationHistory.setVisibility(View.GONE);
				mTransferHistory.setVisibility(View.GONE);
				mStationHistoryLayout.setVisibility(View.GONE);
				mTransferHistoryLayout.setVisibility(View.GONE);
			}
		});

		mTransferMtvBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WUtil.goWhich(mContext, null, null, null, "submit#11");
			}
		});

		mFavorGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio choice and the pager page are kept in step. The radio sets
				// current_item and moves the pager, whose onPageSelected then posts the load
				// message for that page.
				switch (checkedId) {
				case R.id.bus_favor_line_radio:
					current_item = 0;
					mFavorPager.setCurrentItem(0);
					break;
				case R.id.bus_favor_station_radio:
					current_item = 1;
					mFavorPager.setCurrentItem(1);
					break;
				case R.id.bus_favor_transfer_radio:
					current_item = 2;
					mFavorPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});

		mFavorPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping also updates current_item, so setFavorItem reopens the page last seen,
				// however it was chosen.
				current_item = position;
				switch (position) {
				case 0:
					handler.sendEmptyMessage(SET_LINE_FAVOR_DATA);
					break;
				case 1:
					handler.sendEmptyMessage(SET_STATION_FAVOR_DATA);
					break;
				case 2:
					handler.sendEmptyMessage(SET_TRANSFER_FAVOR_DATA);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mFavorLineList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// These favourite lists have their header rows ahead of the adapter items, so
					// the adapter index is position less their count.
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mLineFavorAdapter != null) {
						BusFavorRouteBean bean = (BusFavorRouteBean) mLineFavorAdapter.getItem(i);
						Intent intent = new Intent(getActivity(), BusLineDetailListActivity.class);
						intent.putExtra("routeid", bean.getRouteid());
						intent.putExtra("stationname", bean.getSegmentname());
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mFavorLineList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Asks for confirmation, then deletes every favourite row with this routeid
					// and posts SET_LINE_FAVOR_DATA to rebuild the list. Returning false leaves
					// the long press unconsumed.
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mLineFavorAdapter != null) {
						final BusFavorRouteBean bean = (BusFavorRouteBean) mLineFavorAdapter.getItem(i);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.bus_delete_tip);
						builder.setMessage(R.string.bus_delete_confirm);
						builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								fdb.deleteByWhere(BusFavorRouteBean.class, "routeid='" + bean.getRouteid() + "'");
								handler.sendEmptyMessage(SET_LINE_FAVOR_DATA);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
				return false;
			}
		});

		mFavorLineList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh rereads the table, and setLineFavorData stops the refresh
				// indicator.
				handler.sendEmptyMessage(SET_LINE_FAVOR_DATA);
			}

			@Override
			public void onLoadMore() {
			}
		});

		mFavorStationList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mStationFavorAdapter != null) {
						BusFavorStationBean bean = (BusFavorStationBean) mStationFavorAdapter.getItem(i);
						Intent intent = new Intent(getActivity(), BusStationDetailListActivity.class);
						intent.putExtra("stationname", bean.getStationname());
						intent.putExtra("stationid", bean.getStationid());
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mFavorStationList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Same confirm-then-delete flow as the line list, keyed on stationid, followed
					// by a station favourites reload.
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mStationFavorAdapter != null) {
						final BusFavorStationBean bean = (BusFavorStationBean) mStationFavorAdapter.getItem(i);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.bus_delete_tip);
						builder.setMessage(R.string.bus_delete_confirm);
						builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								fdb.deleteByWhere(BusFavorStationBean.class, "stationid='" + bean.getStationid() + "'");
								handler.sendEmptyMessage(SET_STATION_FAVOR_DATA);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
				return false;
			}
		});

		mFavorStationList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(SET_STATION_FAVOR_DATA);
			}

			@Override
			public void onLoadMore() {
			}
		});

		mFavorTransferList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mTransferFavorAdapter != null) {
						// Transfer favourites open BusTransferFavorActivity with the stored name,
						// plan and num rather than running a new search.
						BusFavorTransferBean bean = (BusFavorTransferBean) mTransferFavorAdapter.getItem(i);
						Intent intent = new Intent(getActivity(), BusTransferFavorActivity.class);
						intent.putExtra("stationname", bean.getStationname());
						intent.putExtra("plan", bean.getPlan());
						intent.putExtra("num", bean.getNum());
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mFavorTransferList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// Same confirm-then-delete flow keyed on plan, so every transfer favourite
					// with that plan text is removed.
					int i = position - ((ListView) parent).getHeaderViewsCount();
					if (i >= 0 && mTransferFavorAdapter != null) {
						final BusFavorTransferBean bean = (BusFavorTransferBean) mTransferFavorAdapter.getItem(i);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.bus_delete_tip);
						builder.setMessage(R.string.bus_delete_confirm);
						builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								fdb.deleteByWhere(BusFavorTransferBean.class, "plan='" + bean.getPlan() + "'");
								handler.sendEmptyMessage(SET_TRANSFER_FAVOR_DATA);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
				return false;
			}
		});

		mFavorTransferList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(SET_TRANSFER_FAVOR_DATA);
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	private void getAddress() {
		// Creates a new GeoCoder on each call and registers this fragment for its results.
		// parseNearData later calls reverseGeoCode on it. Nothing happens while the fragment has
		// no activity.
		if (getActivity() != null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
		}
	}

	// 设置标签
	private void setTags() {
		// Builds the tab strip from tagList and restores the tab saved by the page listener, or 0
		// when none was saved.
		NavigationAdapter<String> tagAdapter = new NavigationAdapter<String>(mContext, tagList);
		mTagViewPager.setWeight(true);
		mTagViewPager.setTagAdapter(tagAdapter);

		curPosition = mSharedPreferenceService.get("bus_tag_position", 0);
		mTagViewPager.setCurrentItem(curPosition);
	}

	// 获取当前位置
	private void getLocation() {
		// Asks LocationUtil for a fix and acts only if the nearby tab is still current when the
		// answer arrives, so a result that comes after the user changed tabs is ignored. Success
		// goes through handlerNearData; failure shows a toast and posts SHOW_LOCATION_FAILED_UI.
		if (getActivity() != null) {
			LocationUtil.getLocation(getActivity(), true, new CurrentLocationListener() {

				@Override
				public void onReceiveLocationSuccess(String latitude, String longitude) {
					if (mTagViewPager.getCurrentPisition() == 0) {
						handlerNearData(latitude, longitude);
					}
				}

				@Override
				public void onReceiveLocationFail() {
					if (mTagViewPager.getCurrentPisition() == 0) {
						showToast(R.string.bus_location_failed);
						handler.sendEmptyMessage(SHOW_LOCATION_FAILED_UI);
					}
				}

				@Override
				public void onGetAccurateLocation(List<String> addresses, String cityName) {
					if (!TextUtils.isEmpty(cityName)) {
						cityName.equals("无锡");
					}
				}
			});
		}
	}

	private void handlerNearData(String lat, String lng) {
		// Packs the point into a GET_NEAR_DATA message delayed by 1000 ms. The handler then stores
		// it as the current point and requests the routes nearby. The location callback, the map
		// result and the fixed-point fallback all pass through here.
		Message msg = new Message();
		msg.what = GET_NEAR_DATA;
		Bundle b = new Bundle();
		b.putString("latitude", lat);
		b.putString("longitude", lng);
		msg.setData(b);
		handler.sendMessageDelayed(msg, 1000);
	}

	// 获取附近数据
	private void getNearData(String lat, String lng) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		// Queries the get_segment action for the given point with fixed type and rad values,
		// signed by SignatureUtil.encryptUrl. A valid reply stops the pull indicator, stamps the
		// refresh time with the current millisecond count and hands the text to the handler. An
		// invalid reply only stops the indicator, and a request error shows the location-failed
		// layout.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "get_segment");
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("type", "1");
		params.put("rad", "1000.000000");
		String url = Util.getBusUrl(params);
		url = SignatureUtil.encryptUrl(url);
		mDataRequestUtil.request(url, new SuccessResponseListener() {

			@Override
			public void successResponse(String response) {

				if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
					mNearList.stopRefresh();
				} else {
					mNearList.stopRefresh();
					mNearList.setRefreshTime(System.currentTimeMillis() + "");
					Message msg = new Message();
					msg.what = PARSE_NEAR_DATA;
					msg.obj = response;
					handler.sendMessage(msg);
				}
			}
		}, new ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mNearList.stopRefresh();
				showToast(R.string.bus_location_failed);
				handler.sendEmptyMessage(SHOW_LOCATION_FAILED_UI);
			}
		});
	}

	private void parseNearData(String data) {
		// The reply is a JSON object whose values are route groups, each holding a station array.
		// The groups are sorted ascending by the removing value of their first bean. A
		// JSONException, for example from a value without a station array, shows a toast and
		// retries at the fixed fallback point. An empty map leaves the nearby page as it was.
		try {
			Map map = JSONHelper.parseObject(data, HashMap.class);
			Set keySet = map.keySet();
			Iterator iterator = keySet.iterator();
			results = new ArrayList<String>();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Object value = map.get(key);
				results.add(value + "");
			}
			near_data = new ArrayList<ArrayList<BusStationDetailBean>>();
			if (results.size() > 0) {
				for (String result : results) {
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("station");
					ArrayList<BusStationDetailBean> beans = new ArrayList<BusStationDetailBean>();
					for (int i = 0, l = array.length(); i < l; i++) {
						JSONObject object = array.getJSONObject(i);
						BusStationDetailBean bean = new BusStationDetailBean();
						// segmentname2 is read from the group object, not from the station entry,
						// so both directions of a route share one displayed name.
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
						bean.setRemoving(JsonUtil.parseJsonBykey(object, "removing"));
						bean.setStation_flag(JsonUtil.parseJsonBykey(object, "station_flag"));
						beans.add(bean);
					}
					near_data.add(beans);
				}
				// Sorting works on a copy of the distances. After Arrays.sort, each sorted value
				// is turned back into text with String.valueOf and matched against the removing
				// text of the groups. Example: values 350.0, 120.5 and 800.0 sort to 120.5, 350.0,
				// 800.0, and each pass takes the first group whose text equals the current value.
				double[] args = new double[near_data.size()];
				for (int i = 0, l = near_data.size(); i < l; i++) {
					args[i] = Double.parseDouble(near_data.get(i).get(0).getRemoving());
				}

				Arrays.sort(args);// 升序

				List<ArrayList<BusStationDetailBean>> temps = new ArrayList<ArrayList<BusStationDetailBean>>();
				for (int i = 0, l = args.length; i < l; i++) {
					for (int j = 0, n = near_data.size(); j < n; j++) {
						String e_removing = String.valueOf(args[i]);
						if (near_data.get(j).get(0).getRemoving().equals(e_removing)) {
							temps.add(near_data.get(j));
							// Removing the matched group means two groups with the same distance
							// are placed one after the other, instead of the first one twice.
							near_data.remove(j);
							break;
						}
					}
				}
				// New rows mean new positions, so both caches are emptied before the adapter is
				// created.
				real_data1.clear();
				real_data2.clear();
				mNearAdapter = new MyNearAdapter(temps);
				mNearList.setAdapter(mNearAdapter);
				mNearList.setPullLoadEnable(false);

				mNearRequestLayout.setVisibility(View.GONE);
				mNearLocationFailedLayout.setVisibility(View.GONE);

				// The reverse geocode fills the location banner through onGetReverseGeoCodeResult.
				if (curLatLng != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(curLatLng));
				}

				mNearList.setVisibility(View.VISIBLE);
				// Scrolls so that the row after the header sits 25 dp below the top of the list.
				mNearList.setSelectionFromTop(1, Util.dip2px(mContext, 25));
			}
		} catch (JSONException e) {
			Log.d("wuxi", "BusFragmen getNearData() e = " + e);
			showToast(R.string.bus_location_only_wuxi);
			handlerNearData(WUXI_CENTER_LATITUDE, WUXI_CENTER_LONGITUDE);
		}
	}

	private void getLineSuggestionsFromNav(String key) {
		// Searches the cached route table with a LIKE on routename before any network call. Single
		// quotes in the key are doubled so they stay inside the SQL string; for example a'b
		// becomes '%a''b%'. With no local match the server is asked through getLineSuggestions.
		// The adapter is created once and then given new lists.
		try {
			List<BusAllRouteBean> list = fdb.findAllByWhere(BusAllRouteBean.class,
					"routename like '%" + key.replace("'", "''") + "%'");
			if (list.size() > 0) {
				mLineBottomLayout.setVisibility(View.INVISIBLE);
				mLineList.setVisibility(View.VISIBLE);
				if (mLineSuggestionAdapter == null) {
					mLineSuggestionAdapter = new LineSuggestionAdapter(list);
					mLineList.setAdapter(mLineSuggestionAdapter);
				} else {
					mLineSuggestionAdapter.setList(list);
					mLineSuggestionAdapter.notifyDataSetChanged();
				}
			} else {
				getLineSuggestions(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据输入框内容，联想
	private void getLineSuggestions(String key) {
		// Asks the server's query_line action for routes matching key and posts valid replies as
		// SET_LINE_SUGGESTIONS. Invalid replies are dropped, and a network error shows a toast
		// only if the device still reports a connection.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "query_line");
			params.put("k", key);
			String url = Util.getBusUrl(params);
			url = SignatureUtil.encryptUrl(url);
			mDataRequestUtil.request(url, new SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					LogUtil.d("t = " + response);
					if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
					} else {
						Message msg = new Message();
						msg.what = SET_LINE_SUGGESTIONS;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}
			}, new ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	private void setLineSuggestions(String data) {
		// An empty or unparsable reply changes nothing on screen. Otherwise the list covers the
		// history area and the adapter is reused when one exists.
		line_suggestions = parseLineSuggestions(data);
		if (line_suggestions != null && line_suggestions.size() > 0) {
			mLineBottomLayout.setVisibility(View.INVISIBLE);
			mLineList.setVisibility(View.VISIBLE);
			if (mLineSuggestionAdapter == null) {
				mLineSuggestionAdapter = new LineSuggestionAdapter(line_suggestions);
				mLineList.setAdapter(mLineSuggestionAdapter);
			} else {
				mLineSuggestionAdapter.setList(line_suggestions);
				mLineSuggestionAdapter.notifyDataSetChanged();
			}
		}
	}

	private ArrayList<BusAllRouteBean> parseLineSuggestions(String data) {
		// Expects a JSON array of objects with routeid and routename. On a JSONException the items
		// read before the error are returned, so the result is never null, only possibly empty.
		ArrayList<BusAllRouteBean> list = new ArrayList<BusAllRouteBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, l = array.length(); i < l; i++) {
				JSONObject obj = array.getJSONObject(i);
				BusAllRouteBean bean = new BusAllRouteBean();
				bean.setRouteid(JsonUtil.parseJsonBykey(obj, "routeid"));
				bean.setRoutename(JsonUtil.parseJsonBykey(obj, "routename"));
				list.add(bean);
			}
		} catch (JSONException e) {
			Log.d("wuxi", "BusFragment setLineSuggestions e = " + e);
		}
		return list;
	}

	private void getStationSuggestions(String key) {
		// Same request pattern as getLineSuggestions with the query_station2 action.
		// getTransferSuggestions sends the same request but posts SET_TRANSFER_SUGGESTIONS, so its
		// reply fills the transfer list.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "query_station2");
			params.put("k", key);
			String url = Util.getBusUrl(params);
			url = SignatureUtil.encryptUrl(url);
			mDataRequestUtil.request(url, new SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
					} else {
						Message msg = new Message();
						msg.what = SET_STATION_SUGGESTIONS;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}
			}, new ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	private ArrayList<BusStationsBean> parseStationSuggestions(String data) {
		// Reads stationid, stationname and both coordinates. For a picked transfer station these
		// travel to the transfer detail screen. As with line suggestions, a JSONException returns
		// the items parsed so far.
		ArrayList<BusStationsBean> list = new ArrayList<BusStationsBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0, l = array.length(); i < l; i++) {
				JSONObject obj = array.getJSONObject(i);
				BusStationsBean bean = new BusStationsBean();
				bean.setStationid(JsonUtil.parseJsonBykey(obj, "stationid"));
				bean.setStationname(JsonUtil.parseJsonBykey(obj, "stationname"));
				bean.setBlongitude(JsonUtil.parseJsonBykey(obj, "blongitude"));
				bean.setBlatitude(JsonUtil.parseJsonBykey(obj, "blatitude"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("wuxi", "BusFragment parseStationSuggestions e = " + e);
		}
		return list;
	}

	private void setStationSuggestions(String data) {
		// The list is shown over the history area only when at least one station was parsed.
		station_suggestions = parseStationSuggestions(data);
		if (station_suggestions != null && station_suggestions.size() > 0) {
			mStationBottomLayout.setVisibility(View.INVISIBLE);
			mStationList.setVisibility(View.VISIBLE);
			if (mStationSuggestionAdapter == null) {
				mStationSuggestionAdapter = new StationSuggestionAdapter(station_suggestions);
				mStationList.setAdapter(mStationSuggestionAdapter);
			} else {
				mStationSuggestionAdapter.setList(station_suggestions);
				mStationSuggestionAdapter.notifyDataSetChanged();
			}
		}
	}

	private void getTransferSuggestions(String key) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "query_station2");
			params.put("k", key);
			String url = Util.getBusUrl(params);
			url = SignatureUtil.encryptUrl(url);
			mDataRequestUtil.request(url, new SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
					} else {
						Message msg = new Message();
						msg.what = SET_TRANSFER_SUGGESTIONS;
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}
			}, new ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}

	private void setTransferSuggestions(String data) {
		// Uses its own adapter instance, so the positions in the transfer list stay separate from
		// the list on the station page.
		transfer_suggestions = parseStationSuggestions(data);
		if (transfer_suggestions != null && transfer_suggestions.size() > 0) {
			mTransferBottomLayout.setVisibility(View.INVISIBLE);
			mTransferList.setVisibility(View.VISIBLE);
			if (mTransferSuggestionAdapter == null) {
				mTransferSuggestionAdapter = new StationSuggestionAdapter(transfer_suggestions);
				mTransferList.setAdapter(mTransferSuggestionAdapter);
			} else {
				mTransferSuggestionAdapter.setList(transfer_suggestions);
				mTransferSuggestionAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setFavorItem(int item) {
		// Restores the sub-page when the favourites tab is entered: it moves the pager, checks the
		// matching radio and posts the load message directly, so the list loads even when the
		// pager is already on that page. Values outside 0 to 2 do nothing.
		switch (item) {
		case 0:
			mFavorPager.setCurrentItem(item);
			mFavorLineRadio.setChecked(true);
			handler.sendEmptyMessage(SET_LINE_FAVOR_DATA);
			break;
		case 1:
			mFavorPager.setCurrentItem(item);
			mFavorStationRadio.setChecked(true);
			handler.sendEmptyMessage(SET_STATION_FAVOR_DATA);
			break;
		case 2:
			mFavorPager.setCurrentItem(item);
			mFavorTransferRadio.setChecked(true);
			handler.sendEmptyMessage(SET_TRANSFER_FAVOR_DATA);
			break;
		default:
			break;
		}
	}

	private void setLineFavorData() {
		// Rebuilds the adapter from every saved favourite route. With rows, the list gets a 20 dp
		// footer, shows its bottom with loading more turned off, and the no-data image hides; with
		// none, only the image shows. The refresh indicator stops in both cases, so a
		// pull-to-refresh always ends.
		List<BusFavorRouteBean> list = fdb.findAll(BusFavorRouteBean.class);
		if (list.size() > 0) {
			mLineFavorAdapter = new LineFavorAdapter(list);
			mFavorLineList.setAdapter(mLineFavorAdapter);
			mFavorLineList.setFooterHeight(Util.dip2px(mContext, 20));
			mFavorLineList.setIsShowBottom(true);
			mFavorLineList.setPullLoadEnable(false);
			mFavorLineNoData.setVisibility(View.GONE);
			mFavorLineList.setVisibility(View.VISIBLE);
		} else {
			mFavorLineList.setVisibility(View.GONE);
			mFavorLineNoData.setVisibility(View.VISIBLE);
		}
		mFavorLineList.stopRefresh();
		mFavorLineList.setRefreshTime(System.currentTimeMillis() + "");
	}

	private void setStationFavorData() {
		// Same rebuild as the line favourites, reading every saved station.
		List<BusFavorStationBean> list = fdb.findAll(BusFavorStationBean.class);
		if (list.size() > 0) {
			mStationFavorAdapter = new StationFavorAdapter(list);
			mFavorStationList.setAdapter(mStationFavorAdapter);
			mFavorStationList.setFooterHeight(Util.dip2px(mContext, 20));
			mFavorStationList.setIsShowBottom(true);
			mFavorStationList.setPullLoadEnable(false);
			mFavorStationNoData.setVisibility(View.GONE);
			mFavorStationList.setVisibility(View.VISIBLE);
		} else {
			mFavorStationNoData.setVisibility(View.VISIBLE);
			mFavorStationList.setVisibility(View.GONE);
		}
		mFavorStationList.stopRefresh();
		mFavorStationList.setRefreshTime(System.currentTimeMillis() + "");
	}

	private void setTransferFavorData() {
		// Same rebuild as the line favourites, reading every saved transfer plan.
		List<BusFavorTransferBean> list = fdb.findAll(BusFavorTransferBean.class);
		if (list.size() > 0) {
			mTransferFavorAdapter = new TransferFavorAdapter(list);
			mFavorTransferList.setAdapter(mTransferFavorAdapter);
			mFavorTransferList.setFooterHeight(Util.dip2px(mContext, 20));
			mFavorTransferList.setIsShowBottom(true);
			mFavorTransferList.setPullLoadEnable(false);
			mFavorTransferNoData.setVisibility(View.GONE);
			mFavorTransferList.setVisibility(View.VISIBLE);
		} else {
			mFavorTransferNoData.setVisibility(View.VISIBLE);
			mFavorTransferList.setVisibility(View.GONE);
		}
		mFavorTransferList.stopRefresh();
		mFavorTransferList.setRefreshTime(System.currentTimeMillis() + "");
	}

	/**
	 * Nearby rows, one per route group. flags records per row whether the second direction is
	 * showing, favored whether the route is saved, and stationFlag the station_flag of the shown
	 * direction, which the list click listener reads. Each getView inflates a new row, reads
	 * favourite state from the database and fills the next-bus count from the per-position cache
	 * or from a new request.
	 */
	private class MyNearAdapter extends BaseAdapter {
		private List<ArrayList<BusStationDetailBean>> list;
		private BusStationDetailBean bean;
		private boolean[] flags;
		private final boolean[] favored;
		private String[] stationFlag;

		public MyNearAdapter(List<ArrayList<BusStationDetailBean>> list) {
			super();
			this.list = list;
			this.flags = new boolean[list.size()];
			this.favored = new boolean[list.size()];
			this.stationFlag = new String[list.size()];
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

		/**
		 * Indexed by adapter position. Entries are filled as rows are drawn or toggled, so a row
		 * that has not been drawn returns null.
		 */
		public String getStationFlag(int position) {
			return stationFlag[position];
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.bus_near_list_item, null);
			final TextView name = (TextView) view.findViewById(R.id.bus_item_line_name);
			final TextView type = (TextView) view.findViewById(R.id.bus_item_line_type);
			final TextView travel = (TextView) view.findViewById(R.id.bus_item_travel);
			final TextView lately = (TextView) view.findViewById(R.id.bus_item_lately_station);
			final TextView num = (TextView) view.findViewById(R.id.bus_item_station_num);
			final ImageView reverse = (ImageView) view.findViewById(R.id.bus_item_reverse_btn);
			final ImageView favor = (ImageView) view.findViewById(R.id.bus_item_favor_btn);
			final ArrayList<BusStationDetailBean> childs = list.get(position);
			// The first direction is shown whenever a row is inflated, and its bean becomes the
			// view's tag that the list click listener reads.
			bean = childs.get(0);
			view.setTag(bean);

			stationFlag[position] = bean.getStation_flag();

			// parseName yields name@type. For example B12路X becomes B12@X, which shows B12 and X.
			// A name without the separator hides the type view.
			String s = parseName(bean.getSegmentname());
			if (s.contains("@")) {
				String[] ss = s.split("@");
				name.setText(ss[0]);
				type.setText(ss[1]);
			} else {
				name.setText(s);
				type.setVisibility(View.GONE);
			}

			// The reverse button is usable only when the group has a second direction. Groups of
			// other sizes keep the layout's default visibility.
			if (1 == childs.size()) {
				reverse.setVisibility(View.INVISIBLE);
			} else if (2 == childs.size()) {
				reverse.setVisibility(View.VISIBLE);
			}

			// Favourite state is read from the database on every draw, so a change made elsewhere
			// shows when the row is redrawn.
			List<BusFavorRouteBean> favors = fdb.findAllByWhere(BusFavorRouteBean.class,
					"routeid='" + bean.getRouteid() + "'");
			if (favors.size() > 0) {
				favor.setImageResource(R.drawable.bus_route_favored_btn_select_bg);
				favored[position] = true;
			} else {
				favor.setImageResource(R.drawable.bus_route_favor_btn_select_bg);
				favored[position] = false;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#999999'>").append("开往 ").append("</font>").append("<font color='#23AEE6'>")
					.append(bean.getEnd_station()).append("</font>");
			travel.setText(Html.fromHtml(sb.toString()));

			StringBuilder sb1 = new StringBuilder();
			sb1.append("<font color='#999999'>").append("离我最近站 ").append("</font>").append("<font color='#DD5858'>")
					.append(bean.getStationname()).append("</font>");
			lately.setText(Html.fromHtml(sb1.toString()));

			// station_info_common is asked about the row's route, segment and station sequence. A
			// reply with an empty message field shows stationnum from the first result; otherwise
			// the message text itself is shown.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "station_info_common");
			params.put("routeid", bean.getRouteid());
			params.put("segmentid", bean.getSegmentid());
			params.put("stationseq", bean.getStationseq());
			String url = Util.getBusUrl(params);
			url = SignatureUtil.encryptUrl(url);
			// Only the first-direction cache is checked here, matching the direction just
			// displayed. A cached reply is parsed again instead of being requested.
			if (real_data1.get(position) == null) {
				mDataRequestUtil.request(url, new SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
						} else {
							// Stored under this position so that later draws of the row reuse it
							// without a request.
							real_data1.put(position, response);
							try {
								JSONObject obj = new JSONObject(response);
								if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))) {
									JSONArray array = obj.getJSONArray("result");
									if (array.length() > 0) {
										JSONObject object = array.getJSONObject(0);
										StringBuilder sb = new StringBuilder();
										sb.append("<font color='#999999'>").append("最近一班车距离 ").append("</font>")
												.append("<font color='#DD5858'>")
												.append(JsonUtil.parseJsonBykey(object, "stationnum") + "站")
												.append("</font>");
										num.setText(Html.fromHtml(sb.toString()));
									}
								} else {
									num.setText(JsonUtil.parseJsonBykey(obj, "message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null);
			} else {
				try {
					JSONObject obj = new JSONObject(real_data1.get(position));
					if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))) {
						JSONArray array = obj.getJSONArray("result");
						if (array.length() > 0) {
							JSONObject object = array.getJSONObject(0);
							StringBuilder sb2 = new StringBuilder();
							sb2.append("<font color='#999999'>").append("最近一班车距离 ").append("</font>")
									.append("<font color='#DD5858'>")
									.append(JsonUtil.parseJsonBykey(object, "stationnum") + "站").append("</font>");
							num.setText(Html.fromHtml(sb2.toString()));
						}
					} else {
						num.setText(JsonUtil.parseJsonBykey(obj, "message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			reverse.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between the two directions: false shows child 0 and true shows child
					// 1. stationFlag is updated so that a list click passes the flag of the
					// direction now shown.
					if (flags[position]) {
						bean = childs.get(0);
						flags[position] = false;
					} else {
						bean = childs.get(1);
						flags[position] = true;
					}

					stationFlag[position] = bean.getStation_flag();

					StringBuilder sb = new StringBuilder();
					sb.append("<font color='#999999'>").append("开往 ").append("</font>").append("<font color='#23AEE6'>")
							.append(bean.getEnd_station()).append("</font>");
					travel.setText(Html.fromHtml(sb.toString()));

					StringBuilder sb3 = new StringBuilder();
					sb3.append("<font color='#999999'>").append("离我最近站 ").append("</font>")
							.append("<font color='#DD5858'>").append(bean.getStationname()).append("</font>");
					lately.setText(Html.fromHtml(sb3.toString()));

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("a", "station_info_common");
					params.put("routeid", bean.getRouteid());
					params.put("segmentid", bean.getSegmentid());
					params.put("stationseq", bean.getStationseq());
					String url = Util.getBusUrl(params);
					url = SignatureUtil.encryptUrl(url);
					// The cache follows the direction: real_data2 for the second and real_data1
					// for the first. Each direction's reply is then fetched once per row until the
					// caches are cleared.
					final SparseArray<String> cache = flags[position] ? real_data2 : real_data1;
					if (cache.get(position) == null) {
						mDataRequestUtil.request(url, new SuccessResponseListener() {
							@Override
							public void successResponse(String response) {
								if (!ValidateHelper.isHogeValidData(mContext, response, true)) {
								} else {
									cache.put(position, response);
									try {
										JSONObject obj = new JSONObject(response);
										if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))) {
											JSONArray array = obj.getJSONArray("result");
											if (array.length() > 0) {
												JSONObject object = array.getJSONObject(0);
												StringBuilder sb = new StringBuilder();
												sb.append("<font color='#999999'>").append("最近一班车距离 ")
														.append("</font>").append("<font color='#DD5858'>")
														.append(JsonUtil.parseJsonBykey(object, "stationnum") + "站")
														.append("</font>");
												num.setText(Html.fromHtml(sb.toString()));
											}
										} else {
											num.setText(JsonUtil.parseJsonBykey(obj, "message"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, null);
					} else {
						try {
							JSONObject obj = new JSONObject(cache.get(position));
							if (TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "message"))) {
								JSONArray array = obj.getJSONArray("result");
								if (array.length() > 0) {
									JSONObject object = array.getJSONObject(0);
									StringBuilder sb4 = new StringBuilder();
									sb4.append("<font color='#999999'>").append("最近一班车距离 ").append("</font>")
											.append("<font color='#DD5858'>")
											.append(JsonUtil.parseJsonBykey(object, "stationnum") + "站")
											.append("</font>");
									num.setText(Html.fromHtml(sb4.toString()));
								}
							} else {
								num.setText(JsonUtil.parseJsonBykey(obj, "message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			favor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the route favourite. Removal deletes every row with this routeid.
					// Saving copies routeid, segmentid and segmentname from the first direction,
					// and builds brief from the start station plus starttime unless starttime is
					// empty or the text null. Example: start station X with starttime 6:00 gives
					// brief X6:00.
					if (favored[position]) {
						try {
							fdb.deleteByWhere(BusFavorRouteBean.class,
									"routeid='" + list.get(position).get(0).getRouteid() + "'");
							favored[position] = false;
							favor.setImageResource(R.drawable.bus_route_favor_btn_select_bg);
							showToast(R.string.remove_favor_success);
						} catch (Exception e) {
							showToast(R.string.remove_favor_fail);
						}
					} else {
						try {
							BusFavorRouteBean favorRoute = new BusFavorRouteBean();
							favorRoute.setRouteid(list.get(position).get(0).getRouteid());
							favorRoute.setSegmentid(list.get(position).get(0).getSegmentid());
							favorRoute.setSegmentname(list.get(position).get(0).getSegmentname());
							if (!TextUtils.isEmpty(list.get(position).get(0).getStarttime())
									&& !"null".equals(list.get(position).get(0).getStarttime()))
								favorRoute.setBrief(list.get(position).get(0).getStart_station()
										+ list.get(position).get(0).getStarttime());
							else
								favorRoute.setBrief(list.get(position).get(0).getStart_station());
							// The icon and the favored flag change only after save returns, so a
							// failed save leaves the row unmarked and shows the failure toast.
							fdb.save(favorRoute);
							favored[position] = true;
							favor.setImageResource(R.drawable.bus_route_favored_btn_select_bg);
							showToast(R.string.add_favor_success);
						} catch (Exception e) {
							showToast(R.string.add_favor_fail);
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * History grid cells for lines. Each cell is one sixth of the screen width left after a 30 dp
	 * margin. For example, on a 1080 px screen where 30 dp is 90 px, each cell is (1080 - 90) / 6
	 * = 165 px.
	 */
	private class LineHistoryAdapter extends BaseAdapter {
		private List<BusHistoryRouteBean> list;
		private int width;

		public LineHistoryAdapter(Context context, List<BusHistoryRouteBean> list) {
			super();
			this.list = list;
			this.width = (Variable.WIDTH - Util.dip2px(context, 30)) / 6;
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_history_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.history_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusHistoryRouteBean bean = list.get(position);
			// A FrameLayout LayoutParams is created on every bind to fix the cell to the width
			// computed in the constructor.
			LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			holder.name.setLayoutParams(params);
			holder.name.setGravity(Gravity.CENTER);
			// The name goes through parseName, then the separator is dropped and the result
			// trimmed, and at most the first four characters are shown. So B12路 becomes B12@ then
			// B12, and a name such as ABCDEF shows ABCD.
			String name = parseName(bean.getLine()).replace("@", "").trim();
			holder.name.setText(name);
			if (name.length() <= 4) {
				holder.name.setText(name);
			} else {
				holder.name.setText(name.substring(0, 4));
			}
			return convertView;
		}
	}

	/**
	 * Station history cells use a quarter of the same usable width, with names cut to four
	 * characters. One instance is shared by the station grid and the transfer grid.
	 */
	private class StationHistoryAdapter extends BaseAdapter {
		private List<BusHistoryStationBean> list;
		private int width;

		public StationHistoryAdapter(Context context, List<BusHistoryStationBean> list) {
			super();
			this.list = list;
			this.width = (Variable.WIDTH - Util.dip2px(context, 30)) / 4;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@SuppressLint("InflateParams")
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_history_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.history_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusHistoryStationBean bean = list.get(position);
			LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			holder.name.setLayoutParams(params);
			holder.name.setGravity(Gravity.CENTER);
			String station = bean.getStation();
			if (station.length() <= 4) {
				holder.name.setText(station);
			} else {
				holder.name.setText(station.substring(0, 4));
			}
			return convertView;
		}
	}

	/**
	 * Favourite route rows. The name is the stored segment name run through parseName and then
	 * stripped of its separator by parseName3, with the saved brief below it.
	 */
	private class LineFavorAdapter extends BaseAdapter {
		private List<BusFavorRouteBean> list;

		public LineFavorAdapter(List<BusFavorRouteBean> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_favor_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_brief);
				holder.icon = (ImageView) convertView.findViewById(R.id.bus_faovr_list_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusFavorRouteBean bean = list.get(position);
			holder.icon.setImageResource(R.drawable.bus_icon_route_2x);
			holder.name.setText(parseName3(parseName(bean.getSegmentname())));

			holder.brief.setText(bean.getBrief());
			return convertView;
		}
	}

	/**
	 * Favourite station rows show the stored name and brief next to the station icon.
	 */
	private class StationFavorAdapter extends BaseAdapter {
		private List<BusFavorStationBean> list;

		public StationFavorAdapter(List<BusFavorStationBean> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_favor_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_brief);
				holder.icon = (ImageView) convertView.findViewById(R.id.bus_faovr_list_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusFavorStationBean bean = list.get(position);
			holder.icon.setImageResource(R.drawable.bus_icon_station_2x);
			holder.name.setText(bean.getStationname());
			holder.brief.setText(bean.getBrief());
			return convertView;
		}
	}

	/**
	 * Favourite transfer rows set only the stored name and the interchange icon.
	 */
	private class TransferFavorAdapter extends BaseAdapter {
		private List<BusFavorTransferBean> list;

		public TransferFavorAdapter(List<BusFavorTransferBean> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_favor_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_name);
				holder.brief = (TextView) convertView.findViewById(R.id.bus_faovr_list_item_brief);
				holder.icon = (ImageView) convertView.findViewById(R.id.bus_faovr_list_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusFavorTransferBean bean = list.get(position);
			holder.icon.setImageResource(R.drawable.bus_textfield_interchange_active_2x);
			holder.name.setText(bean.getStationname());
			return convertView;
		}
	}

	/**
	 * setList swaps the backing list, and every caller follows it with notifyDataSetChanged.
	 * getCount treats a null list as empty.
	 */
	private class LineSuggestionAdapter extends BaseAdapter {
		private List<BusAllRouteBean> list;

		public LineSuggestionAdapter(List<BusAllRouteBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setList(List<BusAllRouteBean> list) {
			this.list = list;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_suggestion_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusAllRouteBean bean = list.get(position);
			holder.name.setText(parseName3(bean.getRoutename()));

			return convertView;
		}
	}

	/**
	 * Backs both the station and the transfer suggestion lists. Rows show only the station name,
	 * while getItem returns the whole BusStationsBean with its id and coordinates.
	 */
	private class StationSuggestionAdapter extends BaseAdapter {
		private ArrayList<BusStationsBean> list;

		public StationSuggestionAdapter(ArrayList<BusStationsBean> list) {
			super();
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

		public void setList(ArrayList<BusStationsBean> list) {
			this.list = list;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_suggestion_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.bus_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BusStationsBean bean = list.get(position);
			holder.name.setText(bean.getStationname());
			return convertView;
		}
	}

	/**
	 * Turns a route name without @ into prefix, number, @ and suffix. The 路 character is removed,
	 * the last run of digits becomes number, and splitting around digit runs gives the prefix and
	 * suffix. Examples: B12路X gives B12@X; B12路 gives B12@ followed by a space; 12路 gives 12@
	 * followed by a space; ABC gives ABC@ followed by a space; A1B2C splits into three pieces and
	 * is returned unchanged. Names that already contain @ are returned as they are.
	 */
	private String parseName(String name) {
		if (!name.contains("@")) {
			String regex = "\\d+";
			String temp = name.replace("路", "");
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(temp);
			String number = "";
			while (matcher.find()) {
				number = matcher.group();
			}

			String[] array = temp.split(regex);

			if (array.length == 0) {
				name = number + "@" + " ";
			} else if (array.length == 1) {
				name = array[0] + number + "@" + " ";
			} else if (array.length == 2) {
				name = array[0] + number + "@" + array[1];
			}
		}
		return name;
	}

	/**
	 * Drops every @, so a parseName result such as B12@X becomes B12X.
	 */
	private String parseName3(String name) {
		if (name.contains("@")) {
			return name.replace("@", "");
		}
		return name;
	}

	/**
	 * Plays the slide-in animation only if the banner is hidden, then restarts the three-second
	 * timer. Any pending SHOW_PROGRESS is removed first, so repeated calls keep the banner up
	 * until three seconds after the last one.
	 */
	private void show() {
		if (!isShow) {
			mNearLocationLayout.setVisibility(View.VISIBLE);
			mNearLocationLayout.startAnimation(anim_top_in);
		}
		isShow = true;
		handler.removeMessages(SHOW_PROGRESS);
		handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 3000);
	}

	/**
	 * Runs when SHOW_PROGRESS arrives. The slide-out animation plays only if the banner was
	 * showing.
	 */
	private void hide() {
		if (isShow) {
			mNearLocationLayout.setVisibility(View.GONE);
			mNearLocationLayout.startAnimation(anim_top_out);
		}
		isShow = false;
	}

	/**
	 * No forward geocode is requested in this class, so this callback does nothing.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only a successful reverse geocode updates the banner and restarts its timer. A failure
		// leaves the previous text.
		if (null != result && result.error == SearchResult.ERRORNO.NO_ERROR) {
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#999999'>").append("位置 ").append("</font>").append("<font color='#23AEE6'>")
					.append(result.getAddress()).append("</font>");
			mNearLocationText.setText(Html.fromHtml(sb.toString()));
			show();
		}
	}

	/**
	 * Row view cache shared by the adapters. Suggestion and history rows fill only name, and
	 * favourite rows fill all three fields.
	 */
	static class ViewHolder {
		TextView name;
		ImageView icon;
		TextView brief;
	}

}
