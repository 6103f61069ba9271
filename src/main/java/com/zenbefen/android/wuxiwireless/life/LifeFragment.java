/*
 * Shows groups of service modules as a list in which each row holds a group title and a
 * five-column grid of module icons. getContentView builds the request URL, draws any copy cached
 * in the local database, then asks the network. A good reply is saved under the same URL and
 * redrawn through adapterModuleData, which keeps only groups that have modules and hands them to
 * LifeAdapter. Pull-to-refresh and a tap on the failure layout both repeat the network request. A
 * mask image in a popup covers the screen until dismissed, and a broadcast receiver redraws the
 * rows when module marks change.
 */
package com.zenbefen.android.wuxiwireless.life;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.LifeModuleBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.AppJsonParse;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ScreenShotUtil;
import com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil;
import com.zenbefen.android.wuxiwireless.utils.ModuleLogoUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeFragment extends BaseFragment {
	private XListView mListView;
	private LifeAdapter mAppAdapter;

	private PopupWindow popupWindow;

	public static final String NEW_LAB_KEY = "new_module_ids";

	/**
	 * 当数据加载失败时，先从数据库读取数据，如果读取到的数据为空时，设置为true(数据库里无数据)
	 */
	private boolean mDBIsNull = true;

	/**
	 * Serves as the request address and as the key passed to Util.find and Util.save, so the
	 * cached copy and the network reply share one entry.
	 */
	private String url;
	private UpdateMarkBroadcastReceiver mUpdateMarkBroadcastReceiver;

	/**
	 * Holds the groups from the latest parse that have at least one module. It is cleared on every
	 * non-empty parse, and the adapter copies it into its own list.
	 */
	public ArrayList<LifeModuleBean> lifelist = new ArrayList<LifeModuleBean>();

	public LifeFragment() {
		super();
	}

	public LifeFragment(String fname) {
		super(fname);
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		TextView textmenu = new TextView(mContext);
		textmenu.setText("定制");
		textmenu.setTextSize(17);
		textmenu.setGravity(Gravity.CENTER_VERTICAL);
		textmenu.setPadding(0, 0, Util.toDip(14), 0);
		textmenu.setTextColor(Color.WHITE);
		// Menu id 103 must match the case in onMenuClick that opens the sort screen.
		actionBar.addMenu(103, textmenu, true);
		showTip();
	}

	/**
	 * The mask is skipped only when the stored flag equals "enter" and the stored version code
	 * equals the running one. For example, after an upgrade from code 10 to 11 the stored 10 no
	 * longer matches, so the tip shows again.
	 */
	private void showTip() {
		String isFirstEnter = mSharedPreferenceService.get(
				"life_is_first_enter", "");
		final int versionCode = Util.getVersionCode(mContext);
		boolean isFirstEnterFlag = TextUtils.equals("enter",
				isFirstEnter);
		boolean isSameCode = mSharedPreferenceService.get(
				"life_version_code", 0) == versionCode;

		if (!isFirstEnterFlag || !isSameCode) {
			ImageView view = new ImageView(mContext);
			view.setImageResource(R.drawable.module_mask_tip);
			view.setScaleType(ScaleType.FIT_XY);
			// The top padding is 45dp plus the status bar height, so the image starts below that
			// band while the popup fills the screen.
			view.setPadding(0, Util.dip2px(45)
					+ ScreenShotUtil.getStatusBarHeight(mActivity), 0, 0);
			popupWindow = new PopupWindow(view, Variable.WIDTH, LayoutParams.MATCH_PARENT);
			popupWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
			// The view must hold focus to receive the back key through the key listener set below.
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			// Both preferences are written only here, so every dismissal path records the tip as
			// seen: a tap, the back key, or the menu item. A tip that is never dismissed shows
			// again on the next visit.
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					mSharedPreferenceService.put(
							"life_is_first_enter", "enter");
					mSharedPreferenceService.put("life_version_code",
							versionCode);
				}
			});
			view.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopWindow();
				}
			});
			view.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Back is consumed only to close the tip. Other keys return false and pass on.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						flag = true;
						dismissPopWindow();
					}
					return flag;
				}
			});
		}
	}

	private void dismissPopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case 103:
			// Closes the tip first, so its dismissal is recorded before the sort screen opens.
			dismissPopWindow();
			Intent intent = new Intent(mContext, LifeSortActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.life_layout, null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("version", Util.getVersionName(mContext));
		map.put("debug", Util.getDebug());
		map.put("adimg", mSharedPreferenceService.get("AD_IMG", ""));
		// The URL carries the version code, version name, debug flag and stored ad image. The
		// cache key therefore changes whenever any of these values change.
		url = Util.getUrl("mobile_module.php", map);
		initViews();
		showProgressView(false, mListView);
		// The database is read before the network so that cached rows appear at once. This order
		// also sets mDBIsNull before the error callback reads it.
		getAppCenterFromDB();
		getAppCenterFromNet();
		return mContentView;
	}

	private void initViews() {
		initBaseViews();
		showProgressView(false, mListView);
		mListView = (XListView) mContentView
				.findViewById(R.id.menu_frame_left_listview);
		mAppAdapter = new LifeAdapter();
		mListView.setAdapter(mAppAdapter);
		setListeners();
		// The null check registers the receiver once per instance. onDestroy unregisters it and
		// sets the field back to null.
		if (mUpdateMarkBroadcastReceiver == null) {
			mUpdateMarkBroadcastReceiver = new UpdateMarkBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// Broadcasts whose action is the ModuleCheckedUtil class name trigger a redraw.
			intentFilter.addAction(ModuleCheckedUtil.class.getName());
			mContext.registerReceiver(mUpdateMarkBroadcastReceiver,
					intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception thrown by unregisterReceiver is swallowed so that destruction always
		// finishes.
		try {
			if (mUpdateMarkBroadcastReceiver != null) {
				mContext.unregisterReceiver(mUpdateMarkBroadcastReceiver);
				mUpdateMarkBroadcastReceiver = null;
			}
		} catch (Exception e) {
		}

	}

	private void setListeners() {

		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressView(false, mListView);
				getAppCenterFromNet();
			}
		});

		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getAppCenterFromNet();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * 从DB里读取数据
	 */
	private void getAppCenterFromDB() {
		final DBListBean dbListBean = (DBListBean) Util.find(fdb,
				DBListBean.class, url);
		// The flag is reset on each call, so a cache miss marks the database as empty even after
		// an earlier hit.
		mDBIsNull = true;
		if (dbListBean != null) {
			mDBIsNull = false;
			// The stored save time becomes the list's refresh time, not the current time.
			adapterModuleData(dbListBean.getData(), dbListBean.getSave_time());
		}

	}

	/**
	 * 从网络端获取数据
	 */
	private void getAppCenterFromNet() {
		mDataRequestUtil.request(url, new SuccessResponseListener() {

			@Override
			public void successResponse(String result) {
				// Both paths stop the pull-to-refresh animation.
				mListView.stopRefresh();
				// A reply counts as failed when it is empty or contains "ErrorCode" anywhere in
				// its text.
				if (!TextUtils.isEmpty(result)
						&& !result.contains("ErrorCode")) {
					// The reply is saved before it is parsed, so a reply that parses to no groups
					// is still cached.
					Util.save(fdb, DBListBean.class, result, url);
					adapterModuleData(result,
							System.currentTimeMillis() + "");
				} else {
					showLoadingFailureContainer(false, mListView);
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(final String error) {
				mListView.stopRefresh();
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(
							R.string.error_connection));
				}
				// When a cached copy is on screen, the user sees only the toast and the cached
				// list stays.
				if (mDBIsNull) {
					showLoadingFailureContainer(false, mListView);
				}
			}
		});
	}

	/*****************
	 * 格式化数据
	 ***********************/
	private void adapterModuleData(String json, String time) {
		// An empty string leaves the current list and refresh time untouched.
		if (!TextUtils.isEmpty(json)) {

			lifelist.clear();
			mListView.setRefreshTime(time);
			ArrayList<LifeModuleBean> list = AppJsonParse.getLifeModuleList(json);
			if (list != null && list.size() > 0) {
				for (LifeModuleBean b : list) {
					// Groups with a null or empty module list are dropped here.
					if (b.getModules() != null && b.getModules().size() > 0) {
						lifelist.add(b);
					}

				}
				mAppAdapter.clearData();
				mAppAdapter.appendData(lifelist);
				// Load-more is turned off because the whole set arrives in one reply.
				mListView.setPullLoadEnable(false);
				showContentView(false, mListView);
			}else {
				showLoadingFailureContainer(false, mListView);
			}
		
		}
	}

	/**
	 * Builds one row per group. clearData does not notify, so the caller follows it with
	 * appendData, which does.
	 */
	private class LifeAdapter extends BaseAdapter {
		private List<LifeModuleBean> lifelist = new ArrayList<LifeModuleBean>();
		/**
		 * The column count drives padding, the row count, and the cell width in LifeGridAdapter.
		 */
		private int grid_colunm = 5;
		private int rowNum;
		private LayoutParams grid_par;
		
		public void appendData(List<LifeModuleBean> list) {
			lifelist.addAll(list);
			notifyDataSetChanged();
		}

		public void clearData() {
			lifelist.clear();
		}

		@Override
		public int getCount() {
			return lifelist.size();
		}

		@Override
		public Object getItem(int position) {
			return lifelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = mInflater.inflate(R.layout.life_list_item, null);
				holder.mName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mGrid = (NoScrollGridView) convertView
						.findViewById(R.id.item_grid);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			LifeModuleBean bean=lifelist.get(position);
			List<ModuleBean> modulelist=bean.getModules();
			// Pad the last row with placeholder items so it fills all columns
			if (modulelist!=null&&modulelist.size()>0) {
				if (modulelist.size()%grid_colunm!=0) {
					// For example, 7 modules give 7 % 5 = 2, so 3 placeholders are added and the
					// list grows to 10. The placeholders are added to the list that getModules
					// returned.
					int nullnum=grid_colunm-modulelist.size()%grid_colunm;
					for (int i = 0; i < nullnum; i++) {
						ModuleBean nullbean=new ModuleBean();
						nullbean.setNull(true);
						modulelist.add(nullbean);
					}
				}
			}
			
			holder.mName.setText(bean.getName());
			if (modulelist!=null) {
				holder.mGrid.setAdapter(new LifeGridAdapter(bean.getModules(), grid_colunm));
				// After padding the size is a multiple of five, so the first branch applies. For
				// example, 10 modules give 2 rows and a grid height of 2 × 80dp = 160dp.
				if (modulelist.size()%grid_colunm==0) {
					rowNum=modulelist.size()/grid_colunm;
				}else {
					rowNum=modulelist.size()/grid_colunm+1;
				}
				//需要重新设置grid的高度，避免出现gridview一行上显示两行
				grid_par=(LinearLayout.LayoutParams) holder.mGrid.getLayoutParams();
				// 80dp per row matches the cell height set in LifeGridAdapter.
				grid_par.height=rowNum*Util.dip2px(80);
				holder.mGrid.setLayoutParams(grid_par);
			}
			return convertView;
		}

		class GridViewHolder {
			TextView mName;
			NoScrollGridView mGrid;
		}
	}
	
	/**
	 * Builds one cell per module. Placeholder beans are drawn as blank white cells that cannot be
	 * clicked.
	 */
	private class LifeGridAdapter extends BaseAdapter{
		private List<ModuleBean> mlist;
		private int width;
		private LayoutParams img_par;
		private AbsListView.LayoutParams grid_par;
		
		public LifeGridAdapter(List<ModuleBean> list,int grid_colunm) {
			mlist=list;
			// The square icon side is 10% of Variable.WIDTH, and each cell is WIDTH divided by the
			// column count wide. For example, a width of 1080 gives a 108px icon in a 216px cell.
			width = (int) (Variable.WIDTH * 0.1);
			img_par = new LinearLayout.LayoutParams(width, width);
			grid_par=new AbsListView.LayoutParams(Variable.WIDTH/grid_colunm, Util.dip2px(80));
		}
		
		@Override
		public int getCount() {
			return mlist==null?0:mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist==null?null:mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.life_grid_item, null);
				holder.item_layout=(RelativeLayout) convertView.findViewById(R.id.mine_item_layout);
				holder.item_text = (TextView) convertView
						.findViewById(R.id.mine_item_title);
				holder.item_image = (ImageView) convertView
						.findViewById(R.id.mine_item_image);
				holder.item_lable = (ImageView) convertView
						.findViewById(R.id.mine_item_lable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ModuleBean bean=mlist.get(position);
			if (bean!=null&&!bean.isNull()) {
				holder.item_text.setText(bean.getTitle());
				ModuleLogoUtil.setModuleIcon(mContext, bean.getForce(),
						bean.getModule_id(), holder.item_image,
						bean.getIcon2());

				// The label image is shown only while ModuleCheckedUtil reports the module id as
				// checked.
				if (ModuleCheckedUtil.getInstance().checkModuleIsCheced(
						bean.getModule_id())) {
					holder.item_lable.setVisibility(View.VISIBLE);
				} else {
					holder.item_lable.setVisibility(View.INVISIBLE);
				}

				// The bean is kept on the tag so that the listener reads the bean bound to this
				// cell at click time.
				holder.item_layout.setTag(bean);
				holder.item_layout.setOnClickListener(new OnClickEffectiveListener() {

					@Override
					public void onClickEffective(View v) {
						ModuleBean bean = (ModuleBean) v.getTag();
						goModule(bean);
						// The module is opened first and then its id is passed to
						// ModuleCheckedUtil, whose state decides the label on the next redraw.
						ModuleCheckedUtil.getInstance().updateCheckModuleData(
								bean.getModule_id());
					}
				});
				holder.item_image.setLayoutParams(img_par);

			} else {
				holder.item_text.setVisibility(View.GONE);
				holder.item_image.setVisibility(View.GONE);
				holder.item_lable.setVisibility(View.GONE);
				holder.item_layout.setBackgroundColor(Color.WHITE);
				holder.item_layout.setClickable(false);
			}
			convertView.setLayoutParams(grid_par);
			return convertView;
		}
		 class ViewHolder {
			ImageView item_image;
			TextView item_text;
			RelativeLayout item_layout;
			ImageView item_lable;
		}
		
	}

	/**
	 * Sends an analytics event named by the module id, then navigates. Any exception is printed,
	 * logged and shown as a toast instead of propagating.
	 */
	private void goModule(ModuleBean gb) {
		try {
			// 友盟统计
			String mid = gb.getModule_id();
			MobclickAgent.onEvent(mContext, mid);
			WUtil.goWhich(mContext, gb);
		} catch (Exception e) {
			e.printStackTrace();
			Util.e("goWhich error: " + e);
			showToast("goWhich Error : " + e);
		}
	}
	
	/**
	 * notifyDataSetChanged rebinds every row. Each row then builds a new LifeGridAdapter that
	 * re-reads the check state from ModuleCheckedUtil.
	 */
	public class UpdateMarkBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mAppAdapter.notifyDataSetChanged();
		}

	}

}
