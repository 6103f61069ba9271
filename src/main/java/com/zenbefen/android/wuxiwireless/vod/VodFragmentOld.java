/*
 * Shows a three-page tabbed screen of on-demand lists: a RadioGroup of tabs and an animated cursor
 * above a ViewPager, with one XListView per page. The first page loads while the tabs are built,
 * and the other two load the first time their page is selected. Each load shows any copy cached in
 * fdb with its save time, then always requests the same URL again; a success overwrites the cache
 * and rebuilds the page's adapter. Tapping an item opens VodBCDetailActivity when is_audio is "1"
 * and VodTVDetailActivity otherwise. Channel rows expand to a grid of sub-columns fetched for each
 * row.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MyGridView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodFragmentOld extends BaseFragment {

	private ViewPager mPager;
	/**
	 * Page views in tab order: programs at 0, channels at 1, reads at 2. The same index is used as
	 * the RadioButton id and the Handler message code.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Tab captions. Their count fixes the number of buttons and each tab's width.
	 */
	private String[] tags = new String[] { "节目推荐", "全部频道", "智慧读库" };

	private RadioGroup mRadioGroup;
	private ImageView mCursorBtn;
	private FrameLayout mTagLayout;
	/**
	 * Tab buttons by page index, filled by setTags. scrollLine and onPageSelected index into it,
	 * so it must exist before any page change.
	 */
	private ArrayList<RadioButton> childs;
	/**
	 * Index of the tab the cursor last moved to. It is the start point of the next cursor
	 * animation.
	 */
	private int oldIndex;

	/**
	 * Parsed rows for each page. A failed parse leaves the previous list in place, and a null or
	 * empty list makes the error callbacks show the failure layout.
	 */
	private ArrayList<Serializable> programs;
	private ArrayList<Serializable> channels;
	private ArrayList<Serializable> reads;

	private XListView mProgramList;
	private XListView mChannelList;
	private XListView mReadList;

	private ProgramAdapter mProgramAdapter;
	private ChannelAdapter mChannelAdapter;
	private ProgramAdapter mReadAdapter;

	private LinearLayout mProgramRequsetLayout;
	private LinearLayout mChannelRequsetLayout;
	private LinearLayout mReadRequsetLayout;

	private LinearLayout mProgramFailedLayout;
	private LinearLayout mChannelFailedLayout;
	private LinearLayout mReadFailedLayout;

	/**
	 * The request path last built by any of the three loaders. It is a single field shared by all
	 * of them, so a later loader overwrites it.
	 */
	private String url;

	/**
	 * When false, initActionBar hides the action bar.
	 */
	private boolean hasTitle = true;

	public VodFragmentOld() {
	}

	public VodFragmentOld(String title) {
		super(title);
	}

	/**
	 * Keeps the default title handling and only records whether the action bar stays visible.
	 */
	public VodFragmentOld(boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters here. getViews must fill the fields before setListeners attaches to them, and
	 * setTags needs the pager and the page views to install the adapter and start the first load.
	 */
	@Override
	protected View getContentView(LayoutInflater mInflater) {
		this.mInflater = mInflater;
		mContentView = mInflater.inflate(R.layout.live, null);
		initBaseViews();
		getViews();
		setListeners();
		setTags();
		return mContentView;
	}

	/**
	 * Runs the base setup first, so actionBar exists before it is hidden.
	 */
	@Override
	public void initActionBar() {
		super.initActionBar();
		if (!hasTitle) {
			actionBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 * Reached after VodBCDetailActivity returns, since only that activity is started for a result.
	 * When the stored broadcast_play state is "playing" or "play", the program list marks the row
	 * whose id equals vod_play_id with the playing headphone icon.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ("playing".equals(mSharedPreferenceService.get("broadcast_play", ""))
				|| "play".equals(mSharedPreferenceService.get("broadcast_play", ""))) {
			if (mProgramAdapter != null) {
				mProgramAdapter.setSelectedId(mSharedPreferenceService.get("vod_play_id", ""));
				mProgramAdapter.notifyDataSetInvalidated();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates live_list three times, once per page. Each copy has its own list, a loading layout
	 * and a failure layout.
	 */
	private void getViews() {
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.live_tag_group);

		mCursorBtn = (ImageView) mContentView.findViewById(R.id.cursor_btn);

		mTagLayout = (FrameLayout) mContentView.findViewById(R.id.tag_layout);

		mPager = (ViewPager) mContentView.findViewById(R.id.pager);

		View mProgramView = mInflater.inflate(R.layout.live_list, null);
		mProgramList = (XListView) mProgramView.findViewById(R.id.list_view);
		mProgramRequsetLayout = (LinearLayout) mProgramView.findViewById(R.id.request_layout);
		mProgramFailedLayout = (LinearLayout) mProgramView.findViewById(R.id.loading_failure_layout);
		views.add(mProgramView);

		View mChannelView = mInflater.inflate(R.layout.live_list, null);
		mChannelList = (XListView) mChannelView.findViewById(R.id.list_view);
		mChannelRequsetLayout = (LinearLayout) mChannelView.findViewById(R.id.request_layout);
		mChannelFailedLayout = (LinearLayout) mChannelView.findViewById(R.id.loading_failure_layout);
		views.add(mChannelView);

		View mReadView = mInflater.inflate(R.layout.live_list, null);
		mReadList = (XListView) mReadView.findViewById(R.id.list_view);
		mReadRequsetLayout = (LinearLayout) mReadView.findViewById(R.id.request_layout);
		mReadFailedLayout = (LinearLayout) mReadView.findViewById(R.id.loading_failure_layout);
		views.add(mReadView);

	}

	/**
	 * Wires tab-to-page sync, pull-to-refresh for each list, item taps, and tap-to-retry on the
	 * failure layouts.
	 */
	private void setListeners() {

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids were set to 0, 1 and 2 in setTags, so the checked id is also the page
				// index.
				mPager.setCurrentItem(checkedId);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				// mCanL2R, a BaseFragment field, is true only while the first page is showing.
				if (position == 0) {
					mCanL2R = true;
				} else {
					mCanL2R = false;
				}
				childs.get(position).setChecked(true);
				// A page whose adapter is still null, because it was never loaded or no rows were
				// parsed, is loaded through the handler after 500 ms. A page that already has data
				// is not refetched here.
				switch (position) {
				case 0:
					if (mProgramAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;
				case 1:
					if (mChannelAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
					break;
				case 2:
					if (mReadAdapter == null) {
						mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
					}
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

		// Pull-to-refresh reruns the network request without the cache step. Load-more does
		// nothing, and setPullLoadEnable(false) in the setters turns it off.
		mProgramList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getProgramData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mChannelList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getChannelData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mReadList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getReadData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are not data rows. Position 5, for example, maps to
				// programs.get(3), and positions 0 and 1 are ignored.
				position = position - 2;
				if (position >= 0) {
					DataBean bean = (DataBean) programs.get(position);
					// Audio items are started for a result so onActivityResult can update the
					// playing mark. Other items are started through the activity, so no result
					// comes back to this fragment.
					if("1".equals(bean.getIs_audio())){
					Intent intent = new Intent(getActivity(), VodBCDetailActivity.class);
					intent.putExtra("id", bean.getDataId());
					startActivityForResult(intent, 0);
					}else{
						Intent intent = new Intent(getActivity(), VodTVDetailActivity.class);
						intent.putExtra("id", bean.getDataId());
						getActivity().startActivity(intent);
					}
				}
			}
		});

		mReadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same offset and routing as the program list, applied to the read list's rows.
				position = position - 2;
				if (position >= 0) {
					DataBean bean = (DataBean) reads.get(position);
					if("1".equals(bean.getIs_audio())){
						Intent intent = new Intent(getActivity(), VodBCDetailActivity.class);
						intent.putExtra("id", bean.getDataId());
						startActivityForResult(intent, 0);
						}else{
							Intent intent = new Intent(getActivity(), VodTVDetailActivity.class);
							intent.putExtra("id", bean.getDataId());
							getActivity().startActivity(intent);
						}
				}
			}
		});

		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// Retry swaps the failure view back to the loading view and reruns only the network
		// request.
		mProgramFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgramFailedLayout.setVisibility(View.GONE);
				mProgramRequsetLayout.setVisibility(View.VISIBLE);
				getProgramData();
			}
		});

		mChannelFailedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChannelFailedLayout.setVisibility(View.GONE);
				mChannelRequsetLayout.setVisibility(View.VISIBLE);
				getChannelData();
			}
		});

	}

	/**
	 * Builds one RadioButton per tag, sizes the cursor to one tab, selects tab 0, installs the
	 * pager adapter, and then starts the program page's first load.
	 */
	private void setTags() {
		mRadioGroup.removeAllViews();
		// Integer division splits Variable.WIDTH evenly across the tags. With 1080 and three tags,
		// each tab and the cursor are 360 wide.
		int width = Variable.WIDTH / tags.length;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		for (int i = 0, len = tags.length; i < len; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			// The id equals the index, which lets onCheckedChanged pass checkedId straight to
			// setCurrentItem.
			rb.setId(i);
			rb.setText(tags[i]);
		}
		// With oldIndex at 0, this animates from tab 0 to tab 0, placing the cursor under the
		// first tab.
		scrollLine(0);
		childs.get(0).setChecked(true);
		mTagLayout.setVisibility(View.VISIBLE);

		mPager.setAdapter(new MyPagerAdapter(views));

		getProgramDataFromDB();

	}

	/**
	 * Shows cached rows at once, hiding the loading layout and using the stored save time, then
	 * always goes to the network. A cache miss leaves the loading layout up until the request
	 * answers.
	 */
	private void getProgramDataFromDB() {
		url = Util.getUrl("column.php", null);
		DBListBean bean = Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mProgramRequsetLayout.setVisibility(View.GONE);
			setProgramData(bean.getData(), bean.getSave_time());
		}
		getProgramData();
	}

	/**
	 * With no connection, a toast appears but the request is still sent. The error callback toasts
	 * again only when connected, so the user gets one message.
	 */
	private void getProgramData() {
		url = Util.getUrl("column.php", null);
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				// Caches the raw response under the column.php URL, the same key
				// getProgramDataFromDB looks up, so the next start can show it before the network
				// answers.
				Util.save(fdb, DBListBean.class, data, Util.getUrl("column.php", null));
				mProgramRequsetLayout.setVisibility(View.GONE);
				mProgramList.stopRefresh();
				setProgramData(data, System.currentTimeMillis() + "");
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// Failure hides the spinner and ends any pull-to-refresh. The failure layout
				// appears only when there is nothing to show, so cached or earlier rows stay
				// visible.
				mProgramRequsetLayout.setVisibility(View.GONE);
				mProgramList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (programs == null || programs.size() <= 0) {
					mProgramFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Parses data into programs and, when rows exist, puts a new ProgramAdapter on the list. A
	 * null data string changes nothing, and an empty result leaves the old adapter in place. time
	 * is shown as the list's refresh time.
	 */
	private void setProgramData(String data, String time) {
		if (data != null) {
			mProgramList.setRefreshTime(time);
			try {
				programs = JsonUtil.getDataJsonArrayList(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (programs != null && programs.size() > 0) {
				mProgramFailedLayout.setVisibility(View.GONE);
				mProgramAdapter = new ProgramAdapter(programs);
				mProgramList.setAdapter(mProgramAdapter);
				mProgramList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Same cache-then-network flow as the program loader, keyed by the ccolumn.php URL.
	 */
	private void getChannelDataFromDB() {
		url = Util.getUrl("ccolumn.php", null);
		DBListBean bean = Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mChannelRequsetLayout.setVisibility(View.GONE);
			setChannelData(bean.getData(), bean.getSave_time());
		}
		getChannelData();
	}

	/**
	 * Same flow as getProgramData. The success callback saves under the shared url field rather
	 * than a freshly built path.
	 */
	private void getChannelData() {
		url = Util.getUrl("ccolumn.php", null);
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				Util.save(fdb, DBListBean.class, data, url);
				mChannelRequsetLayout.setVisibility(View.GONE);
				mChannelList.stopRefresh();
				setChannelData(data, System.currentTimeMillis() + "");
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mChannelRequsetLayout.setVisibility(View.GONE);
				mChannelList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (channels == null || channels.size() <= 0) {
					mChannelFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Same flow as setProgramData, but it builds a ChannelAdapter, whose rows expand into
	 * sub-column grids.
	 */
	private void setChannelData(String data, String time) {
		if (data != null) {
			mChannelList.setRefreshTime(time);
			try {
				channels = JsonUtil.getDataJsonArrayList(data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (channels != null && channels.size() > 0) {
				mChannelFailedLayout.setVisibility(View.GONE);
				mChannelAdapter = new ChannelAdapter(channels);
				mChannelList.setAdapter(mChannelAdapter);
				mChannelList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Same cache-then-network flow, keyed by the column_zhihui.php URL. It is reached only when
	 * page 2 is selected.
	 */
	private void getReadDataFromDB() {
		url = Util.getUrl("column_zhihui.php", null);
		DBListBean bean = Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mReadRequsetLayout.setVisibility(View.GONE);
			setReadData(bean.getData(), bean.getSave_time());
		}
		getReadData();
	}

	/**
	 * Same flow as the other loaders. The read failure layout has no click handler, so retrying
	 * here depends on pull-to-refresh.
	 */
	private void getReadData() {
		url = Util.getUrl("column_zhihui.php", null);
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				Util.save(fdb, DBListBean.class, data, url);
				mReadRequsetLayout.setVisibility(View.GONE);
				mReadList.stopRefresh();
				setReadData(data, System.currentTimeMillis() + "");
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mReadRequsetLayout.setVisibility(View.GONE);
				mReadList.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				if (reads == null || reads.size() <= 0) {
					mReadFailedLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Read rows reuse ProgramAdapter, so they get the same date line and play or headphone marks.
	 */
	private void setReadData(String data, String time) {
		if (data != null) {
			mReadList.setRefreshTime(time);
			try {
				reads = JsonUtil.getDataJsonArrayList(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (reads != null && reads.size() > 0) {
				mReadFailedLayout.setVisibility(View.GONE);
				mReadAdapter = new ProgramAdapter(reads);
				mReadList.setAdapter(mReadAdapter);
				mReadList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * msg.what is the page index posted by onPageSelected. Each case runs that page's
	 * cache-then-network loader.
	 */
	private Handler mLoadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getProgramDataFromDB();
				break;
			case 1:
				getChannelDataFromDB();
				break;
			case 2:
				getReadDataFromDB();
				break;
			}
		};
	};

	/**
	 * Renders program and read rows through ViewHolder recycling. selectedId picks which audio row
	 * gets the playing icon.
	 */
	private class ProgramAdapter extends BaseAdapter {

		/**
		 * Starts empty, so no row shows as playing until onActivityResult sets an id.
		 */
		private String selectedId = "";
		private ArrayList<Serializable> list;

		public ProgramAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private void setSelectedId(String id) {
			selectedId = id;
		}

		/**
		 * content_update_time is taken as seconds, multiplied by 1000 for Date, formatted as
		 * yyyy-MM-dd and split on "-", so ss[1] is the month and ss[2] the day. A missing or
		 * non-numeric time is swallowed, and the text is not set for that row.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_list_item, null);
				holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
				holder.mName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mProgram = (TextView) convertView.findViewById(R.id.item_program);
				holder.mMark = (ImageView) convertView.findViewById(R.id.video_item_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBean bean = (DataBean) list.get(position);
			holder.mName.setText(bean.getName());
			try {
				String time = bean.getContent_update_time();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String[] ss = sdf.format(new Date(Long.parseLong(time) * 1000)).split("-");
				holder.mProgram.setText("最新更新：" + ss[1] + "月" + ss[2] + "日");
			} catch (Exception e) {
			}
			ImageLoaderUtil.loadingImg(mContext, bean.getIcon(), holder.mLogo);
			// "0" marks a video row with the play icon. Any other value, including null, is
			// treated as audio and gets a headphone icon, the playing variant when the id equals
			// selectedId.
			if ("0".equals(bean.getIs_audio())) {
				holder.mMark.setImageResource(R.drawable.live_icon_play_l_2x);
			} else {
				if (selectedId.equals(bean.getDataId())) {
					holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_playing_2x);
				} else {
					holder.mMark.setImageResource(R.drawable.live_icon_headphone_l_2x);
				}
			}

			return convertView;
		}

	}

	/**
	 * Renders channel rows. Each row has a header that toggles an expandable grid of sub-columns.
	 */
	private class ChannelAdapter extends BaseAdapter {
		private ArrayList<Serializable> list;

		public ChannelAdapter(ArrayList<Serializable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row and starts a new sub_column request on every call, ignoring
		 * convertView. Scrolling back to a row fetches its grid again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vod_channel_list_item, null);
			holder.mLogo = (ImageView) convertView.findViewById(R.id.item_logo);
			holder.mName = (TextView) convertView.findViewById(R.id.item_name);
			holder.mArrow = (ImageView) convertView.findViewById(R.id.item_arrow);
			holder.mGrid = (MyGridView) convertView.findViewById(R.id.item_grid);
			holder.mLayout01 = (LinearLayout) convertView.findViewById(R.id.item_layout_1);
			holder.mLayout02 = (LinearLayout) convertView.findViewById(R.id.item_layout_2);
			holder.mLayout03 = (FrameLayout) convertView.findViewById(R.id.item_layout_3);
			// Two columns with 10 dp gaps, converted to pixels by dip2px. A transparent selector
			// hides the press highlight.
			holder.mGrid.setNumColumns(2);
			holder.mGrid.setHorizontalSpacing(dip2px(10));
			holder.mGrid.setVerticalSpacing(dip2px(10));
			holder.mGrid.setSelector(android.R.color.transparent);
			DataBean bean = (DataBean) list.get(position);
			ImageLoaderUtil.loadingImg(mContext, bean.getIcon(), holder.mLogo);
			holder.mName.setText(bean.getName());
			String id = bean.getDataId();
			getSubColumn(holder, id);
			// Each row gets its own listener, so its open state starts collapsed on every new
			// inflate. Opening turns the arrow up, tints the header light grey and shows the grid
			// layout; closing reverses all three.
			holder.mLayout01.setOnClickListener(new View.OnClickListener() {
				// expand/collapse state of this row
				private boolean isOpen = false;

				@Override
				public void onClick(View v) {
					if (isOpen) {
						holder.mArrow.setImageResource(R.drawable.vod_item_collapse_arrow_down_2x);
						holder.mLayout02.setBackgroundColor(Color.WHITE);
						holder.mLayout03.setVisibility(View.GONE);
						isOpen = false;
					} else {
						holder.mArrow.setImageResource(R.drawable.vod_item_collapse_arrow_up_2x);
						holder.mLayout02.setBackgroundColor(Color.rgb(250, 250, 250));
						holder.mLayout03.setVisibility(View.VISIBLE);
						isOpen = true;
					}
				}
			});

			return convertView;
		}

		/**
		 * Fetches the children of column id, turns each JSON object into a string map, and binds
		 * the names into the row's grid. No error listener is passed.
		 */
		private void getSubColumn(final ViewHolder holder, String id) {
			String url = Util.getUrl("sub_column.php?fid=" + id, null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String data) {
					if (!TextUtils.isEmpty(data)) {
						final ArrayList<HashMap<String, String>> data1 = new ArrayList<HashMap<String, String>>();
						try {
							JSONArray array = new JSONArray(data);
							int len = array.length();
							for (int i = 0; i < len; i++) {
								JSONObject obj = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
								map.put("name", JsonUtil.parseJsonBykey(obj, "name"));
								map.put("content", JsonUtil.parseJsonBykey(obj, "content"));
								map.put("is_audio", JsonUtil.parseJsonBykey(obj, "is_audio"));
								String img_url = "";
								try {
									// The icon path is nested as icon.icon_1.default. Its host,
									// dir, filepath and filename are joined in that order, and any
									// missing level leaves img_url as "".
									JSONObject defaObj = obj.getJSONObject("icon").getJSONObject("icon_1").getJSONObject("default");
									img_url = JsonUtil.parseJsonBykey(defaObj, "host") + JsonUtil.parseJsonBykey(defaObj, "dir") + JsonUtil.parseJsonBykey(defaObj, "filepath") + JsonUtil.parseJsonBykey(defaObj, "filename");
								} catch (Exception e) {
								}
								map.put("img_url", img_url);
								data1.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The response can arrive after the fragment has left its activity, and
						// both the adapter and the intents need getActivity().
						if (getActivity() != null) {
							if (data1 != null && data1.size() > 0) {
								// Only the name key is bound to the grid cell. getItemId parses
								// the map's id as a long.
								SimpleAdapter adapter = new SimpleAdapter(getActivity(), data1, R.layout.vod_channel_gridview_item, new String[] { "name" }, new int[] { R.id.vod_all_item_gridview_item_name }) {
									@Override
									public long getItemId(int position) {
										long id = Long.parseLong(((HashMap<String, String>) getItem(position)).get("id").toString());
										return id;
									}

								};

								holder.mGrid.setAdapter(adapter);
							}

							// Tapping a grid cell routes the same way as the lists, using data1
							// captured from this response: audio goes to VodBCDetailActivity for a
							// result, and everything else goes to VodTVDetailActivity.
							holder.mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									HashMap<String, String> map = data1.get(position);
									if("1".equals(map.get("is_audio"))){
									Intent intent = new Intent(getActivity(), VodBCDetailActivity.class);
									intent.putExtra("id", map.get("id"));
									startActivityForResult(intent, 0);
									}else{
										Intent intent = new Intent(getActivity(), VodTVDetailActivity.class);
										intent.putExtra("id",map.get("id"));
										getActivity().startActivity(intent);
									}
								}
							});
						}
					}
				}
			}, null);
		}
	}

	/**
	 * Converts dp to pixels using the display density. It returns 0 when there is no activity.
	 */
	private int dip2px(float dipValue) {
		if (getActivity() == null) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float scale = metrics.density;
		// Adding 0.5 before truncating rounds to the nearest pixel. 10 dp at density 1.5 gives
		// 15.5, which becomes 15.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Slides the cursor from the old tab's left edge to the new tab's. It needs childs to be
	 * filled and the tabs laid out.
	 */
	private void scrollLine(int index) {
		View view = childs.get(index);
		View oldView = childs.get(oldIndex);
		TranslateAnimation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(),
				0.0f, 0.0f);
		// Updated before the animation runs, so the next call starts from this tab.
		oldIndex = index;
		showAction.setFillAfter(true); // 设置为true使得View保持在动画结束时候的状态（最后一帧的状态)
		showAction.setFillEnabled(true); // fille 属性用于动画执行完成之后，是否保持动画结束的那一帧
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}

	/**
	 * One holder shared by both adapters. ProgramAdapter uses logo, name, program and mark, and
	 * ChannelAdapter uses logo, name, arrow, grid and the three layouts.
	 */
	static class ViewHolder {
		ImageView mLogo;
		TextView mName;
		TextView mProgram;
		ImageView mMark;
		LinearLayout mLayout01;
		ImageView mArrow;
		LinearLayout mLayout02;
		FrameLayout mLayout03;
		MyGridView mGrid;
	}

}
