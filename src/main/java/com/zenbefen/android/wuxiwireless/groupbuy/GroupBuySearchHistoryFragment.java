/*
 * Shows the user's stored search history from the local database `fdb`, along with hot words
 * fetched from the server, inside a parent search fragment. A tap on a hot word or a history
 * keyword is passed to the parent's `goSearchList`. `refreshHistory` reloads the history in the
 * background on every resume and after every deletion. It adds a blank-keyword entry at the end,
 * which `HistoryAdapter` draws as the clear-all row. The hot words are turned into single-key maps
 * so a `SimpleAdapter` can fill the grid.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.GroupBuySearchHistoryBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.zenbefen.android.wuxiwireless.views.NoScrollListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupBuySearchHistoryFragment extends BaseFragment {
	@InjectByName
	private TextView search_history_tv,search_hot_tv;
	@InjectByName
	private NoScrollListview search_history_list;
	@InjectByName
	private NoScrollGridView seach_hot_gridView;	
	private ArrayList<GroupBuySearchHistoryBean> historyList = new ArrayList<GroupBuySearchHistoryBean>();
	private ArrayList<GroupBuySearchHistoryBean> hotList = new ArrayList<GroupBuySearchHistoryBean>();
	private GroupBuySearchMianFragment mSearchFragment;
	/**
	 * The parent fragment is kept so taps can start a search through it.
	 */
	public GroupBuySearchHistoryFragment(GroupBuySearchMianFragment context) {
		this.mSearchFragment = context;
		
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The view is inflated and injected only once and then reused. It is detached from any
		// previous parent because a view with a parent can't be added again. The data and
		// listeners are still set up again on every call.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.groupbuy_search_history_layout, null);
			actionBar.setVisibility(View.GONE);
			Injection.init(this, mContentView);
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		initData();
		setListens();
		return mContentView;
	}

	private HistoryAdapter adapter;
	private void initData() {		
		adapter = new HistoryAdapter();
		search_history_list.setAdapter(adapter);
		
		getHotDataFromNet();//获取热词数据
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshHistory();
	}

	private void setListens() {		
		
		seach_hot_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped grid position indexes `hotList`, which `creatHotWord` built the grid
				// rows from in the same order.
				mSearchFragment.goSearchList(hotList.get(position).getTitle());
			}		
			
		});
		
	}
	
	private void getHotDataFromNet(){
	    String url = Util.getUrlForShake("http://hotwords.shop.example/index.php?m=Apigroupbuy&c=hotwords&a=show", null);
	    mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener(){
			@Override
			public void successResponse(String text) {
				// An invalid or empty reply hides the hot-word header. A valid one replaces
				// `hotList` with the parsed beans before the grid is built.
				if(!ValidateHelper.isHogeValidData(mContext,text,false)){
					Util.setVisibility(search_hot_tv, View.GONE);
				}else if(!Util.isEmpty(text)){	
					Util.setVisibility(search_hot_tv, View.VISIBLE);
					hotList = JsonUtil.getJsonList(text, GroupBuySearchHistoryBean.class);
					creatHotWord();					
				}else{
					Util.setVisibility(search_hot_tv, View.GONE);
				}
			}							    	
	    }, null);
	}
	
	
	private void creatHotWord(){
		ArrayList<Map<String, String>> data = new ArrayList<Map<String,String>>();
		if(hotList != null && hotList.size() > 0){
			for(GroupBuySearchHistoryBean module : hotList){
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", module.getTitle());
				data.add(map);
			}
			// `setViewText` makes each cell a third of `Variable.WIDTH` minus 15dp wide and 40dp
			// tall. For example, with a width of 1080 and `toDip(15)` returning 45, each cell is
			// 315 wide.
			seach_hot_gridView.setAdapter(new SimpleAdapter(mContext,data, R.layout.search_hot_item, new String[] {"name"}, new int[] {R.id.search_hot_tv}) {
				public void setViewText(TextView v, String text) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH/3 - Util.toDip(15), Util.toDip(40));
					v.setLayoutParams(lp);
					v.setTextColor(Color.parseColor("#696969"));
					v.setText(text);
				}
			});
		}
	}
	
	public void refreshHistory() {
		new AsyncTask<String, String, String>() {
			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(String... params) {
				// Replaces `historyList` on the background thread. `onPostExecute` then reads it
				// on the main thread.
				historyList = (ArrayList<GroupBuySearchHistoryBean>) fdb.findAll(GroupBuySearchHistoryBean.class,"id");
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The adapter is emptied first so repeated refreshes don't stack up duplicate
				// rows. If nothing is stored, the list stays empty and the header is hidden.
				adapter.clearData();
				if (historyList != null && historyList.size() > 0) {
					search_history_tv.setVisibility(View.VISIBLE);
					//末尾空关键字项作为清空记录按钮
					GroupBuySearchHistoryBean bean = new GroupBuySearchHistoryBean();
					bean.setKeyword("");
					// The blank-keyword bean always goes last, which puts the clear-all row at the
					// bottom.
					historyList.add(bean);
					adapter.appendData(historyList);
					search_history_list.setAdapter(adapter);
				}else {
					search_history_tv.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	public class HistoryAdapter extends BaseAdapter{
		ArrayList<GroupBuySearchHistoryBean> beans = new ArrayList<GroupBuySearchHistoryBean>();
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position) != null ? beans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("rawtypes")
		private void appendData(ArrayList data) {
			beans.addAll(data);
			notifyDataSetChanged();
		}
		public void clearData(){
			beans.clear();
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_search_history_item, null);
				holder.historyTv = (TextView) convertView.findViewById(R.id.search_history_tv);
				holder.historyClear = (ImageView) convertView.findViewById(R.id.search_history_clear);
				holder.viewline = convertView.findViewById(R.id.view);
				holder.search_history_layout = (RelativeLayout) convertView.findViewById(R.id.groupbuy_search_history_layout);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final GroupBuySearchHistoryBean bean = beans.get(position);
			// A non-blank keyword gives a normal row with its own delete icon and search-on-tap.
			// The blank entry gives the centred clear-all row with no icon or divider.
			if (!Util.isEmpty(bean.getKeyword())) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.historyTv.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.historyTv.setText(bean.getKeyword());
				holder.historyTv.setLayoutParams(params);
				holder.historyTv.setTextColor(Color.parseColor("#1b1b1b"));
				holder.historyTv.setGravity(Gravity.CENTER_VERTICAL);
				holder.historyClear.setVisibility(View.VISIBLE);
				holder.viewline.setVisibility(View.VISIBLE);
				holder.historyClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Single quotes in the keyword are doubled so it fits inside the quoted
						// condition. For example, it's becomes 'it''s'. Every stored row with that
						// keyword is removed, and the list is reloaded.
						fdb.deleteByWhere(GroupBuySearchHistoryBean.class, "keyword='"+bean.getKeyword().replace("'", "''")+"'");
						refreshHistory();
					}
				});
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSearchFragment.goSearchList(bean.getKeyword());
					}
				});
			}else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.historyTv.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.historyTv.setLayoutParams(params);
				holder.historyTv.setText("清空搜索记录");
				holder.historyTv.setGravity(Gravity.CENTER);
				holder.historyTv.setTextColor(Color.parseColor("#23AEE6"));
				holder.historyClear.setVisibility(View.GONE);
				holder.viewline.setVisibility(View.GONE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clear-all row passes a null condition to `deleteByWhere` and then
						// reloads the list.
						fdb.deleteByWhere(GroupBuySearchHistoryBean.class, null);
						refreshHistory();
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView historyTv;
			ImageView historyClear;
			View viewline;
			RelativeLayout search_history_layout;
		}
	}
}
