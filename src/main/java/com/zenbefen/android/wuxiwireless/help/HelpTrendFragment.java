/*
 * Shows a paged list of help requests in a pull-to-refresh list, five items per page. On creation
 * it first shows any copy cached in the local database under the request URL, then fetches fresh
 * data. A successful fetch replaces the cache and rebuilds the adapter, and load-more appends the
 * next page at an offset equal to the rows already shown. The footer view and the pull-load flag
 * together mark the end of the list once a page comes back short, empty or failed. Tapping a row
 * opens a detail screen for that row's id.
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

public class HelpTrendFragment extends BaseFragment {
	private View footer;
	private MyAdapter adapter;
	private List<HelpListBean> list;

	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private XListView mListView;

	public HelpTrendFragment() {
	}
	
	public HelpTrendFragment(String url) {
		super(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Hides the shared action bar, since this fragment supplies no bar of its own.
	 */
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setVisibility(View.GONE);
	}

	/**
	 * Order matters: views must be found before listeners are attached to them, and getDataFromDB
	 * runs last because it fills mListView and may add the footer.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.help_trend, null);
		getViews();
		setListeners();
		getDataFromDB();
		return mContentView;
	}

	@Override
	public void left2Right() {
	}
	
	private void getViews() {
		mListView = (XListView) mContentView.findViewById(R.id.list_view);
		mRequestLayout = (LinearLayout) mContentView
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) mContentView
				.findViewById(R.id.loading_failure_layout);

		// The end-of-list footer is inflated once and reused, being added and removed as paging
		// state changes.
		footer = mInflater.inflate(R.layout.list_footer_35dip, null);
	}

	private void setListeners() {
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
		// The id passed in is whatever MyAdapter.getItemId parsed from the bean, so an id of "42"
		// becomes 42L and is sent back as the string "42".
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int arg2,
					long id) {
				Intent i = new Intent(mContext,HelpDetailActivity.class);
				i.putExtra("id", id+"");
				mContext.startActivity(i);
			}
		});
		// The failure layout acts as a retry button: it swaps back to the loading indicator and
		// re-runs the first-page request.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
			}
		});
	}

	/**
	 * The full request URL doubles as the cache key, so it must stay identical to the one saved in
	 * getData. Cached rows are shown with their stored save time, and a network fetch always
	 * follows.
	 */
	private void getDataFromDB() {
		String url = Util.getUrl("seekhelp.php?is_push=0&status=1&count=5", null);
		DBListBean dbListBean = (DBListBean) Util.find(fdb,
				DBListBean.class, url);
		if (dbListBean != null) {
			setData(dbListBean.getData(), dbListBean.getSave_time());
		}
		getData();
	}

	/**
	 * Reloads the first page. Any exception from removing the footer is ignored, so a refresh
	 * proceeds whether or not the footer is currently attached.
	 */
	private void getData() {
		try{
			mListView.removeFooterView(footer);
		}catch(Exception e){
			
		}
		// Only a toast is shown when offline; the request is still made and its error path handles
		// the outcome.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("seekhelp.php?is_push=0&status=1&count=5", null);
		Log.d("wuxi","url = "+url);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// Only data that passes Util.isValidData is cached and displayed, with the
						// current time in milliseconds as the refresh time; otherwise the loader
						// and refresh spinner are simply stopped.
						if (Util.isValidData(result)) {
							Util.save(fdb, DBListBean.class, result, url);
							setData(result, System.currentTimeMillis() + "");
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String result) {
						mRequestLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						// The connection-error toast is skipped when offline, because the
						// no-connection toast was already shown before the request.
						if (Util.isConnected()) {
							showToast(R.string.error_connection);
						}
						// The failure layout appears only when nothing is listed, so cached rows
						// stay visible after a failed refresh.
						if (list == null || list.size() < 1) {
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Nothing can be appended until setData has built an adapter, so load-more is ignored before
	 * the first successful load.
	 */
	private void getMoreData() {
		if(adapter == null){
			return;
		}
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// The offset is the number of rows already shown; with ten rows listed the request asks
		// for offset=10.
		String url = Util.getUrl("seekhelp.php?is_push=0&status=1&count=5&offset="+adapter.getCount(), null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String result) {
						mListView.stopLoadMore();
						if(Util.isValidData(result)){
							List<HelpListBean> moreData = HelpJsonParse.getHelpListData(result);
							if (moreData != null && moreData.size() > 0) {
								adapter.addAll(moreData);
								// A page shorter than five means the server has no more rows, so
								// pull-to-load is switched off and the footer marks the end.
								if(moreData.size()<5){
									mListView.setPullLoadEnable(false);
									mListView.addFooterView(footer);
								}else{
									mListView.setPullLoadEnable(true);
								}
							}else{
								mListView.setPullLoadEnable(false);
								mListView.addFooterView(footer);
							}
						}else{
							mListView.setPullLoadEnable(false);
							mListView.addFooterView(footer);
						}
					}

				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String result) {
						mListView.stopLoadMore();
						// Any failed page also ends paging, until a refresh rebuilds the list.
						mListView.setPullLoadEnable(false);
						mListView.addFooterView(footer);
						if(Util.isConnected()){
							showToast(R.string.error_connection);
						}
					}
				});
	}

	/**
	 * Parses the JSON into beans and replaces the adapter only when at least one bean comes back.
	 * A null or empty result leaves the previous adapter and rows in place, but the refresh time
	 * is still updated.
	 */
	private void setData(String result, String time) {
		mListView.setRefreshTime(time);
		list = HelpJsonParse.getHelpListData(result);
		if (list != null && list.size() > 0) {
			adapter = new MyAdapter(list);
			mListView.setAdapter(adapter);
			if(list.size()<5){
				mListView.setPullLoadEnable(false);
				mListView.addFooterView(footer);
			}else{
				mListView.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * Binds HelpListBean rows, resizing three square media cells and choosing images by picture
	 * count and video or audio presence. The list it holds is the same one passed in, so addAll
	 * grows it in place.
	 */
	private class MyAdapter extends BaseAdapter{
		private int width;
		private List<HelpListBean> list;
		private LinearLayout.LayoutParams params;
		
		public MyAdapter(List<HelpListBean> list){
			this.list = list;
			// Each cell side is Variable.WIDTH less 50dip, split three ways; for example 1080
			// minus 150 pixels (50dip at density 3) gives 930, and 930 / 3 = 310.
			width = (Variable.WIDTH - Util.dip2px(mContext, 50))/3;
			params = new LinearLayout.LayoutParams(width, width);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The bean id string is parsed as a long, so a non-numeric id would throw
			// NumberFormatException here.
			return Long.parseLong(list.get(position).getId());
		}
		
		public void addAll(List<HelpListBean> list){
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.help_hot_list_item, null);
				holder.header = (ImageView) convertView.findViewById(R.id.item_header);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.icon_layout = (LinearLayout) convertView.findViewById(R.id.item_icon_layout);
				holder.icon_layout1 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_1);
				holder.icon_layout2 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_2);
				holder.icon_layout3 = (RelativeLayout) convertView.findViewById(R.id.item_icon_layout_3);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.item_icon_1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.item_icon_2);
				holder.icon3 = (ImageView) convertView.findViewById(R.id.item_icon_3);
				holder.attention = (TextView) convertView.findViewById(R.id.item_attention);
				holder.message = (TextView) convertView.findViewById(R.id.item_message);
				holder.play_icon = (ImageView) convertView.findViewById(R.id.item_play_icon);
				holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.icon_layout1.setLayoutParams(params);
			holder.icon_layout2.setLayoutParams(params);
			holder.icon_layout3.setLayoutParams(params);
			
			final HelpListBean bean = list.get(position);
			// When the question is addressed to an account, the name line reads member 向 account
			// 提问, with the account name in a highlight colour and tappable to open that account's
			// detail screen.
			if(Util.checkData(bean.getAccount_name())){
				StringBuilder sb = new StringBuilder();
				sb.append("<font color='#000000'>").append(bean.getMember_name()).append(" 向  ").append("</font>")
					.append("<font color='#23AEE6'>").append(bean.getAccount_name()).append("</font>")
					.append("<font color='#000000'> 提问").append("</font>");
				holder.name.setText(Html.fromHtml(sb.toString()));
				holder.name.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext,HelpExpertDetailActivity.class);
						i.putExtra("id", bean.getAccount_id());
						mContext.startActivity(i);
					}});
			}else{
				holder.name.setText(bean.getMember_name());
				holder.name.setOnClickListener(null);
				holder.name.setClickable(false);
			}
			// A reply mark takes priority over a recommend mark; a null flag makes equals throw,
			// and the catch then clears the mark just like the no-mark case.
			try{
				if(bean.getIs_reply().equals("1")){
					holder.mark.setImageResource(R.drawable.help_list_pro_icon);
				}else if(bean.getIs_recommend().equals("1")){
					holder.mark.setImageResource(R.drawable.hepl_list_user_icon);
				}else{
					holder.mark.setImageResource(0);
				}
			}catch(Exception e){
				holder.mark.setImageResource(0);
			}
			
			ImageLoaderUtil.loadingImg(mContext,
					bean.getMember_avatar(),
					holder.header, R.drawable.info_user_avatar);
			if(Util.checkData(bean.getTitle())){
				holder.title.setText(bean.getTitle());
			}
			if(!TextUtils.isEmpty(bean.getCreate_time())){
				// Create time is in seconds; appending "000" turns it into milliseconds, so "1700"
				// becomes 1700000.
				holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time()+"000")));
			}
			
			// The media strip is shown when there is at least one picture or a stream URL, and
			// hidden otherwise.
			if((bean.getPic() != null && bean.getPic().size()>0) || !TextUtils.isEmpty(bean.getM3u8())){
				holder.icon_layout.setVisibility(View.VISIBLE);
				int picSize = 0;
				try{
					picSize = bean.getPic().size();
				}catch(Exception e){
					
				}
				
				holder.play_icon.setVisibility(View.GONE);
				if(TextUtils.isEmpty(bean.getM3u8())){
					// With no stream URL this branch always has at least one picture, and the
					// default case covers three or more, showing only the first three.
					switch (picSize) {
					case 1:
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(0),
								holder.icon1);
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
						break;
					case 2:
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(0),
								holder.icon1);
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(1),
								holder.icon2);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
						break;
					default:
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(0),
								holder.icon1);
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(1),
								holder.icon2);
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(2),
								holder.icon3);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
						break;
					}
				}else{
					// An is_audio of "0" is treated as video: its cover goes in the first cell
					// with a play icon. Otherwise a fixed audio icon is used, and pictures shift
					// right to cells two and three, so at most two are shown.
					if(TextUtils.equals(bean.getIs_audio(), "0")){
						holder.play_icon.setVisibility(View.VISIBLE);
						ImageLoaderUtil.loadingImg(mContext,
								bean.getVideo_pic(),
								holder.icon1);
					}else{
						holder.icon1.setImageResource(R.drawable.help_audio_icon);
					}
					
					if(picSize == 1){
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(0),
								holder.icon2);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}else if(picSize > 1){
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(0),
								holder.icon2);
						ImageLoaderUtil.loadingImg(mContext,
								(String) bean.getPic().get(1),
								holder.icon3);
						holder.icon2.setVisibility(View.VISIBLE);
						holder.icon3.setVisibility(View.VISIBLE);
					}else{
						holder.icon2.setVisibility(View.INVISIBLE);
						holder.icon3.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				holder.icon_layout.setVisibility(View.GONE);
			}
			
			holder.attention.setText(bean.getJoint_num());
			holder.message.setText(bean.getComment_num());
			return convertView;
		}}
	
	/**
	 * Caches the row's child views in the convert view's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder{
		ImageView header,icon1,icon2,icon3,play_icon,mark;
		RelativeLayout icon_layout1,icon_layout2,icon_layout3;
		TextView name,time,title,attention,message;
		LinearLayout icon_layout;
	}

}
