/*
 * Shows the favorites saved in the local database as a list, filtered by a spinner in the action
 * bar that offers five categories. onCreate loads the localized category labels into tagList, and
 * initView wires up the list and the spinner. Both onResume and a spinner selection call
 * getFavoriteList, which turns the chosen label into a module key, queries FavoriteUtil, and then
 * either binds a new FavorAdapter or shows the empty-state layout. The adapter reads the shared
 * favorList field and draws each row according to its module. A tap opens the item, and a
 * confirmed long press deletes it from both the database and favorList.
 */
package com.zenbefen.android.wuxiwireless.favor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.FavorBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 功能:收藏列表
 */
public class FavoriteActivity extends BaseDetailActivity implements XListView.IXListViewListener {

	/**
	 * Assigned only in initActionBar, while initSinpper and onResume dereference it, so the action
	 * bar must be built before initView runs.
	 */
	private Spinner mSpinner;
	private XListView mListView;
	private LinearLayout mNoDataLayout;

	/**
	 * A new instance is created on every getFavoriteList call that finds rows; the delete handler
	 * notifies whichever instance is current.
	 */
	private FavorAdapter adapter;
	/**
	 * Shared with FavorAdapter: each query replaces the whole list, and a confirmed delete removes
	 * one entry in place.
	 */
	private List<FavorBean> favorList;

	/**
	 * Set only in onResume from the spinner, and onRefresh reloads with it; a spinner selection
	 * does not update it.
	 */
	private int nowPosition = 0;
	private boolean flag = false;
	
	/**
	 * A spinner position is an index into this list, and getFavoriteList compares the label at
	 * that index, not the index itself, to pick a module.
	 */
	private ArrayList<String> tagList = null;
	
	/**
	 * Localized labels, filled in onCreate from string resources and matched against tagList
	 * entries in getFavoriteList.
	 */
	private String ALL_FAOR = null;
	private String NEWS_FAOR = null;
	private String VOD_FAOR = null;
	private String TUJI_FAOR = null;
	private String LBS_FAOR = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favor_list,false);
		flag = getIntent().getBooleanExtra("flag", false);
		
		tagList = new ArrayList<String>();
		ALL_FAOR = getString(R.string.all_favor);
		NEWS_FAOR = getString(R.string.news_favor);
		VOD_FAOR = getString(R.string.vod_favor);
		TUJI_FAOR = getString(R.string.tuji_favor);
		LBS_FAOR = getString(R.string.lbs_favor);
		
		// The insertion order fixes the spinner order: position 0 is ALL_FAOR, followed by
		// NEWS_FAOR, VOD_FAOR, TUJI_FAOR and LBS_FAOR.
		tagList.add(ALL_FAOR);
		tagList.add(NEWS_FAOR);
		tagList.add(VOD_FAOR);
		tagList.add(TUJI_FAOR);
		tagList.add(LBS_FAOR);
		
		// initView builds the spinner adapter over tagList, so the labels must be added first.
		initView();
	}

	@Override
	public void initActionBar(){
		super.initActionBar();

		// A horizontal LinearLayout holds the spinner and a drop-down arrow image and becomes the
		// action bar title view.
		LinearLayout titleLayout = new LinearLayout(mContext);

		mSpinner = new Spinner(mContext);
		mSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.favor_text_selector));
		mSpinner.setPadding(0, 0, Util.toDip(5), 0);
		titleLayout.addView(mSpinner);

		ImageView mdropimg = new ImageView(mContext);
		mdropimg.setImageResource(R.drawable.action_bar_spinner_default);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The arrow is aligned to the bottom edge of the title row.
		lp.gravity = Gravity.BOTTOM;
		mdropimg.setLayoutParams(lp);

		titleLayout.addView(mdropimg);

		actionBar.setTitleView(titleLayout);
	}

	/**
	 * @describe 初始化控件
	 * @return void
	 */
	private void initView() {
		mListView = (XListView) findViewById(R.id.listView);
		mNoDataLayout = (LinearLayout) findViewById(R.id.favor_no_data_layout);
		// A divider height of 0 removes the separators between rows.
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(this);
		// Pull-to-refresh is off; reloads come from onResume and spinner selection instead.
		mListView.setPullRefreshEnable(false);
		
		initSinpper();
	}

	/**
	 * @describe 获取收藏列表
	 * @return void
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the selection on every resume reloads the same category, so favorites added
		// or removed on other screens show up when the user returns.
		nowPosition = mSpinner.getSelectedItemPosition();
		getFavoriteList(nowPosition);
	}

	/**
	 * @describe 刷新
	 * @param position
	 * @return void
	 */
	private void getFavoriteList(int position) {
		// Example: position 0 gives ALL_FAOR and loads every row; position 2 gives VOD_FAOR and
		// filters on module "vod".
		if(ALL_FAOR.equals(tagList.get(position))){
			favorList = FavoriteUtil.getFavorList(fdb);
		}else{

			// If no label matches, the module stays "" and the query filters on module_id=''.
			String module = "";

			if(VOD_FAOR.equals(tagList.get(position))){
				module = "vod";
			}else if(NEWS_FAOR.equals(tagList.get(position))){
				module = "news";
			} else if(TUJI_FAOR.equals(tagList.get(position))){
				module = "tuji";
			} else if(LBS_FAOR.equals(tagList.get(position))){
				module = "lbs";
			}

			favorList = FavoriteUtil.getFavorListByModule(fdb, module);
		}
		// For a null or empty result, the list is hidden and the no-data layout shown; the
		// previous adapter stays attached but is not visible.
		if(favorList != null && favorList.size() > 0){
			adapter = new FavorAdapter();
			mListView.setAdapter(adapter);
			// Load-more is disabled because a single query returns the whole list.
			mListView.setPullLoadEnable(false);
			mListView.setVisibility(View.VISIBLE);
			mNoDataLayout.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			mNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * @describe 初始化spinner
	 * @return void
	 */
	private void initSinpper() {
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(mContext, R.layout.favor_text,  tagList);
		// Below API 14 the drop-down rows use the platform simple_list_item_1 layout; newer
		// versions use the app's favor_text_list layout.
		if(android.os.Build.VERSION.SDK_INT < 14)
			sAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		else
			sAdapter.setDropDownViewResource(R.layout.favor_text_list);

		mSpinner.setAdapter(sAdapter);

		// Each selection reloads the list for the chosen position without going through
		// nowPosition.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The view passed in is the closed-spinner row inflated from favor_text and is
				// cast to a TextView; its text is set to the selected label.
				TextView v = (TextView) view;
				v.setText(String.valueOf(mSpinner.getSelectedItem()));
				getFavoriteList(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onRefresh() {
		getFavoriteList(nowPosition);
	}

	@Override
	public void onLoadMore() {
		// Nothing more is ever loaded; this only stops both loading indicators.
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	/**
	 * @describe 收藏列表适配器
	 */
	class FavorAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return favorList == null ? 0 : favorList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only while favorList is null; otherwise the list's own bounds checking
			// applies.
			return favorList == null ? null : favorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across deletes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// First use inflates the row and caches its child views in a ViewHolder stored as the
			// tag; recycled rows reuse those lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_list_item, null);
				holder.mIndexPic = (ImageView) convertView.findViewById(R.id.favor_news_pic_img);
				holder.mIndexPic1 = (ImageView) convertView.findViewById(R.id.favor_pic_img1);
				holder.mIndexPic2 = (ImageView) convertView.findViewById(R.id.favor_pic_img2);
				holder.mIndexPic3 = (ImageView) convertView.findViewById(R.id.favor_pic_img3);
				holder.mTitleNewsTv = (TextView) convertView.findViewById(R.id.favor_news_title_tv);
				holder.mTagTv = (TextView) convertView.findViewById(R.id.favor_tag_tv);
				holder.mTimeTv = (TextView) convertView.findViewById(R.id.favor_time_tv);
				holder.mNewsLayout = (LinearLayout) convertView.findViewById(R.id.favor_news_layout);
				holder.mTitlePicTv = (TextView) convertView.findViewById(R.id.favor_pic_title_tv);
				holder.mPicLayout = (LinearLayout) convertView.findViewById(R.id.favor_pic_layout);
				holder.mDeleteImg = (ImageView) convertView.findViewById(R.id.favor_delete_img);
				holder.mLeftLayout = (LinearLayout) convertView.findViewById(R.id.favor_left_layout);
				holder.mIndexPicLayout = (RelativeLayout) convertView.findViewById(R.id.favor_news_pic_img_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled across modules, which is why each branch below sets the visibility
			// of both mPicLayout and mNewsLayout.
			final FavorBean bean = favorList.get(position);
			// When module_id is empty, this block changes nothing, and the row keeps whatever
			// layout state it last had.
			if(!TextUtils.isEmpty(bean.getModule_id())){
				//图集
				if ("tuji".equals(bean.getModule_id())) {
					holder.mPicLayout.setVisibility(View.VISIBLE);
					holder.mNewsLayout.setVisibility(View.GONE);
					holder.mTagTv.setText("图览");
					//加载图片
					if (!TextUtils.isEmpty(bean.getPic1())) {
						ImageLoaderUtil.loadingImg(mContext,bean.getPic1(), holder.mIndexPic1, Util.toDip(88), Util.toDip(55));
					}
					if (!TextUtils.isEmpty(bean.getPic2())) {
						ImageLoaderUtil.loadingImg(mContext,bean.getPic2(), holder.mIndexPic2, Util.toDip(88), Util.toDip(55));
					}
					if (!TextUtils.isEmpty(bean.getPic3())) {
						ImageLoaderUtil.loadingImg(mContext,bean.getPic3(), holder.mIndexPic3, Util.toDip(88), Util.toDip(55));
					}
					if (!TextUtils.isEmpty(bean.getTitle())) {
						holder.mTitlePicTv.setText(bean.getTitle());
					}
				} else if("news".equals(bean.getModule_id())){
					holder.mPicLayout.setVisibility(View.GONE);
					holder.mNewsLayout.setVisibility(View.VISIBLE);
					// News rows hide the play overlay and show the thumbnail container only when
					// pic1 is present.
					convertView.findViewById(R.id.favor_vod_play_img).setVisibility(View.GONE);
					holder.mTagTv.setText("新闻");
					if (!TextUtils.isEmpty(bean.getPic1())) {
						holder.mIndexPicLayout.setVisibility(View.VISIBLE);
						ImageLoaderUtil.loadingImg(mContext,bean.getPic1(), holder.mIndexPic, Util.toDip(88), Util.toDip(55));
					}else {
						holder.mIndexPicLayout.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(bean.getTitle())) {
						holder.mTitleNewsTv.setText(bean.getTitle());
					}
					//视频
				}else if ("vod".equals(bean.getModule_id())) {
					holder.mPicLayout.setVisibility(View.GONE);
					holder.mNewsLayout.setVisibility(View.VISIBLE);
					holder.mTagTv.setText("视频");
					// Video rows show the play overlay and always show the thumbnail container,
					// even when pic1 is empty.
					convertView.findViewById(R.id.favor_vod_play_img).setVisibility(View.VISIBLE);
					holder.mIndexPicLayout.setVisibility(View.VISIBLE);
					//加载图片
					if (!TextUtils.isEmpty(bean.getPic1())) {
						ImageLoaderUtil.loadingImg(mContext,bean.getPic1(), holder.mIndexPic, Util.toDip(88), Util.toDip(55));
					}
					if (!TextUtils.isEmpty(bean.getTitle())) {
						holder.mTitleNewsTv.setText(bean.getTitle());
					}
				}else if("lbs".equals(bean.getModule_id())) {
					holder.mPicLayout.setVisibility(View.GONE);
					holder.mNewsLayout.setVisibility(View.VISIBLE);
					holder.mTagTv.setText("身边");
					holder.mIndexPicLayout.setVisibility(View.VISIBLE);
					// Rows with module "lbs" use the news layout without the play overlay and
					// always show the thumbnail container.
					convertView.findViewById(R.id.favor_vod_play_img).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(bean.getPic1())) {
						ImageLoaderUtil.loadingImg(mContext,bean.getPic1(), holder.mIndexPic, Util.toDip(88), Util.toDip(55));
					}
					if (!TextUtils.isEmpty(bean.getTitle())) {
						holder.mTitleNewsTv.setText(bean.getTitle());
					}
				}
			}

			// save_time holds epoch milliseconds as a decimal string, as written by
			// FavoriteUtil.handlerFavor. It is formatted in the default time zone, and
			// Long.parseLong throws if the text is not numeric.
			if (!TextUtils.isEmpty(bean.getSave_time())) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
				String time = sdf.format(new Date(Long.parseLong(bean.getSave_time())));
				holder.mTimeTv.setText("收藏于  " + time);
			}
			// A tap copies data_id, module_id and title into a ModuleBean and passes it to
			// WUtil.goWhich.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModuleBean b = new ModuleBean();
					b.setId(bean.getData_id());
					b.setModule_id(bean.getModule_id());
					b.setTitle(bean.getTitle());
					WUtil.goWhich(mContext, b);
				}
			});
			//长按事件
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("删除");
					builder.setMessage("确定删除该收藏?")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									// The row is deleted from the database first, then removed
									// from favorList by the position captured when this row was
									// bound. Removing the last entry hides the list and shows the
									// empty layout.
									FavoriteUtil.removeFavor(fdb, bean.getData_id(),bean.getModule_id());
									favorList.remove(position);
									if (favorList != null && favorList.size() > 0) {
										adapter.notifyDataSetChanged();
									} else {
										mListView.setVisibility(View.GONE);
										mNoDataLayout.setVisibility(View.VISIBLE);
									}
									dialog.cancel();
								}
							}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											dialog.cancel();
										}
									}).show();
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Caches the child views of one row so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			ImageView mIndexPic;
			TextView  mTagTv;
			TextView  mTimeTv;
			TextView  mTitleNewsTv;
			LinearLayout mNewsLayout;
			LinearLayout mLeftLayout;
			RelativeLayout mIndexPicLayout;
			ImageView mIndexPic1;
			ImageView mIndexPic2;
			ImageView mIndexPic3;
			TextView  mTitlePicTv;
			ImageView mDeleteImg;
			LinearLayout mPicLayout;
		}
	}

}
