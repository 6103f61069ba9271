/*
 * Lists the group-buy goods saved as browsing history for the current module and lets the user
 * wipe them. initData queries the local database each time the screen resumes or is pulled to
 * refresh. It shows matching rows through GroupBuyHomeAdapter; otherwise it shows an empty image
 * and removes the clear menu. The clear menu asks for confirmation, deletes rows, and reruns
 * initData so the list and empty state follow the database.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

public class GroupBuyBrowsingHistoryActivity extends BaseDetailActivity implements XListView.IXListViewListener{
	
	@InjectByName
	private XListView mlistView;
	@InjectByName
	private ImageView null_img_1;
	private GroupBuyHomeAdapter adapter;
	private ArrayList<GroupBuyGoodsBean> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_main_layout);
		
		//注解
		Injection.init(this);
		initBaseViews();
		
		// No network request is made here, so the loading layout is hidden from the start.
		Util.setVisibility(mRequestLayout, View.GONE);
		
		mlistView.setXListViewListener(this);
		mlistView.setDividerHeight(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the database every time the screen returns to the foreground.
		initData();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
		actionBar.setTitleColor(Color.parseColor("#ffffff"));
		actionBar.removeMenu(-2);
		actionBar.setActionView(R.drawable.navbar_icon_white_3x);
		actionBar.setTitle("浏览记录");
	
		//清空按钮
		TextView clearView = new TextView(mContext);
		clearView.setText("清空");
		clearView.setPadding(0, 0, Util.toDip(15), 0);
		clearView.setGravity(Gravity.CENTER);
		clearView.setTextColor(Color.WHITE);
		clearView.setTextSize(15);
		// Menu id 105 is matched in onMenuClick and removed by initData when there is nothing to
		// clear.
		actionBar.addMenu(105, clearView, false);
	}
	
	@Override
	public void onMenuClick(int mid, View menuView) {
		super.onMenuClick(mid, menuView);
		switch (mid) {
		case 105://清空按钮
			CustomAlert.showAlert(mContext, null, "是否删除所有记录?", "提示", null, null, new CustomAlert.OnDialogClick() {
				@Override
				public void onCancelListener(EditText mEditText) {}
				@Override
				public void onOkListener(String content) {
					// Does nothing when nothing is listed. deleteByWhere gets a null condition, so
					// it is not narrowed by the sign and ishistory filter that initData uses.
					if(null != list && list.size() >0){
						fdb.deleteByWhere(GroupBuyGoodsBean.class, null);
						initData();//清空了,所以再次调用此方法都是不显示该数据了
					}
				}
				@Override
				public void onClickPreListener(EditText mEditText) {}
			}, true);
		default:
			break;
		}
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Rows must match the current GroupBuyApi.module_id and be flagged ishistory='1'; savetime
		// is passed as the third argument, for ordering.
		list = (ArrayList<GroupBuyGoodsBean>) fdb.findAllByWhere(GroupBuyGoodsBean.class, "sign='" + GroupBuyApi.module_id + "' and ishistory='1'","savetime");
		if(null != list && list.size() > 0){
			Util.setVisibility(null_img_1, View.GONE);
			// Each load builds a fresh adapter. Paging is off because the whole history comes from
			// one query.
			adapter = new GroupBuyHomeAdapter(mContext, list);
			mlistView.setAdapter(adapter);
			mlistView.setPullLoadEnable(false);
		}else{
			if(null != adapter){
				adapter.clearData();//清空已有的數據(因为刪除了數據库的数据,但是列表数据没有刷新所以要清空一下)
			}
			Util.setVisibility(null_img_1, View.VISIBLE);
			actionBar.removeMenu(105);
		}
	}

	@Override
	public void onRefresh() {
		initData();
	}

	/**
	 * Nothing to load, since initData disables pull-load.
	 */
	@Override
	public void onLoadMore() {
	}
	
}
