/*
 * Shows search results for a keyword, with two rows of radio-button filters, type and time, built
 * from a filter config fetched from the server. onResume loads that config and runs the first
 * search only while the config is still missing. startSearch just stores the keyword, which the
 * next getSearchResult picks up. Checking a filter stores its bundle_id or time and searches again
 * from offset 0. Pull-to-refresh does the same, while load-more requests the next page from the
 * adapter's row count. The filter config is cached in fdb under its URL and read back when the
 * network request fails. The loading, failure, no-data and list views are toggled so that one
 * state shows at a time.
 */
package com.zenbefen.android.wuxiwireless.search;

import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.SearchFliterBaseBean;
import com.zenbefen.android.wuxiwireless.bean.SearchFliterBean;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;

public class SearchResultFragment  extends BaseFragment{
	/**
	 * These view fields are filled by Injection.init(this, mContentView) in getContentView before
	 * initView reads them.
	 */
	@InjectByName
	private XListView tag_listView;
	@InjectByName
	private LinearLayout request_layout;
	@InjectByName
	private RelativeLayout no_data_layout;
	@InjectByName
	private TextView no_data_textview; // 没有数据的提示
	@InjectByName
	private LinearLayout loading_failure_layout; // 加载失败顶层布局
	@InjectByName
	private LinearLayout search_result_time_mainlayout;
	@InjectByName
	private RadioGroup search_result_time_layout; // 时间段
	@InjectByName
	private RadioGroup search_result_type_layout; // 分类
	@InjectByName
	private LinearLayout custom_list_layout;
	@InjectByName
	private CheckedTextView search_result_filter_tv;
	@InjectByName
	private LinearLayout search_result_fliter_layout;
	
	
	private Animation  anim_fade_in;
	private Animation  anim_fade_out;
	
	/**
	 * While keyword is empty, getSearchResult does nothing. bundle_id and time are sent empty
	 * until a filter button is checked.
	 */
	private String keyword = "";
	private String bundle_id = "";
	private String time = "";
	/**
	 * The filter config URL, which also serves as the key for its cached copy in fdb.
	 */
	private String fliterurl; 
	
	private SearchResultAdapter mSearchResultAdapter;
	private SearchFliterBaseBean mSearchFliterBaseBean; // 筛选的bean
	private RelativeLayout.LayoutParams listlayoutpar;
	/**
	 * A single instance shared by every filter button, so all of them wrap their text and fill the
	 * row height.
	 */
	private RadioGroup.LayoutParams fliterpar;  // 筛选component布局控制
	
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		// The content view and its injected fields are built once and reused each time the
		// fragment's view is created.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.search_result_layout, null);
			actionBar.setVisibility(View.GONE);
			Injection.init(this, mContentView);
			initView();
		}
		// Detaches the cached view from its old parent, because Android rejects adding a view that
		// already has a parent.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// A null config means it has not loaded yet. It stays null after a failure, so each resume
		// tries again.
		if(mSearchFliterBaseBean==null){
			initFliterData();
			getSearchResult(true);
		}
	}
	
	private void initView() {
		fliterurl = Util.getUrl("search_type", null);
		no_data_textview.setText("没有相关新闻"); // 没有数据
		listlayoutpar = (RelativeLayout.LayoutParams)custom_list_layout.getLayoutParams();
		// A 15dp top margin is the state with the filter row hidden, matching showFilter(false).
		listlayoutpar.setMargins(0, Util.toDip(15), 0, 0);
		custom_list_layout.setLayoutParams(listlayoutpar);
		
		anim_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_in);
		anim_fade_out = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_out);
		
		fliterpar = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
		
		mSearchResultAdapter = new SearchResultAdapter(mContext);
		tag_listView.setAdapter(mSearchResultAdapter);
		setListener();
	}
	
	public void startSearch(String keyword){
		this.keyword = keyword;
		
		
	}
	private void initFliterDataFromDB() {
		// Reads the raw JSON saved by a past successful fetch.
		DBListBean listBean = (DBListBean) Util.find(fdb, DBListBean.class, fliterurl);
		if (null != listBean ) {
			try {
				mSearchFliterBaseBean = JSONUtils.fromJson(
						listBean.getData(),
						new TypeToken<SearchFliterBaseBean>() {
						});
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			// Runs even if parsing failed; with a null bean it switches to the failure layout.
			setFliterLayout();
		}
	}
	
	private void initFliterData() {
		mDataRequestUtil.request(fliterurl,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						try {
							// A parse error leaves the bean at its previous value, which is null
							// on a first load.
							mSearchFliterBaseBean = JSONUtils.fromJson(
									response,
									new TypeToken<SearchFliterBaseBean>() {
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 存入数据库
						if (null != mSearchFliterBaseBean) {
							// The raw response is cached only when it parsed into a bean.
							Util.save(fdb, DBListBean.class, response,
									fliterurl);
						}
						setFliterLayout();
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// Falls back to the cache; the failure view is shown only when the cache
						// gives no config either.
						initFliterDataFromDB();
						if (null == mSearchFliterBaseBean) {
							BaseUtil.setVisibility(loading_failure_layout,
									View.VISIBLE);
							BaseUtil.setVisibility(request_layout, View.GONE);
							BaseUtil.setVisibility(no_data_layout, View.GONE);
							BaseUtil.setVisibility(tag_listView, View.GONE);
							BaseUtil.setVisibility(search_result_fliter_layout, View.GONE);
						}
					}
				});

	}

	protected void setFliterLayout() {
		if (null != mSearchFliterBaseBean) {
			BaseUtil.setVisibility(search_result_fliter_layout, View.VISIBLE);
			ArrayList<SearchFliterBean> typelist = mSearchFliterBaseBean.getType();
			ArrayList<SearchFliterBean> timelist = mSearchFliterBaseBean.getTime();
			
			// The first button is drawn blue with padding on both sides and the rest grey. Each is
			// inserted at index i, ahead of any children the group already holds. No button is
			// checked here, so the blue is only a look until the user picks one.
			int i = 0, j = typelist.size();
			for (; i < j; i++) {
				final SearchFliterBean bean = typelist.get(i);
				RadioButton fliterbt = new RadioButton(mContext);
				fliterbt.setTag(bean);
				fliterbt.setText(bean.getTitle());
				if(i==0){
					fliterbt.setTextColor(0xff448aff);
					fliterbt.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
				}else{
					fliterbt.setTextColor(0xff999999);
					fliterbt.setPadding(Util.toDip(10), 0,0,0);
				}
				fliterbt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// Replaces the radio circle so that only the text shows.
				fliterbt.setButtonDrawable(R.drawable.transparence);
				fliterbt.setLayoutParams(fliterpar);
				search_result_type_layout.addView(fliterbt, i);
			}
			
			i = 0;
			j = timelist.size();
			for (; i < j; i++) {
				final SearchFliterBean bean = timelist.get(i);
				RadioButton fliterbt = new RadioButton(mContext);
				fliterbt.setTag(bean);
				fliterbt.setText(bean.getTitle());
				if(i==0){
					fliterbt.setTextColor(0xff448aff);
					fliterbt.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
				}else{
					fliterbt.setTextColor(0xff999999);
					fliterbt.setPadding(Util.toDip(10), 0,0,0);
				}
				fliterbt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				fliterbt.setButtonDrawable(R.drawable.transparence);
				fliterbt.setLayoutParams(fliterpar);
				// Time buttons follow the same styling and ordering as the type buttons above.
				search_result_time_layout.addView(fliterbt, i);
			}
			
		}else{
			BaseUtil.setVisibility(loading_failure_layout, View.VISIBLE);
			BaseUtil.setVisibility(request_layout, View.GONE);
			BaseUtil.setVisibility(no_data_layout, View.GONE);
			BaseUtil.setVisibility(tag_listView, View.GONE);
			BaseUtil.setVisibility(search_result_fliter_layout, View.GONE);
		}
	}
	
	private void setListener() {
		// 点击重新加载
		loading_failure_layout.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// A retry refetches the filter config only if it is still missing, then reloads
				// results from offset 0.
				if(null == mSearchFliterBaseBean){
					initFliterData();
				}
				getSearchResult(true);
			}
		});

		// 点击筛选按钮后响应的事件
		search_result_filter_tv.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				//这里控制filter的显示和隐藏
				if(search_result_filter_tv.isChecked()){
					search_result_filter_tv.setChecked(false);
					showFilter(false);
				}else{
					search_result_filter_tv.setChecked(true);
					showFilter(true);
				}
			}
		});
				
		//分类
		search_result_type_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = ((RadioButton)group.findViewById(checkedId));
				// The tag is the SearchFliterBean set in setFliterLayout; its bundle_id narrows
				// the next search, which restarts at offset 0.
				if(tempButton.getTag() != null){
					SearchFliterBean bean = (SearchFliterBean)tempButton.getTag();
					bundle_id = bean.getBundle_id();
					getSearchResult(true);
				}
				// Recolours every button so that only the checked one is blue.
				int i = 0,j = group.getChildCount();
				for(;i<j;i++){
					RadioButton bt = (RadioButton)group.getChildAt(i);
					if(bt == tempButton){
						bt.setTextColor(0xff448aff);
					}else{
						bt.setTextColor(0xff999999);
					}
				}
			}
		});
		
		//时间
		search_result_time_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = ((RadioButton)group.findViewById(checkedId));
				if(tempButton.getTag() != null){
					SearchFliterBean bean = (SearchFliterBean)tempButton.getTag();
					// The bean's day value becomes the time parameter of the search URL.
					time = bean.getDay();
					getSearchResult(true);
				}
				int i = 0,j = group.getChildCount();
				for(;i<j;i++){
					RadioButton bt = (RadioButton)group.getChildAt(i);
					if(bt == tempButton){
						bt.setTextColor(0xff448aff);
					}else{
						bt.setTextColor(0xff999999);
					}
				}
			}
		});
		
		
		//listview设置
		tag_listView.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						getSearchResult(true);
					}

					@Override
					public void onLoadMore() {
						// Load-more passes false, so the offset is the adapter's row count and the
						// result is appended.
						getSearchResult(false);
					}
		});
	}
	
	/**
	 * 
	 * 方法作用：根据参数获取搜索的内容列表内容
	 * @param isUpdate
	 *            是否更新
	 */
	protected void getSearchResult(final boolean isUpdate) {
		// An empty keyword sends no request, so the views stay as they were.
		if(!TextUtils.isEmpty(keyword)){
			// Only a refresh shows the full-screen loading view; during load-more the list stays
			// visible.
			if (isUpdate) {
				BaseUtil.setVisibility(loading_failure_layout, View.GONE);
				BaseUtil.setVisibility(request_layout, View.VISIBLE);
				BaseUtil.setVisibility(no_data_layout, View.GONE);
				BaseUtil.setVisibility(tag_listView, View.GONE);
			}
			String searchurl = Util.getUrl("search_list", null);
			StringBuilder mBuilder = new StringBuilder();
			// The offset is 0 for a refresh and the current row count for paging. For example,
			// after 2 pages of DEFAULT_COUNT 20 the next offset is 40. The keyword is URL encoded
			// before it is appended.
			mBuilder.append(searchurl).append("&a=").append("xs_get_content").append("&bundle_id=").
			append(bundle_id).append("&column_id=").append("").append("&offset=").append(isUpdate ? 0 : mSearchResultAdapter.getCount()).append("&count=").append(Variable.DEFAULT_COUNT).
			append("&search_text=").append(Uri.encode(keyword)).append("&time=").append(time).append("&access_token=").append(Variable.SETTING_USER_TOKEN);
			final String url = mBuilder.toString();
			// The keyword is set before the response arrives, so new rows highlight the term that
			// was searched.
			mSearchResultAdapter.setKeyword(keyword);
			mDataRequestUtil.request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							ArrayList<NewsBean> data_list = JsonUtil.getNewsBeanList(fdb, response);
							// Old rows are cleared only once a refresh answer arrives, so the
							// previous results stay visible while it loads.
							if (isUpdate) {
								tag_listView.stopRefresh();
								mSearchResultAdapter.clearData();
							} else {
								tag_listView.stopLoadMore();
							}
							if (null == data_list || data_list.size() == 0) {
								// An empty page on load-more leaves the existing list as it is;
								// only a refresh shows the no-data view.
								if (isUpdate) {
									BaseUtil.setVisibility(loading_failure_layout,
											View.GONE);
									BaseUtil.setVisibility(request_layout, View.GONE);
									BaseUtil.setVisibility(no_data_layout,
											View.VISIBLE);
									BaseUtil.setVisibility(tag_listView, View.GONE);
								}
							} else {
								mSearchResultAdapter.appendData(data_list);
								BaseUtil.setVisibility(loading_failure_layout,
										View.GONE);
								BaseUtil.setVisibility(request_layout, View.GONE);
								BaseUtil.setVisibility(no_data_layout, View.GONE);
								BaseUtil.setVisibility(tag_listView, View.VISIBLE);
							}
							// Load-more stays on only when a full page arrived; a page shorter
							// than DEFAULT_COUNT means no more rows exist.
							tag_listView
									.setPullLoadEnable(null == data_list || data_list.size() < Variable.DEFAULT_COUNT ? false
											: true);
							tag_listView.setRefreshTime(System
									.currentTimeMillis() + "");
						}
					}, new DataRequestUtil.ErrorResponseListener() {

						@Override
						public void errorResponse(String error) {
							// Any error, on load-more as well, hides the list and shows the
							// failure view, which retries when tapped.
							BaseUtil.setVisibility(loading_failure_layout,
									View.VISIBLE);
							BaseUtil.setVisibility(request_layout, View.GONE);
							BaseUtil.setVisibility(no_data_layout, View.GONE);
							BaseUtil.setVisibility(tag_listView, View.GONE);
						}
					});
		}
	}
	/**
	 * Showing the time filter row pushes the list down to a 55dp top margin, and hiding it
	 * restores 15dp. The margin change takes effect only through the setLayoutParams call at the
	 * end.
	 */
	private void showFilter(boolean flag){
		if(flag){
			BaseUtil.setVisibility(search_result_time_mainlayout, View.VISIBLE);
			search_result_time_mainlayout.startAnimation(anim_fade_in);
			listlayoutpar.setMargins(0, Util.toDip(55), 0, 0);
		}else{
			BaseUtil.setVisibility(search_result_time_mainlayout, View.GONE);
			search_result_time_mainlayout.startAnimation(anim_fade_out);
			listlayoutpar.setMargins(0, Util.toDip(15), 0, 0);
		}
		custom_list_layout.setLayoutParams(listlayoutpar);
	}

}
