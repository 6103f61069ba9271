/*
 * Lists the user's delivery addresses from showContactUser.php, first from the local cache and
 * then from the network, with pull-to-refresh and paging. Each onResume reloads after a 200 ms
 * delay. The adapter gets flashHandler, and a FLASH_ADDRESS message marks that a delete happened
 * and reloads. On leaving, backOperater checks whether the address the caller passed in still
 * exists after a delete and, if not, returns a replacement as the result. Otherwise the screen
 * just finishes with no result.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyAddressBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupBuyAddressListActivity extends BaseDetailActivity implements XListView.IXListViewListener{
	@InjectByName
	private XListView listView;
	@InjectByName
	private ImageView null_img_1;
	@InjectByName
	private TextView groupbuy_add_address_but;// 添加地址
	private GroupbuyAddressListAdapter adapter;
	
	ArrayList<GroupBuyAddressBean> addressList;
	
	/**
	 * This is set only by flashHandler. Once true, leaving the screen goes through the
	 * replacement-address check in backOperater.
	 */
	private boolean isDelete=false;

	public static final int FLASH_ADDRESS = 1;

	private GroupBuyAddressBean addressbean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_address_list_layout);
		Injection.init(this);
		// Without the "address" extra, backOperater after a delete sends back a replacement.
		addressbean = (GroupBuyAddressBean) getIntent().getSerializableExtra("address");
		initBaseViews();
		initViews();
		setLinsener();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			backOperater();
			break;
		}
	}

	private void backOperater(){
		if(isDelete){ // 删除地址返回
			// Ids are joined with spaces, and the incoming id is looked for as a substring of that
			// string.
			String all_listString="";
			for(GroupBuyAddressBean bean:addressList){
				all_listString+=bean.getId()+" ";
			}
			if(addressbean == null || !all_listString.contains(addressbean.getId())){
				if(addressList!=null && addressList.size()>0){
					// The loop stops at the first bean whose is_default is "1". Each non-default
					// bean sets addressbean to the first item and the loop goes on, so with no
					// default the first address is returned. For [a, b(default)], addressbean
					// becomes a, then b, then the loop breaks.
					for(GroupBuyAddressBean bean:addressList){
						if(bean.getIs_default().equals("1")){ //当前默认地址
							addressbean=bean;
							break;
						}
					  addressbean=addressList.get(0);
					}
				}
				// The saved "address" preference is cleared whenever this branch returns. If the
				// list is empty, the bean sent back is whatever addressbean already held.
				mSharedPreferenceService.put("address", "");
				Intent intent = new Intent();
				intent.putExtra("bean", addressbean);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}else{
				// The passed-in address is still present, so no result is set.
				finish();
				return;
			}
		}
		finish();
		return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The reload is posted 200 ms after onResume and repeats on every resume, so an address
		// added in GroupBuyCreatAddressActivity shows when the user comes back.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadDataListFromDB();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("管理收货地址");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}
	private void setLinsener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataListFromNet();
			}
		});
		groupbuy_add_address_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupBuyCreatAddressActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initViews() {
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
	}

	private void setDataToView(String data, String time) {
		try {

			// Each call rebuilds the adapter from the full list, so a refresh replaces any pages
			// appended by loadDataMore.
			addressList = JsonUtil.getJsonList(data,
					GroupBuyAddressBean.class);
			mRequestLayout.setVisibility(View.GONE);
			if (addressList != null && addressList.size() > 0) {
				Util.setVisibility(null_img_1, View.GONE);
				adapter = new GroupbuyAddressListAdapter(mContext,
						addressList, flashHandler);
				listView.setAdapter(adapter);
				listView.setRefreshTime(time);
				listView.stopRefresh();
				// Pull-to-load is enabled only when at least 5 addresses came back. With 4 or
				// fewer, the list is taken as complete.
				if (addressList.size() < 5) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} else {
				// On an empty result the old rows are cleared and the empty image is shown.
				if (adapter != null) {
					adapter.clearData();
				}
				Util.setVisibility(null_img_1, View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadDataListFromDB() {
		String url = Util.getUrl("showContactUser.php", null);
		// The cache row is keyed by the request url. Cached data shows immediately, and the
		// network request that follows replaces it.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// The refresh indicator offset is 60 scaled by Variable.DESITY.
		listView.showRefreshProgress((int) ((float) 60 * Variable.DESITY));
		if (bean != null) {
			try {
				setDataToView(bean.getData(), bean.getSave_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadDataListFromNet();
	}

	public void loadDataListFromNet() {
		final String url = Util.getUrl("showContactUser.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// Invalid responses show the empty image and are not cached.
				if (!ValidateHelper.isHogeValidData(mContext, response, false)) {
					Util.setVisibility(null_img_1, View.VISIBLE);
					return;
				}
				Util.setVisibility(null_img_1, View.GONE);
				// 保存list
				Util.save(fdb, DBListBean.class, response, url);
				setDataToView(response, System.currentTimeMillis() + "");
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// The failure layout, whose click retries loadDataListFromNet, appears only when
				// nothing has been shown yet. With an adapter present, the old rows stay.
				if (adapter == null) {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void loadDataMore() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The offset is the number of rows already shown. For example, 10 rows asks the server for
		// items from offset 10.
		params.put("offset", adapter.getCount() + "");
		final String url = Util.getUrl("showContactUser.php", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				listView.stopRefresh();
				listView.stopLoadMore();
				ArrayList<GroupBuyAddressBean> addressList = JsonUtil.getJsonList(response,
						GroupBuyAddressBean.class);
				// An empty page turns off pull-to-load until a full refresh of 5 or more addresses
				// enables it again.
				if (addressList.size() == 0) {
					listView.setPullLoadEnable(false);
				} else {
					adapter.appendData(addressList);
				}
				// The page is cached under the url built with its offset parameter.
				Util.save(fdb, DBListBean.class, response, url);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		loadDataListFromNet();
	}

	@Override
	public void onLoadMore() {
		loadDataMore();
	}
	
	
	 @Override 
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back on key down goes through backOperater, and super.onKeyDown is not called.
		   if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		      backOperater();
		   }
		   return false;
		}

	
	private Handler flashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Other message codes are ignored.
			if (msg.what == FLASH_ADDRESS) {
				isDelete = true;
				loadDataListFromDB();
			}
		}
	};

}
