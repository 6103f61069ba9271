/*
 * Shows a pull-to-refresh list of help questions from the "seekhelp.php" query with is_push=1,
 * status=1 and count=5. When the view is built, a cached response stored under the request URL is
 * drawn first, then a network request replaces it, and each valid reply is written back to that
 * cache. Load-more asks for the next page, offset by the adapter's row count, and appends it. A
 * short page, an invalid or empty reply, or a failed request turns load-more off and adds the end
 * footer. The inner adapter builds each row from a HelpListBean, and tapping a row opens
 * HelpDetailActivity with the row id.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HelpJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

public class HelpHotFragment extends BaseFragment{
	private XListView mListView;
	private LinearLayout mRequestLayout,mLoadingFailureLayout;
	/**
	 * The first page last parsed by setData. Because the adapter holds the same list object,
	 * appended pages grow it too. The error handler in getData reads its size.
	 */
	private List<HelpListBean> list;
	private MyAdapter adapter;
	/**
	 * Inflated once in getViews. The same instance is added when no more pages remain and removed
	 * again at the start of each refresh.
	 */
	private View footer;
	
	public HelpHotFragment(){}
	public HelpHotFragment(String name) {
		super(name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Kept in the field because getViews and the adapter's getView inflate with it, so it must
		// be set before getViews runs.
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.help_hot, null);
		
		// The order matters: views must be found before listeners are attached and before
		// getDataFromDB can call setData on mListView.
		getViews();
		setListeners();
		getDataFromDB();
		
		return mContentView;
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setVisibility(View.GONE);
	}
	private void getViews(){
		mListView = (XListView)mContentView.findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout)mContentView.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout)mContentView.findViewById(R.id.loading_failure_layout);
		
		footer = mInflater.inflate(R.layout.list_footer_35dip, null);
	}
	private void setListeners(){
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});
		// The id argument comes from MyAdapter.getItemId, so it is the bean's numeric id, not a
		// position. It is sent as a string extra.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HelpDetailActivity.class);
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});
		// Retry after a failed first load: show the loading layout again, hide the failure layout
		// and repeat the request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}
	
	
	//查询数据库
	private void getDataFromDB(){
		// Uses the same URL string that getData saves under, so a cached copy of the first page is
		// found. Its stored save time becomes the list's refresh time. getData runs whether or not
		// a cached copy exists.
		String url = Util.getUrl("seekhelp.php?is_push=1&status=1&count=5", null);
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbListBean != null) {
			setData(dbListBean.getData(),dbListBean.getSave_time());
		}
		getData();
	}
	
	private void getData(){
		try {
			// Dropping the footer lets the fresh first page decide again whether it is the last
			// one. Any exception from the removal is swallowed.
			mListView.removeFooterView(footer);
		} catch (Exception e) {}
		// With no connection only a toast is shown, and the request is still sent.
		if(!Util.isConnected())
			showToast(R.string.no_connection);
		
		final String url = Util.getUrl("seekhelp.php?is_push=1&status=1&count=5", null);
		Log.d("wuxi", "url = "+url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// Only valid replies are cached and shown. The refresh time is the current epoch
				// milliseconds as a string. After an invalid reply the list keeps whatever it
				// already shows.
				if(Util.isValidData(response)){
					Util.save(fdb, DBListBean.class, response, url);
					setData(response,System.currentTimeMillis()+"");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// The failure layout appears only when nothing is on screen, for example when
				// there was no cache and the first request failed.
				if(list == null || list.size() < 1){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void getMoreData(){
		// With no adapter no first page has been shown yet, so load-more does nothing.
		if(adapter != null){
			if(!Util.isConnected())
				showToast(R.string.no_connection);
			
			// Example: after a first page of 5 and one appended page of 5, getCount() is 10, so
			// the request carries offset=10.
			String url = Util.getUrl("seekhelp.php?is_push=1&status=1&count=5&offset="+adapter.getCount(), null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String response) {
					mListView.stopLoadMore();
					if(Util.isValidData(response)){
						List<HelpListBean> beans = HelpJsonParse.getHelpListData(response);
						if(beans != null && beans.size() > 0){
							adapter.addAll(beans);
							// A page with fewer than 5 rows is treated as the last one. For
							// example, 3 rows are appended, load-more is disabled and the footer
							// is added.
							if(beans.size() < 5){
								mListView.setPullLoadEnable(false);
								mListView.addFooterView(footer);
							}else {
								mListView.setPullLoadEnable(true);
							}
						}else {
							mListView.setPullLoadEnable(false);
							mListView.addFooterView(footer);
						}
					}else {
						mListView.setPullLoadEnable(false);
						mListView.addFooterView(footer);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					// A failed load-more disables further loading. Only a refresh whose first page
					// has 5 rows turns it back on through setData.
					mListView.stopLoadMore();
					mListView.setPullLoadEnable(false);
					mListView.addFooterView(footer);
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
				}
			});
		}
	}
	
	/**
	 * The list field is overwritten even when parsing yields nothing, while the adapter keeps its
	 * earlier rows. The adapter is reused and given the new list, and is set on the list view
	 * again each time.
	 */
	private void setData(String response, String resfreshTime){
		mListView.setRefreshTime(resfreshTime);
		list = HelpJsonParse.getHelpListData(response);
		
		if(list != null && list.size() > 0){
			if(adapter == null){
				adapter = new MyAdapter(list);
			}else {
				adapter.list = list;
				adapter.notifyDataSetChanged();
			}
			mListView.setAdapter(adapter);
			// Fewer than 5 rows on the first page means no more pages, so load-more is disabled
			// and the footer is shown.
			if(list.size() < 5){
				mListView.setPullLoadEnable(false);
				mListView.addFooterView(footer);
			}else {
				mListView.setPullLoadEnable(true);
			}
		}
	}

	@Override
	public void left2Right() {}
	
	
	/**
	 * Binds HelpListBean rows into the help_hot_list_item layout. Its row ids come from the beans'
	 * id strings.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<HelpListBean> list;
		private LinearLayout.LayoutParams params;
		private int width;
		public MyAdapter(List<HelpListBean> list) {
			this.list = list;
			// Three square thumbnail slots share Variable.WIDTH minus 50dp. For example, with
			// Variable.WIDTH at 1080 and Util.dip2px returning 150, width is (1080-150)/3 = 310.
			width = (Variable.WIDTH - Util.dip2px(mContext, 50.0f))/3;
			params = new LinearLayout.LayoutParams(width, width);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so callers must use getItemId or the list itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Long.parseLong requires each bean id to be a numeric string, or it throws
			// NumberFormatException.
			return Long.parseLong(list.get(position).getId());
		}
		/**
		 * Appends in place to the list object that the fragment's list field also refers to.
		 */
		public void addAll(List<HelpListBean> lists){
			list.addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View holder pattern: view lookups are done once per inflated row, then reused
			// through the tag when the row is recycled.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_hot_list_item, null);
				
				holder.header = (ImageView)convertView.findViewById(R.id.item_header);
				holder.name = (TextView)convertView.findViewById(R.id.item_name);
				holder.time = (TextView)convertView.findViewById(R.id.item_time);
				holder.title = (TextView)convertView.findViewById(R.id.item_title);
				holder.icon_layout = (LinearLayout)convertView.findViewById(R.id.item_icon_layout);
				holder.icon_layout1 = (RelativeLayout)convertView.findViewById(R.id.item_icon_layout_1);
				holder.icon_layout2 = (RelativeLayout)convertView.findViewById(R.id.item_icon_layout_2);
				holder.icon_layout3 = (RelativeLayout)convertView.findViewById(R.id.item_icon_layout_3);
				holder.icon1 = (ImageView)convertView.findViewById(R.id.item_icon_1);
				holder.icon2 = (ImageView)convertView.findViewById(R.id.item_icon_2);
				holder.icon3 = (ImageView)convertView.findViewById(R.id.item_icon_3);
				holder.attention = (TextView)convertView.findViewById(R.id.item_attention);
				holder.message = (TextView)convertView.findViewById(R.id.item_message);
				holder.play_icon = (ImageView)convertView.findViewById(R.id.item_play_icon);
				holder.mark = (ImageView)convertView.findViewById(R.id.item_mark);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// One shared LayoutParams instance sizes all three slots as width by width squares.
			holder.icon_layout1.setLayoutParams(params);
			holder.icon_layout2.setLayoutParams(params);
			holder.icon_layout3.setLayoutParams(params);
			final HelpListBean bean = list.get(position);
			// With an account name the line shows the member name in black, the account name in
			// blue and a closing word. Tapping it opens HelpExpertDetailActivity with the account
			// id. Otherwise the listener is cleared, because a recycled row may still carry one
			// from its earlier bean.
			if(Util.checkData(bean.getAccount_name())){
				StringBuilder builder = new StringBuilder();
				builder.append("<font color='#000000'>").append(bean.getMember_name()).append(" 向  ").append("</font>")
				       .append("<font color='#23AEE6'>").append(bean.getAccount_name()).append("</font>")
				       .append("<font color='#000000'> 提问</font>");
				holder.name.setText(Html.fromHtml(builder.toString()));
				holder.name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, HelpExpertDetailActivity.class);
						intent.putExtra("id", bean.getAccount_id());
						mContext.startActivity(intent);
					}
				});
			}else {
				holder.name.setText(bean.getMember_name());
				holder.name.setOnClickListener(null);
				holder.name.setClickable(false);
			}
			
			ImageLoaderUtil.loadingImg(mContext, bean.getMember_avatar(), holder.header, R.drawable.info_user_avatar);
			if(Util.checkData(bean.getTitle())){
				holder.title.setText(bean.getTitle());
			}
			
			//显示图标
			try {
				//是否回答
				if (bean.getIs_reply().equals("1")) {
					holder.mark.setImageResource(R.drawable.help_list_pro_icon);
				} else if(bean.getIs_recommend().equals("1")){
					holder.mark.setImageResource(R.drawable.hepl_list_user_icon);
				} else {
					holder.mark.setImageResource(0);
				}
			} catch (Exception e) {
				holder.mark.setImageResource(0);
			}
			if(!TextUtils.isEmpty(bean.getCreate_time()))
				holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time()+"000")));
			// The icon strip is hidden only when there are no pictures and no m3u8 value.
			if((bean.getPic() == null || bean.getPic().size() < 1) && TextUtils.isEmpty(bean.getM3u8())){
				holder.icon_layout.setVisibility(View.GONE);
			}else {
				holder.icon_layout.setVisibility(View.VISIBLE);
				int size = 0;
				// size stays 0 when getPic() is null, because the exception is swallowed.
				try {
					size = bean.getPic().size();
				} catch (Exception e) {}
				// Reset on every bind, since a recycled row may have shown the play icon.
				holder.play_icon.setVisibility(View.GONE);
				// Pictures only. The outer check rules out zero pictures here, so the last branch
				// covers three or more, and it shows just the first three.
				if (TextUtils.isEmpty(bean.getM3u8()) ) {
					if(size == 1){
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(0), holder.icon1);
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else if (size == 2) {
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(0), holder.icon1);
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(1), holder.icon2);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else {
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(0), holder.icon1);
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(1), holder.icon2);
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(2), holder.icon3);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
					}
				}else {
					// With media, the first slot shows a video thumbnail with a play icon when
					// is_audio is "0", and an audio icon otherwise. The pictures then move one
					// slot right, so at most two of them are shown.
					if (TextUtils.equals(bean.getIs_audio(), "0")) {
						holder.play_icon.setVisibility(View.VISIBLE);
						ImageLoaderUtil.loadingImg(mContext, bean.getVideo_pic(), holder.icon1);
					} else {
						holder.icon1.setImageResource(R.drawable.help_audio_icon);
					}
					// When size is 0 the second and third slots are hidden.
					if(size == 1){
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(0), holder.icon2);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else if (size > 1) {
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(0), holder.icon2);
						ImageLoaderUtil.loadingImg(mContext, bean.getPic().get(1), holder.icon3);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
					}else {
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}
			}
			}
			
			holder.attention.setText(bean.getJoint_num());
			holder.message.setText(bean.getComment_num());
			return convertView;
		}	
	}
	/**
	 * Holds one row's views so that recycled rows skip the findViewById calls.
	 */
	static class ViewHolder{
		ImageView mark,header,icon1,icon2,icon3,play_icon;
		TextView name,time,title,attention,message;
		LinearLayout icon_layout;
		RelativeLayout icon_layout1,icon_layout2,icon_layout3;
	}
}
