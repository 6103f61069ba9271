/*
 * Lists delivery records fetched from trafficManage_deliver.php for the fid passed in, with
 * pull-to-refresh, pages of 20 and an apply button. onCreate reads the intent extras and builds
 * two links carrying the user token before the base class runs, then getViews and setListeners
 * wire the list, adapter and buttons. Each onStart schedules a first-page load half a second
 * later. loadListData requests a page, caches the raw response under its URL, and either replaces
 * or appends the adapter's rows. The inner adapter also switches the base class's no-data layout
 * according to whether each bound row has an id, title and time.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AboutActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校管车辆进出类----物流查询
 *
 */
public class JiaoGuanDeliveryActivity extends BaseDetailActivity {


	private TextView applyBt;
	private TextView delivery_promte;
	private String fid;
	private String url;
	private String outlink;
	private String title;
	/** 申请物流入口的链接 */
	private String remark;
	/** 申请物流入口的链接 */
	private String remarkUrl;
	/** 页面没有信息的时候显示的提示语+页面没有权限时显示的提示语*/
	private String pageTitle;
	private List<JiaoGuanInfoBean> datalist = new ArrayList<JiaoGuanInfoBean>();


	private JiaoGuanDeliveryDetailAdapter adapter;
	private XListView listView;
	/**
	 * Page size sent as count; a page of at least this many rows turns load-more on.
	 */
	private final int DETAULT_COUNT = 20;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fid = getIntent().getStringExtra("fid");
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		remark = getIntent().getStringExtra("remark");
		pageTitle = getIntent().getStringExtra("page_title");
		// Uses & when remark already has a query, so a.php?x=1 becomes
		// a.php?x=1&is_result_page=1&access_token=..., while a.php becomes
		// a.php?&is_result_page=1&access_token=...
		if (remark!=null) {
			if (remark.contains("?")) {
				remarkUrl = remark + "&is_result_page=" +1+ "&access_token=" + Variable.SETTING_USER_TOKEN;
			} else {
				remarkUrl = remark + "?"+ "&is_result_page=" +1+ "&access_token=" + Variable.SETTING_USER_TOKEN;
			}

		}
		if (url!=null) {
			// Unlike remarkUrl, there is no check for an existing query: the url extra always gets
			// ?&is_result_page=1&access_token=... appended.
			outlink = url + "?" +"&is_result_page=" +1+ "&access_token=" + Variable.SETTING_USER_TOKEN ;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoguan_delivery_detail, false);
		initBaseViews();
		getViews();
		setListeners();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle(title);
	}

	public void getViews() {
		listView = (XListView) findViewById(R.id.delivery_listview);
		listView.setDividerHeight(Util.dip2px(mContext, 6));
		delivery_promte = (TextView) findViewById(R.id.delivery_promte);
		applyBt = (TextView) findViewById(R.id.apply_bt);
		if (!TextUtils.isEmpty(pageTitle)) {//如果提示语不为空
			delivery_promte.setVisibility(View.VISIBLE);
			delivery_promte.setText(pageTitle);
		} else {
			delivery_promte.setVisibility(View.GONE);	//消失
		}
		//无数据显示的图片
		this.mNoDataImg.setImageResource(R.drawable.hospital_nodata_1_2x);
	}

	public void setListeners() {

		// Tapping the failure layout brings back the loading layout and retries a first-page load.
		this.mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadListData(false);
			}
		});

		adapter = new JiaoGuanDeliveryDetailAdapter(mContext);
		listView.setAdapter(adapter);
		// Load-more stays off until a successful page returns at least DETAULT_COUNT rows.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadListData(false);
			}

			@Override
			public void onLoadMore() {
				loadListData(true);

			}
		});

		applyBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An http or https remarkUrl makes the button open the plain remark link;
				// otherwise it opens outlink, and with neither it does nothing.
				if (remarkUrl!=null && (remarkUrl.contains("http://")||remarkUrl.contains("https://"))) {
					//校管列表的申请入口链接在remark字段
					WUtil.goWhich(mContext,null,null,null,remark);
				} else if (outlink!=null) {
					WUtil.goWhich(mContext,null,null,null,outlink);
				}

			}
		});

		delivery_promte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AboutActivity with the extra JIFEN_QA set to 3.
				Intent intent = new Intent(mContext, AboutActivity.class);
				intent.putExtra("JIFEN_QA", 3);
				startActivity(intent);

			}
		});
	}

	/**
	 * 延迟加载数据
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Because this runs on every onStart, each return to the activity reloads the first page
		// after 500 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadListData(false);
			}
		}, 500);
	}

	/**
	 * 加载列表数据
	 */
	private void loadListData(final boolean isLoadMore) {
		// Without a connection a toast is shown, but the request below still goes ahead.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		if (!isLoadMore) {
			listView.showRefreshProgress((int) (60 * Variable.DESITY));
		}
		int offset = 0;
		if (isLoadMore) {
			// The load-more offset is the number of rows already held; with 20 rows shown, the
			// next request uses offset=20.
			offset = adapter.getCount();
		}
		final String url = Util.getUrl("trafficManage_deliver.php", null)
				+ "&access_token=" + Variable.SETTING_USER_TOKEN
				+ "&offset=" + offset
				+ "&count=" + DETAULT_COUNT + "&fid="  + fid;
		// A cached response for the same URL is parsed into datalist before the request, but the
		// success path reassigns datalist, and only network data reaches the adapter.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			datalist = JsonUtil.getJiaoGuanDeliveryList(bean.getData());
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// If the response fails Util.isValidData, only the refresh and load-more
				// indicators stop; rows and layouts stay as they were.
				if (Util.isValidData(t)) {
					// Stored under the full request URL, which includes offset, so each page gets
					// its own cache entry.
					Util.save(fdb, DBListBean.class, t, url);
					datalist = JsonUtil.getJiaoGuanDeliveryDetailList(t);
					if (isLoadMore) {
						adapter.appendList(datalist);
					} else {
						adapter.setList(datalist);
					}
					listView.setVisibility(View.VISIBLE);
					// A full page of 20 keeps load-more on; a page with fewer rows turns it off.
					listView.setPullLoadEnable(datalist.size() >= DETAULT_COUNT);
					listView.setRefreshTime(System.currentTimeMillis() + "");
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String errorInfo) {
				// Only the refresh indicator is stopped here, not load-more, and the failure
				// layout replaces the loading layout.
				listView.stopRefresh();
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				mRequestLayout.setVisibility(View.GONE);
			}
		});
	}

	public class JiaoGuanDeliveryDetailAdapter extends BaseAdapter {
		private Context mContext;
		private List<JiaoGuanInfoBean> jiaoGuanDeliveryList = new ArrayList<JiaoGuanInfoBean>();

		protected LayoutInflater mInflater;

		public JiaoGuanDeliveryDetailAdapter(Context mcontext) {
			mContext = mcontext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return jiaoGuanDeliveryList.size();
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		public void appendList(List<JiaoGuanInfoBean> list) {
			// 尾部添加数据
			jiaoGuanDeliveryList.addAll(list);
			notifyDataSetChanged();
		}

		public void setList(List<JiaoGuanInfoBean> list) {
			// 列表数据
			jiaoGuanDeliveryList = list;
			notifyDataSetChanged();

		}

		@Override
		public Object getItem(int position) {
			return jiaoGuanDeliveryList.get(position);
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
				convertView = mInflater.inflate(
						R.layout.delivery_list_item_detail, null);
				holder.deliveryTitle = (TextView) convertView
						.findViewById(R.id.deli_tv);//标题
				holder.deliveryTime = (TextView) convertView
						.findViewById(R.id.deli_time);//时间
				holder.deliveryStatus = (TextView) convertView
						.findViewById(R.id.deli_state);//状态
				holder.deliveryImg = (ImageView) convertView
						.findViewById(R.id.delivery_img);//图片
				holder.lin = (LinearLayout) convertView.findViewById(R.id.liner);//线性布局
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JiaoGuanInfoBean bean = jiaoGuanDeliveryList.get(position);
			holder.deliveryTitle.setText(bean.getInfoTitle());
			holder.deliveryTime.setText(bean.getInfoTime());
			// A row is shown only when id, time and title are all non-null; a complete row hides
			// mNoDataLayout and an incomplete one shows it, so the last row bound decides that
			// layout's visibility.
			if (bean.getId()!=null&&bean.getInfoTime()!=null&&bean.getInfoTitle()!=null) {
				holder.lin.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
			} else {
				holder.lin.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
			}
			// Process "0" paints the status grey and "1" green; other values keep whatever
			// background the recycled view already had.
			if ("0".equals(bean.getProcess())) {//灰色
				holder.deliveryStatus.setBackgroundColor(Color.parseColor("#bbbbbb"));
			} else if ("1".equals(bean.getProcess())) {//绿色
				holder.deliveryStatus.setBackgroundColor(Color.parseColor("#3bc697"));
			}
			holder.deliveryStatus.setText(bean.getStatus());
			// Images load into a box of 90 by 50 converted through Util.toDip, and rows without an
			// image URL hide the image view.
			if (bean.getImg_url() != null){
				holder.deliveryImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, bean.getImg_url(), holder.deliveryImg, Util.toDip(90), Util.toDip(50));
			} else {
				holder.deliveryImg.setVisibility(View.GONE);
			}
			holder.lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without an outlink ignore taps.
					if (bean.getOutlink()!=null) {
						WUtil.goWhich(mContext,null,null,null,bean.getOutlink());
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView deliveryTitle;
			TextView deliveryTime;
			TextView deliveryStatus;
			ImageView deliveryImg;
			LinearLayout lin;
		}
	}
}
