/*
 * Shows the user's taxi order history as a list with pull-to-refresh and load-more. On creation it
 * first shows any response cached in the local database under the page-1 query URL, then requests
 * page 1 from the network. onResume requests page 1 again. A successful page-1 response replaces
 * both the cache and the adapter's rows, while pages fetched by load-more are appended. The page
 * counter is shared by onRefresh, onLoadMore and onResume, and the error handler steps it back
 * when a load-more request fails. Tapping a row opens the waiting map for orders in state 0 or 1
 * and the order-over screen for state 4.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 打车记录
 */
public class TakingHistoryActivity extends BaseDetailActivity implements XListView.IXListViewListener {
	
	private XListView mListView;// 上拉 下拉刷新的列表
	private LinearLayout mNotLoginLayout;// 显示未登录的文本
	private LinearLayout mNullLayout;// 显示空页面的文本
	private Button mNotLoginBtn;// 登录按钮
	private ImageView mNotLoginImg, mNullImg1, mNullImg2;// 未登录和空页面要显示的图片
	private TextView mNotLoginText, mNullText;// 未登录和空页面要显示的文字

	private String dbSaveTime;// 数据库保存的时间
	private ArrayList<TaxiStationBean> list;// 打车记录数据
	private HistoryAdapter adapter;// 打车记录列表adapter
	int page = 1;// 当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_history_list, false);
		initView();
		// initView must run first because loading from the cache calls setRefreshTime and
		// setAdapter on mListView.
		loadDataFromDB();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initBaseViews();
		mListView = (XListView) findViewById(R.id.listView);
		// The list calls back onRefresh and onLoadMore on this activity.
		mListView.setXListViewListener(this);

		// Tapping the failure layout shows the loading indicator again and retries page 1 as a
		// first load.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet(true, 1);
			}
		});

		mNotLoginBtn = (Button) findViewById(R.id.submit_login_btn);
		mNotLoginImg = (ImageView) findViewById(R.id.login_notlogin_img);

		mNotLoginText = (TextView) findViewById(R.id.login_notlogin_text);

		mNotLoginLayout = (LinearLayout) findViewById(R.id.taxi_not_login);

		mNullImg1 = (ImageView) findViewById(R.id.null_img_1);
		mNullImg2 = (ImageView) findViewById(R.id.null_img_2);
		mNullText = (TextView) findViewById(R.id.null_text);
		mNullLayout = (LinearLayout) findViewById(R.id.taxi_is_null);
		// 打车记录界面设置空情况下的图片和文字
		mNullImg2.setVisibility(View.GONE);
		mNullImg1.setImageResource(R.drawable.taxi_order_empty);
		mNullText.setText("");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("打车记录");
	}

	/**
	 * 从数据库读取历史记录
	 */
	private void loadDataFromDB() {
		// Builds the same page-1 query that loadDataFromNet(true, 1) builds, so the URL matches
		// the key that page-1 responses are saved under. Changing the parameters here but not
		// there makes the cache lookup miss.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		map.put("count", "20");
		map.put("userid", Variable.SETTING_USER_ID);
		map.put("usertokenkey", Variable.SETTING_USER_TOKEN);
		String url = TaxiUtil.getTaxiUrl("a=queryHistory", map);
		// The cached bean holds the raw JSON response and its save time. It is null when nothing
		// was saved for this URL.
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// A failure while parsing or showing cached data is only logged, and the network load
			// below still runs.
			try {
				dbSaveTime = bean.getSave_time();
				list = JsonUtil.getTaxiList(bean.getData());
				mListView.setRefreshTime(dbSaveTime);
				setData2View(bean.getData(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the cache lookup found anything, so cached rows appear first and are
		// then replaced by fresh ones.
		loadDataFromNet(true, 1);
	}

	/**
	 * 从网络读取历史记录
	 * 
	 * @param isFirstLoad 是否为第一页（刷新）
	 * @param page 页码
	 */
	private void loadDataFromNet(final boolean isFirstLoad, int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + page);
		map.put("count", "20");
		map.put("userid", Variable.SETTING_USER_ID);
		map.put("usertokenkey", Variable.SETTING_USER_TOKEN);
		// final so that the success callback can save the response under this exact URL.
		final String url = TaxiUtil.getTaxiUrl("a=queryHistory", map);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// When TaxiUtil.isValidateData rejects the response, a first load shows the empty
				// layout instead of the list.
				if (TaxiUtil.isValidateData(response, mContext, null)) {
					// Only first-page responses are saved, because the cache is read back with the
					// page-1 URL.
					if (isFirstLoad) {
						Util.save(fdb, DBDetailBean.class, response, url);
						// Here the refresh time is passed as epoch milliseconds in text form,
						// while the cache path passes the save time stored in the database bean.
						mListView.setRefreshTime(System.currentTimeMillis() + "");
					}
					mNullLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					setData2View(response, isFirstLoad);
				} else {
					// When a load-more response is rejected, the rows already shown stay as they
					// are.
					if (isFirstLoad) {
						mNullLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// On failure the cached copy shown by loadDataFromDB stays on screen with the
				// cached refresh time, or the failure layout is shown when nothing was loaded.
				// A failed load-more page is requested again next time.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mRequestLayout.setVisibility(View.GONE);
				if (!isFirstLoad) {
					TakingHistoryActivity.this.page--;
				}
				if (list != null) {
					mListView.setRefreshTime(dbSaveTime);
				} else {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Parses the response into list, then either creates the adapter, replaces its rows (isFirst)
	 * or appends to them. If parsing throws JSONException, list keeps its previous value.
	 */
	private void setData2View(String data, boolean isFirst) {
		try {
			list = JsonUtil.getTaxiList(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRequestLayout.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new HistoryAdapter(list);
			mListView.setAdapter(adapter);
		} else {
			if (isFirst) {
				adapter.setList(list);
			} else {
				adapter.addList(list);
			}
		}
		// A page with fewer than 20 rows turns load-more off. For example, 13 rows means nothing
		// follows, while exactly 20 rows keeps it on. A null list falls to the else branch and
		// leaves load-more on.
		if (list != null && list.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}

	}

	// XListView刷新
	@Override
	public void onRefresh() {
		// Resets the shared counter so that the next load-more asks for page 2.
		page = 1;
		loadDataFromNet(true, 1);
	}

	@Override
	public void onLoadMore() {
		// A refresh sets the counter back to page 1, so load-more continues from there.
		page++;
		loadDataFromNet(false, page);
	}

	@Override
	public void goBack() {
		LoginActivity.clearLoginActivities();
		TaxiMapFragment.go2TaixFragment();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen resets the counter and reloads page 1, so after the response
		// a list extended by load-more is cut back to its first page.
		page = 1;
		loadDataFromNet(true, 1);
	}

	// 填充打车记录数据的适配器
	private class HistoryAdapter extends BaseAdapter {
		/**
		 * At creation this is the same list object as the activity's list field. addList then
		 * appends into it, while the activity's field is reassigned on each parse.
		 */
		private ArrayList<TaxiStationBean> mList;

		public HistoryAdapter(ArrayList<TaxiStationBean> list) {

			mList = list;
		}

		/**
		 * Replaces the rows with a newly parsed first page and redraws.
		 */
		public void setList(ArrayList<TaxiStationBean> list) {
			mList = list;
			notifyDataSetChanged();
		}

		public void addList(ArrayList<TaxiStationBean> list) {
			mList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list, for example when the first response failed to parse, shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? "" : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the order id string parsed as a long. A non-numeric id throws
			// NumberFormatException.
			return mList == null ? 0 : Long.parseLong(mList.get(position).getId());
		}

		class ViewHolder {
			TextView mStartAddr;// 出发地
			TextView mEndAddr;// 目的地
			TextView mTime1Tv;// 下单时间
			TextView mTime2Tv;
			TextView mStateTv;// 显示状态
			LinearLayout mStateLayout;// 显示状态的layout
			TextView mTaxiNameTv;// 显示车牌号
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TaxiStationBean bean = mList.get(position);
			ViewHolder holder;
			// Inflates a row only when no recycled view is passed in. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.taxi_history_item, null);
				holder.mStartAddr = (TextView) convertView.findViewById(R.id.taxi_item_start_text);
				holder.mEndAddr = (TextView) convertView.findViewById(R.id.taxi_item_end_text);
				holder.mTime1Tv = (TextView) convertView.findViewById(R.id.taxi_item_time_1);
				holder.mTime2Tv = (TextView) convertView.findViewById(R.id.taxi_item_time_2);
				holder.mStateTv = (TextView) convertView.findViewById(R.id.taxi_item_state_text);
				holder.mTaxiNameTv = (TextView) convertView.findViewById(R.id.taxi_item_taxi_name_text);
				holder.mStateLayout = (LinearLayout) convertView.findViewById(R.id.taxi_item_state_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mStartAddr.setText(bean.getGotonaddress());
			holder.mEndAddr.setText(bean.getEndAddr());
			holder.mTime1Tv.setText(bean.getWaitedcartime() + "  下单");
			// The listener is rebound on every call so that it refers to the bean at this
			// position, not the bean a recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (TextUtils.equals("0", bean.getState())) {// 调度中 进入 调度等待界面
						Intent intent = new Intent(mContext, TaxiWaitingMapActivity.class);
						intent.putExtra("orderId", bean.getOrderId());
						intent.putExtra("carLat", bean.getCustLatitudeStr());
						intent.putExtra("carLng", bean.getCustLongitudeStr());
						try {
							// Baidu coordinates are added only when Util.isEmpty is false for both
							// and both parse to nonzero values. A latitude of "0" leaves both
							// extras out, and a value that does not parse is logged and also
							// leaves both out.
							if (!Util.isEmpty(bean.getBaiduLat()) && !Util.isEmpty(bean.getBaiduLng())
									&& Double.parseDouble(bean.getBaiduLat()) != 0 && Double.parseDouble(bean.getBaiduLng()) != 0) {
								intent.putExtra("baiduLat", bean.getBaiduLat());
								intent.putExtra("baiduLng", bean.getBaiduLng());
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						intent.putExtra("myAddress", bean.getGotonaddress());
						startActivity(intent);
					} else if (TextUtils.equals("1", bean.getState())) {// 等待车来
						Intent intent = new Intent(mContext, TaxiWaitingMapActivity.class);
						intent.putExtra("isSuccess", true);
						intent.putExtra("myAddress", bean.getGotonaddress());
						intent.putExtra("orderId", bean.getOrderId());
						intent.putExtra("carLat", bean.getCustLatitudeStr());
						intent.putExtra("carLng", bean.getCustLongitudeStr());
						try {
							if (!Util.isEmpty(bean.getBaiduLat()) && !Util.isEmpty(bean.getBaiduLng())
									&& Double.parseDouble(bean.getBaiduLat()) != 0 && Double.parseDouble(bean.getBaiduLng()) != 0) {
								intent.putExtra("baiduLat", bean.getBaiduLat());
								intent.putExtra("baiduLng", bean.getBaiduLng());
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					} else if (TextUtils.equals("4", bean.getState())) {// 评价
						Intent intent = new Intent(mContext, TaxiOrderOverActivity.class);
						intent.putExtra("taxi_name", bean.getCarNo());
						intent.putExtra("orderId", bean.getOrderId());
						intent.putExtra("score", bean.getScore());
						intent.putExtra("content", bean.getContent());
						startActivity(intent);
					}
				}
			});
			// State codes set the label and background colour: 0 dispatching, 1 dispatched (which
			// also fills the taxi name), 2 cancelled, 3 no supply, 4 completed, 5 empty run.
			if (TextUtils.equals("0", bean.getState())) {
				holder.mStateTv.setText("调派中");
				holder.mStateLayout.setBackgroundColor(0xffdd5858);
			} else if (TextUtils.equals("1", bean.getState())) {
				holder.mTaxiNameTv.setText(Util.isEmpty(bean.getTaxi_name()) ? "" : bean.getTaxi_name());
				holder.mStateTv.setText("已调派");
				holder.mStateLayout.setBackgroundColor(0xff3b9ac6);
			} else if (TextUtils.equals("2", bean.getState())) {
				holder.mStateTv.setText("已取消");
				holder.mStateLayout.setBackgroundColor(0xffbbbbbb);
			} else if (TextUtils.equals("3", bean.getState())) {
				holder.mStateTv.setText("无供");
				holder.mStateLayout.setBackgroundColor(0xffbbbbbb);
			} else if (TextUtils.equals("4", bean.getState())) {
				holder.mStateTv.setText("已完成");
				holder.mStateLayout.setBackgroundColor(0xff3bc697);
			} else if (TextUtils.equals("5", bean.getState())) {
				holder.mStateTv.setText("放空");
				holder.mStateLayout.setBackgroundColor(0xffbbbbbb);
			}
			return convertView;
		}

	}

}
