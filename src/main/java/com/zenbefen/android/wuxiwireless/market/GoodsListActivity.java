/*
 * Shows a list of goods through a GoodsShowListView whose view is placed into market_layout_1. The
 * list is loaded with the fixed string "4" and the "id" extra, and it is refreshed on every
 * resume. A toolbar item opens the shopping car screen.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.wuxiwireless.R;

/**
 * 商品列表
 *
 */
public class GoodsListActivity extends BaseDetailActivity {

	private static final int RIGHT_MENU = 11;
	private LinearLayout.LayoutParams lp;
	private GoodsShowListView parentView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_goodslist_layout); 
		// Cell side: WIDTH minus 40 scaled by DESITY, then halved. For example, WIDTH 720 and
		// DESITY 2 give (720 - 80) / 2 = 320.
		int width = (int) (Variable.WIDTH - 40 * Variable.DESITY); 
		lp = new LinearLayout.LayoutParams(width / 2, width/2);
		LinearLayout view=(LinearLayout)findViewById(R.id.market_layout_1);
		// Created in onCreate, so it already exists when loadData and onResume use it.
		parentView=new GoodsShowListView(this,lp,mDataRequestUtil,fdb,true);
		view.addView(parentView.getView());
		
		initView();
		String id = getIntent().getStringExtra("id");
		// The id extra is passed unchanged, so it may be null.
		parentView.loadData("4",id,null,0,null);
	}

	private void initView(){
		setTitle("会员特惠");
		LinearLayout.LayoutParams layoutParamsBack = new LinearLayout.LayoutParams(
				(int)(44*Variable.DESITY), (int)(44*Variable.DESITY));
		layoutParamsBack.gravity=Gravity.CLIP_VERTICAL;
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.addMenu(RIGHT_MENU, R.drawable.shopping_car_selector);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case RIGHT_MENU:
			Intent it = new Intent(this,ShoppinCarActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate and on return from the shopping car screen.
		parentView.notifyDataChange();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
 	}
}
