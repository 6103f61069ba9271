/*
 * Shows one product's details. onCreate binds the views and wires the retry click, then reads the
 * "id" extra and requests that product from the server. On success the reply is parsed into a list
 * of GoodsBean and the views are filled from the first entry. An empty list or a request error
 * hides the content and shows the failure layout, which reloads when tapped. Each picture becomes
 * an ImageView appended to viewList, which the inner pager adapter serves to the slide pager.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品详情
 *
 */
public class GoodsInfoActivity extends BaseDetailActivity {

	public static final String TAG = "GoodsInfoActivity";
	/**
	 * Menu id given to actionBar.addMenu and matched in onMenuClick, so the two uses must keep the
	 * same value.
	 */
	private static final int RIGHT_MENU = 11;
	
	private TextView goodsNameTextView;//商品名称
	private TextView goodsSavePriceTextView;//商品价格
	private SlideViewPager goodsImgViewPager;//商品图片
	private TextView goodsVenderTextView;//厂商
	private TextView goodsUnitTextView;//单位
	private TextView goodsStandardTextView;//规格
	private TextView goodsDescribeTextView;//描述
	
	
	/**
	 * Shared by updateView, which appends one ImageView per picture, and MyPagerAdapter, which
	 * reads it by position and size.
	 */
	private List<View> viewList = Collections.synchronizedList(new LinkedList<View>());
	private MyPagerAdapter adapter;
	private LinearLayout contentLayout;
	/**
	 * Kept after onCreate so the retry click can reload the same product.
	 */
	private String id;//商品ID
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_layout); 
		
		initBaseViews();
		// Must run before loadData, because loadData and its callbacks toggle contentLayout, which
		// initView looks up.
		initView();
		registerListener();
		
		id = getIntent().getStringExtra("id");
		// A missing extra gives null, which string concatenation turns into the text "null" in the
		// query.
		loadData(id);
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
	
	private void initView(){
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		setTitle("会员特惠");
		LinearLayout.LayoutParams layoutParamsBack = new LinearLayout.LayoutParams(
				(int)(44*Variable.DESITY), (int)(44*Variable.DESITY));
		layoutParamsBack.gravity=Gravity.CENTER_VERTICAL;
		goodsNameTextView = (TextView) findViewById(R.id.goods_detail_title);
		goodsSavePriceTextView = (TextView) findViewById(R.id.goods_detail_saveprice);
		goodsImgViewPager = (SlideViewPager) findViewById(R.id.goods_detail_sviewpager);
		goodsVenderTextView = (TextView) findViewById(R.id.goods_vender);
		goodsUnitTextView = (TextView) findViewById(R.id.goods_unit);
		goodsStandardTextView = (TextView) findViewById(R.id.goods_standard);
		goodsDescribeTextView = (TextView) findViewById(R.id.goods_describe);
		
		// The pager is a square whose side is half of Variable.WIDTH; for example, a WIDTH of 720
		// gives 360 by 360.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				Variable.WIDTH/2, Variable.WIDTH/2);
		goodsImgViewPager.setLayoutParams(params1);
		// The adapter is attached while viewList is still empty, so the pager has zero pages until
		// updateView notifies it.
		adapter = new MyPagerAdapter();
		goodsImgViewPager.setAdapter(adapter);
	}
	
	private void loadData(String id){
		String url = Util.getUrl("sc_get_product.php?id="+id, null);
		// While the request runs, only the request layout is visible.
		contentLayout.setVisibility(View.GONE);
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String result) {
				List<GoodsBean> beanList = JsonUtil.getGoodsList(result);
				// Only the first bean is shown; an empty list is treated like a failure even
				// though the request itself succeeded.
				if(beanList.size()>0){
					contentLayout.setVisibility(View.VISIBLE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.GONE);
					updateView(beanList.get(0));
				}else{
					contentLayout.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					showToast(getResources().getString(R.string.load_failure));
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String result) {
				contentLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.VISIBLE);
				// The error toast tells "no connection" apart from a general load failure.
				if(!Util.isConnected()){
					showToast(getResources().getString(R.string.no_connection));
	    		}else{
	    			showToast(getResources().getString(R.string.load_failure));
	    		}
			}
		});
	}
	
	private void updateView(GoodsBean bean){
		if(bean!=null){
			goodsNameTextView.setText(bean.getName()+" "+bean.getStandard());//名称,规格
			// Values are concatenated into HTML and rendered by Html.fromHtml. For example, old
			// 10, member 8 and saved 2 give "原￥:10", four spaces, "会员￥:8" in green, four spaces,
			// then "省￥:2" in black.
			String mHtml = "原￥:"+bean.getOldPrice()+
					"&nbsp;&nbsp;&nbsp;&nbsp;"+"<font color='#3bc697'>会员￥:"+bean.getNewPrice()+"</font>"+
					"<font color='#000000'>"+"&nbsp;&nbsp;&nbsp;&nbsp;省￥:"+bean.getSavePrice()+"</font>";
			goodsSavePriceTextView.setText(Html.fromHtml(mHtml));
			// Each optional row is made visible only when its text is non-empty; empty fields keep
			// whatever visibility the layout declares.
			if(!TextUtils.isEmpty(bean.getVender())){
				goodsVenderTextView.setVisibility(View.VISIBLE);
				goodsVenderTextView.setText("厂家:  "+bean.getVender());
			}
			if(!TextUtils.isEmpty(bean.getStandard())){
				goodsStandardTextView.setVisibility(View.VISIBLE);
				goodsStandardTextView.setText("商品规格:  "+bean.getStandard());
			}
			if(!TextUtils.isEmpty(bean.getProduct_unit())){
				goodsUnitTextView.setVisibility(View.VISIBLE);
				goodsUnitTextView.setText("单位:  "+bean.getProduct_unit());
			}
			if(!TextUtils.isEmpty(bean.getBrief())){
				goodsDescribeTextView.setVisibility(View.VISIBLE);
				goodsDescribeTextView.setText("商品简介:  "+bean.getBrief());
			}
			
			List<String> pics = bean.getPics();
			if(pics!=null&&pics.size()>0){
				ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
						Variable.WIDTH, Variable.WIDTH/2);
				// Each URL gets its own ImageView sized to full width by half width, while the
				// loader is given half width for both target dimensions.
				for(int i =0;i<pics.size();i++){
					ImageView img = new ImageView(this);
					img.setLayoutParams(params1);
					ImageLoaderUtil.loadingImg(mContext, pics.get(i),img,ImageLoaderUtil.def_600x200,Variable.WIDTH/2,Variable.WIDTH/2);
					// Views are appended and viewList is not cleared here, so each call adds pages
					// after any existing ones.
					viewList.add(img);
				}
				// Makes the pager re-read getCount and build the new pages.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void registerListener(){
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries with the same stored id.
				loadData(id);
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A view that already has a parent is only logged, not added again; either way the
			// view itself is returned as the page key.
			View v = viewList.get(position);
			if (v.getParent() != null) {
				Util.d(TAG,"v.getParent():"+v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself.
			return view == object;
		}
	}
	
}
