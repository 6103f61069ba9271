/*
 * Shows the violation query result for one car. onCreate reads the car fields from the launching
 * Intent, sets up the XListView and its adapter, and calls getDataFromNet. getDataFromNet builds a
 * query URL, parses the JSON reply into WeizhangRecordBaseBean, and fills both the summary texts
 * and the shared recordList. The same fetch runs again when the failure layout is clicked and on
 * pull-to-refresh. When the reply's error_code is "0", saveCarInfo writes the car and its
 * untreated totals to fdb and sends a broadcast, and tapping a row opens
 * WeiZhangRecordDetailActivity with that row's bean.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.WeiZhangHistoryBean;
import com.zenbefen.android.library.basewx.bean.WeiZhangRecodBean;
import com.zenbefen.android.library.basewx.bean.WeiZhangRecodBean.WeiZhangRecodDetailBean;
import com.zenbefen.android.library.basewx.bean.WeizhangRecordBaseBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明: 查询记录界面
 */
public class WeiZhangRecordActivity extends BaseDetailActivity implements
		XListView.IXListViewListener {
	public static final String GET_WEIZHANG_URL = "getWeiZhangHistory";

	private LinearLayout mContentView;
	private LinearLayout mTitleTopView;
	private RelativeLayout mListLayout;
	private TextView mNoRecord;
	private TextView mCarNo;
	private TextView mRecordNo;
	private TextView mRecordMark;
	private TextView mRecordMoney;
	private XListView mRecordList;
	private RecordListAdapter adapter;
	/**
	 * Holds the last parsed reply. If a later response fails to parse, the catch block leaves this
	 * field at its earlier value, which is null before the first success.
	 */
	private WeizhangRecordBaseBean<WeiZhangRecodBean> mBaseBean;

	private String filepath = "";
	private String city;
	private String hphm;
	private String hpzl;
	private String engineno;
	private String classno;
	private String note = "";
	private String car_province;
	/**
	 * These three hold the untreated totals from the latest "0" result. They are read only by
	 * saveCarInfo, which writes them into the history record.
	 */
	private String total;
	private String totalmoney;
	private String totalfen;
	private String last_date;

	/**
	 * RecordListAdapter holds this same instance. getDataFromNet clears and refills it in place,
	 * so reassigning the field would leave the adapter showing the old list.
	 */
	private List<WeiZhangRecodDetailBean> recordList = new ArrayList<WeiZhangRecodBean.WeiZhangRecodDetailBean>();

	/**
	 * Used only to post the delayed fetch in onRefresh.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_checkout_layout);
		// The Intent fields must be read before getDataFromNet, which builds the URL from them.
		// initView must run before setDate, because setDate attaches the adapter to mRecordList,
		// which initView looks up.
		getIntentDate();
		initBaseViews();
		initView();
		setDate();
		setListener();// 重新加载
		showProgressView(true, mContentView);
		getDataFromNet();
	}

	/**
	 * 获取上级页面传递的参数
	 */
	private void getIntentDate() {
		// getStringExtra returns null for a missing extra. That means filepath and note lose their
		// "" defaults when the caller leaves them out.
		filepath = getIntent().getStringExtra("filepath");
		city = getIntent().getStringExtra("city");
		hphm = getIntent().getStringExtra("hphm");
		hpzl = getIntent().getStringExtra("hpzl");
		engineno = getIntent().getStringExtra("engineno");
		classno = getIntent().getStringExtra("classno");
		note = getIntent().getStringExtra("note");
		car_province = getIntent().getStringExtra("car_province");
		last_date = getIntent().getStringExtra("last_date");
	}

	private void initView() {
		mContentView = (LinearLayout) findViewById(R.id.content_layout);
		mTitleTopView = (LinearLayout) findViewById(R.id.weizhangrecord_top);
		mListLayout = (RelativeLayout) findViewById(R.id.listview_layout);
		mNoRecord = (TextView) findViewById(R.id.weizhang_checkout_norecord);
		mCarNo = (TextView) findViewById(R.id.weizhang_checkout_no);
		mRecordNo = (TextView) findViewById(R.id.weizhang_checkout_num);
		mRecordMark = (TextView) findViewById(R.id.weizhang_checkout_fen);
		mRecordMoney = (TextView) findViewById(R.id.weizhang_checkout_money);

		mRecordList = (XListView) findViewById(R.id.weizhang_checkout_list);
		mRecordList.setXListViewListener(this);
		// The progress height is 60 times Variable.DESITY, cast to int. For example, 2.0 gives
		// 120.
		mRecordList.showRefreshProgress((int) (60.0F * Variable.DESITY));// 显示下拉刷新的进度条
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("违章记录");
	}

	private void setDate() {
		adapter = new RecordListAdapter(recordList);
		mRecordList.setAdapter(adapter);
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry reuses the fields read in onCreate; nothing is read again from the
				// Intent.
				getDataFromNet();
			}
		});
	}

	private void getDataFromNet() {
		try {
			if (TextUtils.isEmpty(car_province)) {
				car_province = BaseUtil.enCodeUtf8(car_province);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put("city", city);
		// A fixed prefix is added to the plate only in the request. saveCarInfo stores hphm
		// without it, and checkCar compares it without it.
		map.put("hphm", "苏B" + hphm);
		map.put("hpzl", hpzl);
		map.put("fdjhm", engineno);
		map.put("classno", classno);
		// The check skips both a missing extra and the literal text "null".
		if (last_date != null && !"null".equals(last_date)) {
			map.put("last_date", last_date);
		}
		String url = Util.getUrl("weizhang_get_query.php", map);
		// The access token is added after Util.getUrl has built the URL from map, so it is not
		// part of the parameter map.
		url = url + "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							mBaseBean = JSONUtils
									.fromJson(
											response,
											new TypeToken<WeizhangRecordBaseBean<WeiZhangRecodBean>>() {
											});
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The content view is shown before any branching. Every reply that reaches
						// this listener therefore hides the progress view, including error-code
						// and unparsable replies.
						showContentView(true, mContentView);

						if (mBaseBean != null) {
							// A body that parses but has no result is treated like an error code.
							if (mBaseBean.getResult() != null
									&& "0".equals(mBaseBean.getResult()
									.getError_code())) {
								WeiZhangRecodBean mBean = mBaseBean.getResult();

								// The stored values are the untreated figures, while the texts
								// below show the total figures.
								total = mBean.getUntreated();
								totalmoney = mBean.getUntreated_money();
								totalfen = mBean.getUntreated_fen();
								mCarNo.setText("车牌：" + mBean.getHphm());
								// getHtmlStr colours each number, and an empty or null count is
								// shown as 0.
								mRecordNo.setText(Html.fromHtml("累计违章："
										+ getHtmlStr(mBean.getTotal())));
								mRecordMark.setText(Html.fromHtml("累计扣分："
										+ getHtmlStr(mBean.getTotal_fen())));
								mRecordMoney.setText(Html.fromHtml("累计罚款："
										+ getHtmlStr(mBean.getTotal_money())));

								// An absent or empty list hides the list area and shows the
								// no-record text instead of rows.
								if (mBaseBean != null
										&& mBaseBean.getResult() != null
										&& mBaseBean.getResult().getLists() != null
										&& mBaseBean.getResult().getLists()
												.size() > 0) {
									recordList.clear();
									recordList.addAll(mBean.getLists());
									adapter.notifyDataSetChanged();
									mListLayout.setVisibility(View.VISIBLE);
									mNoRecord.setVisibility(View.GONE);
								} else {
									mListLayout.setVisibility(View.GONE);
									mNoRecord.setVisibility(View.VISIBLE);
								}

								// The refresh time is passed as epoch milliseconds converted to a
								// string.
								mRecordList.setRefreshTime(System
										.currentTimeMillis() + "");
								mRecordList.stopRefresh();

								// Paging is switched off; onLoadMore has an empty body.
								mRecordList.setPullLoadEnable(false);
								// The car is saved only on this "0" path. Error-code, unparsable
								// and network-failure replies never touch the history table.
								saveCarInfo();
							} else {
								// A null result or any error_code other than "0" also hides the
								// summary header, leaving only the message text.
								mListLayout.setVisibility(View.GONE);
								mTitleTopView.setVisibility(View.GONE);
								mNoRecord.setVisibility(View.VISIBLE);
								mNoRecord.setText("车辆信息错误");
							}
						} else {
							mListLayout.setVisibility(View.GONE);
							mTitleTopView.setVisibility(View.GONE);
							mNoRecord.setVisibility(View.VISIBLE);
							mNoRecord.setText("无相关记录");
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// This shows the failure layout; clicking it calls getDataFromNet again
						// through setListener.
						showLoadingFailureContainer(true, mContentView);
						mRecordList.stopRefresh();
					}
				});
	}

	private void saveCarInfo() {
		// The save time is epoch milliseconds as a string. For example, 1700000000000 is stored as
		// "1700000000000".
		String time = System.currentTimeMillis() + "";
		WeiZhangHistoryBean whbean = new WeiZhangHistoryBean();
		whbean.setFilepath(filepath);
		whbean.setCity(city);
		whbean.setHpzl(hpzl);
		whbean.setHphm(hphm);
		whbean.setEngineno(engineno);
		whbean.setCar_province(car_province);
		whbean.setClassno(classno);
		whbean.setNote(note);
		whbean.setTotal(total);
		whbean.setTotalmoney(totalmoney);
		whbean.setTotalfen(totalfen);
		whbean.setTime(time);
		// Any existing entry with the same plate is replaced before the broadcast goes out.
		checkCar(whbean);

		Intent intent = new Intent();
		intent.setAction(WeiZhangAddActivity.DESTORYACTBR);
		// The broadcast carries only the action from WeiZhangAddActivity and no extras.
		sendBroadcast(intent);
	}

	/**
	 * A value of "12" becomes <font color=#ee6034>12</font>, and a null or empty value becomes the
	 * same tag wrapped around 0.
	 */
	private String getHtmlStr(String content) {
		return "<font color=#ee6034>"
				+ (TextUtils.isEmpty(content) ? "0" : content) + "</font>";
	}

	/**
	 * The adapter reads the list passed in by reference, so notifyDataSetChanged after changing
	 * recordList is enough to redraw.
	 */
	class RecordListAdapter extends BaseAdapter {
		private List<WeiZhangRecodDetailBean> list;

		public RecordListAdapter(List<WeiZhangRecodDetailBean> items) {
			list = items;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is built once for each inflated row and kept in the view's tag. Recycled
			// rows then skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.weizhang_checkout_listitem, null);
				holder.point = convertView
						.findViewById(R.id.weizhang_list_point);
				holder.status = (TextView) convertView
						.findViewById(R.id.weizhang_list_status);
				holder.money = (TextView) convertView
						.findViewById(R.id.weizhang_list_itemmoney);
				holder.fen = (TextView) convertView
						.findViewById(R.id.weizhang_list_itemfen);
				holder.place = (TextView) convertView
						.findViewById(R.id.weizhang_list_place);
				holder.type = (TextView) convertView
						.findViewById(R.id.weizhang_list_type);
				holder.time = (TextView) convertView
						.findViewById(R.id.weizhang_list_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiZhangRecodDetailBean mBean = list.get(position);
			// Only the exact string "1" counts as handled and gets the green point. Null or any
			// other value shows as unhandled with the red point.
			if ("1".equals(mBean.getHandled())) {
				holder.status.setText("已处理");
				holder.status.setTextColor(getResources().getColor(
						R.color.weizhang_handle));
				holder.point.setBackgroundResource(R.drawable.weizhang_greenpoint);
			} else {
				holder.status.setText("未处理");
				holder.status.setTextColor(getResources().getColor(
						R.color.weizhang_unhandle));
				holder.point.setBackgroundResource(R.drawable.weizhang_redpoint);
			}
			String money = mBean.getMoney();
			// Amounts are shown as deductions. For example, "200" becomes "-200", while null,
			// empty or "0" all show "0"; the points below follow the same rule.
			if (TextUtils.isEmpty(money) | "0".equals(money)) {
				money = "0";
			} else {
				money = "-" + money;
			}
			holder.money.setText(money);
			String fen = mBean.getFen();
			if (TextUtils.isEmpty(fen) | "0".equals(fen)) {
				fen = "0";
			} else {
				fen = "-" + fen;
			}
			holder.fen.setText(fen);
			// Concatenating "" means a null field shows as the text null rather than crashing
			// setText.
			holder.place.setText(mBean.getArea() + "");
			holder.type.setText(mBean.getAct() + "");
			holder.time.setText(mBean.getDate() + "");

			// The listener is set again on every bind. A recycled row therefore opens the bean now
			// at its position, captured in the final mBean.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext,
							WeiZhangRecordDetailActivity.class);
					// The key "RecordDetail" matches WeiZhangRecordDetailActivity.RecordDetail,
					// which reads the bean back as a Serializable.
					mIntent.putExtra("RecordDetail", mBean);
					startActivity(mIntent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			View point;
			TextView status;
			TextView money;
			TextView fen;
			TextView place;
			TextView type;
			TextView time;
		}
	}

	@Override
	public void onRefresh() {
		// The fetch is posted through the handler created with the activity, and it starts 300 ms
		// later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDataFromNet();
			}
		}, 300);// 延迟300毫秒后刷新
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Each stored entry whose plate equals the new one is deleted, and then the new bean is saved.
	 * Each plate is left with one entry holding the latest totals and time.
	 */
	private void checkCar(WeiZhangHistoryBean whbean) {
		ArrayList<WeiZhangHistoryBean> historylist = (ArrayList<WeiZhangHistoryBean>) fdb
				.findAll(WeiZhangHistoryBean.class);
		if (historylist != null && historylist.size() > 0) {
			for (WeiZhangHistoryBean b : historylist) {
				if (whbean.getHphm().equals(b.getHphm())) {// 存在当前的车辆信息
					fdb.delete(b);
				}
			}
		}
		fdb.save(whbean);
	}
}
