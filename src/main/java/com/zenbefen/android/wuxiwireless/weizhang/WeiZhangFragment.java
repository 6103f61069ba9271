/*
 * Shows the user's saved traffic-violation query history as a pull-to-refresh list that is re-read
 * from the local database on each resume. getContentView inflates the layout, registers the login
 * receiver, then initView and setListener wire up the list, its footer and the add buttons, which
 * all open WeiZhangAddActivity. onResume shows either the login prompt or the loaded list,
 * depending on the user token, and onRefresh repeats the same load after 300 ms. The inner adapter
 * holds the fragment's dbRecordList, so clearing and refilling that list and then calling
 * notifyDataSetChanged is how rows update. A long press on a row deletes every record with that
 * row's plate number and calls onResume again.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.WeiZhangHistoryBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class WeiZhangFragment extends BaseFragment implements XListView.IXListViewListener {
	private Button mLoginBtn;
	private LinearLayout mLoginLayout;
	/**
	 * 顶部标题栏是否显示
	 */
	private Boolean ishowheader = true;
	private Button mAddCar;
	private RelativeLayout mEmptyView;
	private XListView mListView;
	private LayoutInflater mInflater;
	/**
	 * The adapter built in initView holds this same list object, so it must be changed in place
	 * and never reassigned, or the adapter keeps showing the old list.
	 */
	private List<WeiZhangHistoryBean> dbRecordList;
	private WeiZhangHistoryAdapter adapter;
	/**
	 * Used only by onRefresh to delay the reload.
	 */
	private Handler handler = new Handler();
	private FrameLayout mContentLayout;

	public WeiZhangFragment() {
		this.dbRecordList = new ArrayList<WeiZhangHistoryBean>();
	}

	public WeiZhangFragment(String title) {
		super(title);
		this.dbRecordList = new ArrayList<WeiZhangHistoryBean>();
	}

	/**
	 * Lets the host hide the action bar; the flag takes effect in initActionBar.
	 */
	public WeiZhangFragment(boolean ishowheader) {
		super();
		this.ishowheader = ishowheader;
		this.dbRecordList = new ArrayList<WeiZhangHistoryBean>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setVisibility(ishowheader ? View.VISIBLE : View.GONE);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		super.getContentView(inflater);
		mContentView = inflater.inflate(R.layout.weizhang_layout, null);
		/**注册广播*/
		LoginUtil.getInstance().registerReceiver(mContext);
		// Must be set before initView, because addFooter and the adapter's getView both inflate
		// with it.
		this.mInflater = inflater;
		initBaseViews();
		initView();
		setListener();
		return mContentView;
	}

	private void initView() {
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
		mAddCar = (Button) mContentView.findViewById(R.id.weizhang_addbut);
		mContentLayout = (FrameLayout) mContentView.findViewById(R.id.content_layout);
		mEmptyView = (RelativeLayout) mContentView.findViewById(R.id.weizhang_emptylayout);
		mListView = (XListView) mContentView.findViewById(R.id.xlistview);
		// The footer has its own add button, so adding a car stays possible from under the list as
		// well as through mAddCar.
		addFooter();
		adapter = new WeiZhangHistoryAdapter(dbRecordList);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		// The height is 60 scaled by Variable.DESITY and truncated to int, for example 60 * 1.5
		// gives 90.
		mListView.showRefreshProgress((int) (60 * Variable.DESITY));
		// Load-more is off because one database query returns every record; onLoadMore is empty.
		mListView.setPullLoadEnable(false);
	}

	private void addFooter() {
		View mFooterView;
		mFooterView = mInflater.inflate(R.layout.weizhang_listfooter, null);
		Button mAddCaBut = (Button) mFooterView.findViewById(R.id.weizhang_addbut);
		mListView.addFooterView(mFooterView);
		mAddCaBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, WeiZhangAddActivity.class));
			}
		});
	}

	private void setListener() {
		mAddCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, WeiZhangAddActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no token, only the login layout is shown and the database is not read.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mLoginLayout.setVisibility(View.VISIBLE);
		} else {
			mLoginLayout.setVisibility(View.GONE);
			getDataFromDB();
		}
	}

	/**
	 * Only the first load shows the progress view, so later resumes and refreshes swap the content
	 * without a spinner.
	 */
	private boolean isFirstLoad = true;

	/**
	 * 从数据库里面取数据
	 */
	private void getDataFromDB() {
		if (isFirstLoad) {
			showProgressView(true, mContentLayout);
			isFirstLoad = false;
		}
		// Clearing and then refilling the shared list keeps the adapter's reference valid.
		dbRecordList.clear();
		fdb = Util.getFinalDb();
		// Records come back sorted by the "time" column.
		dbRecordList.addAll(fdb.findAll(WeiZhangHistoryBean.class, "time"));
		// With no records, the empty view replaces the list, so the adapter is not notified.
		if (dbRecordList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			adapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
		// The refresh time is the current epoch milliseconds as text; stopRefresh then ends the
		// pull-to-refresh state, whatever the result was.
		mListView.setRefreshTime(System.currentTimeMillis() + "");
		mListView.stopRefresh();
		showContentView(true, mContentLayout);
	}

	@Override
	public void onRefresh() {
		// The reload runs 300 ms after the pull.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataFromDB();
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
	}

	private class WeiZhangHistoryAdapter extends BaseAdapter {
		private List<WeiZhangHistoryBean> dbRecordList;

		public WeiZhangHistoryAdapter(List<WeiZhangHistoryBean> list) {
			this.dbRecordList = list;
		}

		@Override
		public int getCount() {
			return dbRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position and not the bean; rows read the bean straight from the list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weizhang_list_item, null);
				holder.mPhoto = (ImageView) convertView.findViewById(R.id.weizhang_list_itemiv);
				holder.mCarNo = (TextView) convertView.findViewById(R.id.weizhang_list_itemname);
				holder.mInfo = (TextView) convertView.findViewById(R.id.weizhang_list_iteminfo);
				holder.mMoney = (TextView) convertView.findViewById(R.id.weizhang_list_itemmoney);
				holder.mFen = (TextView) convertView.findViewById(R.id.weizhang_list_itemfen);
				holder.mMark = (ImageView) convertView.findViewById(R.id.weizhang_list_itemmark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiZhangHistoryBean bean = dbRecordList.get(position);
			// A missing path or the literal text "null" skips decoding; inSampleSize 2 decodes at
			// half width and half height, which is a quarter of the pixels.
			if (!(TextUtils.isEmpty(bean.getFilepath())) && !("null".equals(bean.getFilepath()))) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap mBitmap = BitmapFactory.decodeFile(bean.getFilepath(), options);
				if (mBitmap != null) {
					holder.mPhoto.setImageBitmap(mBitmap);
				}
			}
			// When the note is missing or "null", the title falls back to province plus plate
			// number, for example a province prefix followed by the plate.
			if (TextUtils.isEmpty(bean.getNote()) | "null".equals(bean.getNote())) {
				holder.mCarNo.setText(bean.getCar_province() + bean.getHphm());
			} else {
				holder.mCarNo.setText(bean.getNote());
			}
			// The count is wrapped in a coloured font tag by getHtmlStr and rendered through
			// Html.fromHtml.
			Spanned sp = Html.fromHtml("未处理违章" + getHtmlStr(bean.getTotal()) + "次");
			holder.mInfo.setText(sp);
			String total = bean.getTotal();
			String totalmoney = bean.getTotalmoney();
			String totalfen = bean.getTotalfen();
			// A missing, "null" or zero amount shows as "0"; any other value gets a minus sign, so
			// "200" becomes "-200". Points follow the same rule below.
			if (TextUtils.isEmpty(totalmoney) | "null".equals(totalmoney) | "0".equals(totalmoney)) {
				totalmoney = "0";
			} else {
				totalmoney = "-" + totalmoney;
			}
			if (TextUtils.isEmpty(totalfen) | "null".equals(totalfen) | "0".equals(totalfen)) {
				totalfen = "0";
			} else {
				totalfen = "-" + totalfen;
			}
			holder.mMoney.setText(totalmoney);
			holder.mFen.setText(totalfen);
			// A zero or missing count picks the good icon and the handled colour; any other count
			// picks the warning icon and the unhandled colour.
			if (TextUtils.isEmpty(total) | "0".equals(total) | "null".equals(total)) {
				holder.mMark.setImageResource(R.drawable.icon_good2x);
				holder.mMoney.setTextColor(getResources().getColor(R.color.weizhang_handle));
				holder.mFen.setTextColor(getResources().getColor(R.color.weizhang_handle));
			} else {
				holder.mMark.setImageResource(R.drawable.icon_jinggao2x);
				holder.mMoney.setTextColor(getResources().getColor(R.color.weizhang_unhandle));
				holder.mFen.setTextColor(getResources().getColor(R.color.weizhang_unhandle));
			}
			// The detail screen receives the stored query fields as string extras under these
			// keys.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, WeiZhangRecordActivity.class);
					mIntent.putExtra("filepath", bean.getFilepath());
					mIntent.putExtra("city", bean.getCity());
					mIntent.putExtra("hpzl", bean.getHpzl());
					mIntent.putExtra("hphm", bean.getHphm());
					mIntent.putExtra("engineno", bean.getEngineno());
					mIntent.putExtra("car_province", bean.getCar_province());
					mIntent.putExtra("classno", bean.getClassno());
					mIntent.putExtra("note", bean.getNote());
					mIntent.putExtra("last_date", bean.getLast_date());
					startActivity(mIntent);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否删除?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Deletes by plate number, then calls onResume to reload the list from
							// the database.
							deleteWeiZhangHistory(bean.getHphm());
							onResume();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
					return true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView mPhoto;
			TextView mCarNo;
			TextView mInfo;
			TextView mMoney;
			TextView mFen;
			ImageView mMark;
		}

		/**
		 * A missing or "null" count is shown as "0" in one colour; any other value uses the second
		 * colour.
		 */
		private String getHtmlStr(String content) {
			if (TextUtils.isEmpty(content) | "null".equals(content)) {
				content = "0";
			}
			if ("0".equals(content)) {
				return "<font color=#9edfc0>" + content + "</font>";
			} else {
				return "<font color=#ee6034>" + content + "</font>";
			}
		}
	}

	/**
	 * 根据车牌号删除数据
	 * @param hphm
	 */
	private void deleteWeiZhangHistory(String hphm) {
		// fdb is set by getDataFromDB, which has always run before any row exists to be
		// long-pressed. Every record is scanned, so all records with the same plate are deleted.
		ArrayList<WeiZhangHistoryBean> historylist = (ArrayList<WeiZhangHistoryBean>) fdb.findAll(WeiZhangHistoryBean.class);
		if (historylist != null && historylist.size() > 0) {
			for (WeiZhangHistoryBean record : historylist) {
				if (hphm.equals(record.getHphm())) {
					fdb.delete(record);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in getContentView.
		super.onDestroy();
		/**注销广播*/
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

}
