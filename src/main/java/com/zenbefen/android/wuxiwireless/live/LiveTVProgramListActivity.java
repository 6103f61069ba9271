/*
 * Shows a full-width popup of one channel's program schedule: a row of day tabs over a ViewPager
 * that holds one XListView per day. setTagData builds the tabs and pages and keys every per-day
 * map by a zone number, where 0 is today, 1 is tomorrow and negative values are earlier days; page
 * index and zone differ by num - 2. Loading goes through mLoadDataHandler to getProgramDataFromDB,
 * which shows any cached response before getProgramData fetches fresh data. Both paths end in
 * setProgramData, which fills that day's list. Tapping a playable row returns its details through
 * setResult and closes the popup.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveTVProgramListActivity extends BaseActivity{
	
	private RelativeLayout mPopLayout;
	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	private ViewPager mPager;
	/**
	 * Tab index the cursor currently sits at; scrollLine animates from this tab and then replaces
	 * it with the new index.
	 */
	private int oldIndex = 0;
	private ArrayList<RadioButton> childs;
	/**
	 * Number of day tabs, never below 2, taken from the save_time extra in hours divided by 24.
	 */
	private int num;
	/**
	 * Weekday index (0 = Sunday) of the first tab; tab ids run from begin to begin + num - 1, so
	 * checkedId - begin is the page index.
	 */
	private int begin;
	private String id;
	/**
	 * List row of the program now playing, highlighted when the list for zone day is built.
	 */
	private int nowPosition;
	/**
	 * Last parsed list; each load overwrites it, so setProgramData copies it into a local before
	 * handing it to listeners.
	 */
	private ArrayList<Serializable> items = null;
	/**
	 * Per-day lists and adapters keyed by zone; an adapter stored for a zone means that day
	 * already shows rows.
	 */
	private Map<Integer,XListView> mListMap = new HashMap<Integer, XListView>();
	private Map<Integer,ProgramAdapter> mAdapterMap = new HashMap<Integer, ProgramAdapter>();
	/**
	 * Maps each request URL back to its zone so request callbacks can find that day's views.
	 */
	private Map<String, Integer> url_idMap = new HashMap<String, Integer>();
	private Map<Integer,LinearLayout> mRequestLayoutMap = new HashMap<Integer, LinearLayout>();
	private Map<Integer,LinearLayout> mFailureLayoutMap = new HashMap<Integer, LinearLayout>();
	/**
	 * Zone of the program now playing, read from the zone extra.
	 */
	private int day;
	private static final String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private int dayOfWeek;
	private String save_time;
	
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		save_time = intent.getStringExtra("save_time");
		nowPosition = intent.getIntExtra("position", 0);
		day = intent.getIntExtra("zone", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_tv_program_list);
		setLayoutparams();
		getViews();
		setListeners();
		setTagData(save_time);
	}
	
	/**
	 * 获取控件
	 */
	private void getViews() {
		mPopLayout = (RelativeLayout) findViewById(R.id.pop_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
		mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
		mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void setListeners() {
		/**
		 * 控制popwindow里面的控件不能触发事件
		 */
		mPopLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids are begin-based weekday indices, so subtracting begin gives the page.
				mPager.setCurrentItem(checkedId - begin);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				childs.get(position).setChecked(true);
				// Converts the page to a zone, e.g. num 3 and page 0 give zone -1; only days
				// without an adapter are loaded, through the handler after 500 ms.
				if(mAdapterMap.get(2 - num + position) == null){
					mLoadDataHandler.sendEmptyMessageDelayed(2 - num + position, 500);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int statue) {
				
			}
		});
	}
	
	private void setTagData(String save_time) {
		if(TextUtils.isEmpty(save_time)){
			num = 2;
		}else{
			// For example save_time "72" gives num 3; anything under 48 falls back to 2, which
			// shows only today and tomorrow.
			num = Integer.parseInt(save_time)/24;
			if(num < 2){
				num = 2;
			}
		}
		Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // DAY_OF_WEEK runs 1..7 from Sunday, so dayOfWeek is 0..6 like week[]; the first tab
        // starts num - 2 days before today, e.g. Wednesday (3) with num 3 gives begin 2, Tuesday.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        /**
         * 获取要显示的星期开始索引
         */
        begin = (dayOfWeek + 7 - num + 2) % 7;
		mRadioGroup.removeAllViews();
		/**设置RadioButton 的宽度**/
		int width = Variable.WIDTH / num;
		childs = new ArrayList<RadioButton>();
		// Each tab and the cursor take an equal share of Variable.WIDTH.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT);
		List<View> views = new ArrayList<View>();  
		mCursorBtn.setLayoutParams(lp);
		// Builds one tab and one page per day; with num 3 and begin 2, i = 2, 3, 4 are labelled
		// yesterday, today and tomorrow. Earlier days show a weekday name, and i % 7 wraps past
		// Saturday.
		for (int i = begin; i < num + begin; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(
					R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			rb.setId(i);
			/**设置每一天的显示**/
			if (i == begin + num - 3) {
				rb.setText("昨天");
			} else if (i == begin + num - 2) {
				rb.setText("今天");
			} else if (i == begin + num - 1) {
				rb.setText("明天");
			} else {
				rb.setText(week[i % 7]);
			}
			/**创建listview**/
			View view = getLayoutInflater().inflate(R.layout.live_program_list, null);
			XListView xListView = (XListView) view.findViewById(R.id.list_view);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
			LinearLayout failureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
			views.add(view);
			// Zone key = i - begin - num + 2, so the last tab is zone 1 and the one before it is
			// zone 0.
			mListMap.put(i - begin - num + 2, xListView);
			mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
			mFailureLayoutMap.put(i - begin - num + 2, failureLayout);
		}
		// scrollLine reads tab positions with getLeft(), which hold real values only after layout;
		// the 1 s delay runs it once the added tabs are laid out, and only then is the tab row
		// shown.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				/**默认选中的页面为今天**/
				scrollLine(num - 2);
				childs.get(num - 2).setChecked(true);
				mTagLayout.setVisibility(View.VISIBLE);
			}
		}, 1000);
		mPager.setAdapter(new MyPagerAdapter(views));
		/**读取缓存**/
		mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
		/**默认选中的页面为今天**/
		mPager.setCurrentItem(num - 2);
	}
	
	/**
	 * Renders a cached copy of the zone's schedule if one is stored under the same URL, then
	 * always requests a fresh copy; a cached list stays visible if that request fails.
	 */
	private void getProgramDataFromDB(int zone) {
		String url = Util.getUrl("program.php?channel_id=" + id + "&zone=" + zone, null);
		url_idMap.put(url, zone);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		if(bean != null){
			requestLayout.setVisibility(View.GONE);
			setProgramData(url, bean.getData(), bean.getSave_time(), zone);
		}
		getProgramData(zone);
	}
	
	/**
	 * The message's what field carries the zone, which is negative for past days.
	 */
	private Handler mLoadDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			getProgramDataFromDB(msg.what);
		}
		
	};
	
	/**
	 * Fetches one day's schedule. With no connection it warns but still sends the request, and the
	 * error handler then skips its own toast.
	 */
	private void getProgramData(final int zone) {
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("program.php?channel_id=" + id + "&zone=" + zone, null);
		url_idMap.put(url, zone);
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		final LinearLayout failureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String data) {
				requestLayout.setVisibility(View.GONE);
				// Stores the raw response under the URL so getProgramDataFromDB can show it on the
				// next load.
				Util.save(fdb, DBListBean.class, data, url);
				setProgramData(url, data, String.valueOf(System.currentTimeMillis()), zone);
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				requestLayout.setVisibility(View.GONE);
				XListView mListView = mListMap.get(url_idMap.get(url));
				mListView.stopRefresh();
				if(Util.isConnected()){
					showToast(R.string.error_connection);
				}
				// The failure view only replaces a day with no rows; a day already filled from
				// cache keeps its list.
				if(mAdapterMap.get(zone) == null){
					failureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Parses data and, when rows result, installs a new adapter on that zone's list. Each run also
	 * wires pull-to-refresh, row clicks and the failure view's retry to the same zone.
	 */
	private void setProgramData(final String url, String data, String save_time, final int zone) {
		XListView mListView = mListMap.get(url_idMap.get(url));
		final LinearLayout requestLayout = mRequestLayoutMap.get(url_idMap.get(url));
		final LinearLayout failureLayout = mFailureLayoutMap.get(url_idMap.get(url));
		try {
			// Parse errors are swallowed and leave items empty for this call.
			items = JsonUtil.getDataJsonArrayList(data);
		} catch (Exception e) {
			items = null;
		}
		/**每个列表使用自己的数据**/
		final ArrayList<Serializable> listItems = items;
		// Empty or unparsable data leaves the list and the failure view as they were.
		if (items != null && items.size()>0) {
			failureLayout.setVisibility(View.GONE);
			mListView.stopRefresh();
			mListView.setRefreshTime(save_time);
			ProgramAdapter adapter = new ProgramAdapter(items, LiveTVProgramListActivity.this);
			mListView.setAdapter(adapter);
			mListView.setPullLoadEnable(false);
			mAdapterMap.put(zone, adapter);
			// Only the day of the program now playing gets its row highlighted and scrolled into
			// view.
			if(zone == day){
				adapter.setSelectedItem(nowPosition);
				adapter.notifyDataSetInvalidated();
				mListView.setSelection(nowPosition);
			}
		}
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getProgramData(zone);
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		if (listItems != null) mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions below 2 are ignored; p = position - 2 indexes this load's
				// listItems, e.g. position 5 selects item 3.
				if (position - 2 >= 0) {
					int p = position - 2;
					DataBean bean = (DataBean) listItems.get(p);
					// Rows whose display is "0" cannot be clicked. Other rows return the URL,
					// name, duration, zone and position to the caller and then close.
					if(!"0".equals(bean.getDisplay())){
						Intent intent = new Intent();
						intent.putExtra("video_url", bean.getM3u8());
						intent.putExtra("program_name", bean.getTheme());
						intent.putExtra("duration", bean.getDuration());
						intent.putExtra("zone", zone);
						intent.putExtra("position", p);
						// Result code 0 with these extras is what the caller receives once
						// finish() runs.
						LiveTVProgramListActivity.this.setResult(0, intent);
						finish();
					}
				}
			}
		});
		// Retry: shows the loading view again, hides the failure view and re-requests this zone.
		failureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLayout.setVisibility(View.VISIBLE);
				failureLayout.setVisibility(View.GONE);
				getProgramData(zone);
			}
		});
	}

	/**
	 * Slides the cursor from the old tab to tab index over 500 ms; fillAfter keeps it at the end
	 * point, and oldIndex records where the next slide starts.
	 */
	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	/**
	 * Stretches the window to the full display width.
	 */
	private void setLayoutparams() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	/**
	 * Any touch that no child consumes closes the popup; the empty click listener on mPopLayout
	 * absorbs touches inside it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup; returning false leaves the key reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return false;
	}
	
	@Override
	public void left2Right() {}

}
