/*
 * Supplies the rows of a search result list. Each row shows an image, the title with every match
 * of the current keyword wrapped in a red font tag and rendered through Html.fromHtml, and a brief
 * line of column name plus publish date. Rows build up through appendData and are emptied by
 * clearData. setKeyword must run before the first getView, because each title is checked against
 * the keyword. The image and row sizes are fixed fractions of Variable.WIDTH.
 */
package com.zenbefen.android.wuxiwireless.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing store for all rows; pages are appended to it and only clearData empties it.
	 */
	private List<NewsBean> list = new ArrayList<NewsBean>();
	private String keyword; 
	private String newkeyword;
	private RelativeLayout.LayoutParams indexpicpar;
	
	public SearchResultAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
		// Replacement text for highlighting; for example, keyword "wx" becomes "<font
		// color=#f44336>wx</font>", which Html.fromHtml in getView shows in red.
		this.newkeyword = "<font color=#f44336>"+keyword+"</font>";
	}
	
	public void appendData(List<NewsBean> data){
		this.list.addAll(data);
		// Notifies the list so the new rows are drawn; clearData below does not notify, so its
		// change shows on the next append.
		notifyDataSetChanged();
	}
	
	public void clearData(){
		this.list.clear();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; the holder is stored with setTag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item, null);
			holder.search_result_image = (ImageView)convertView.findViewById(R.id.search_result_image);
			holder.search_result_title_tv = (TextView)convertView.findViewById(R.id.search_result_title_tv);
			holder.search_result_brief_tv = (TextView)convertView.findViewById(R.id.search_result_brief_tv);
			holder.search_result_topline = convertView.findViewById(R.id.search_result_topline);
			
			// Image size is 31.5% by 22.1875% of Variable.WIDTH; with a WIDTH of 640 that is 201
			// by 142 pixels. The shared field is overwritten on each inflation.
			indexpicpar = (RelativeLayout.LayoutParams)holder.search_result_image.getLayoutParams();
			indexpicpar.width = (int)(Variable.WIDTH*0.315);
			indexpicpar.height = (int)(Variable.WIDTH*0.221875);
			holder.search_result_image.setLayoutParams(indexpicpar);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only the first row shows the top line; the else branch is needed because a recycled view
		// may still have it visible.
		if(position == 0){
			BaseUtil.setVisibility(holder.search_result_topline, View.VISIBLE);
		}else{
			BaseUtil.setVisibility(holder.search_result_topline, View.GONE);
		}
		
		final NewsBean bean = list.get(position);
		if(null != bean){
			// The loader gets the same pixel size that the layout params set.
			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), holder.search_result_image, (int)(Variable.WIDTH*0.315), (int)(Variable.WIDTH*0.221875));
			holder.search_result_title_tv.setText(bean.getTitle());
			// publish_time is parsed as seconds and multiplied by 1000 to get milliseconds; for
			// example, "1500000000" becomes 1500000000000L.
			holder.search_result_brief_tv.setText(bean.getColumn_name()+"    "+DataConvertUtil.timestampToString(Long.valueOf(bean.getPublish_time())*1000L, "yyyy-MM-dd"));
			String title = bean.getTitle();
			// String.replace swaps every occurrence and is case-sensitive, so "WX" in a title is
			// not highlighted for keyword "wx".
			if(title.contains(keyword)){
				title = title.replace(keyword, newkeyword);
			}
			// Replaces the plain title set above with the highlighted HTML version.
			holder.search_result_title_tv.setText(Html.fromHtml(title));
			// The listener is rebuilt on every bind so that a recycled row opens the bean it now
			// shows, not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WUtil.goWhich(mContext, bean.getId(), bean.getTitle(), bean.getModule_id(), bean.getOutlink());
				}
			});
		}
		
		// Row height is 28.4375% of Variable.WIDTH; with a WIDTH of 640 that is 182 pixels.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(Variable.WIDTH*0.284375)));
		return convertView;
	}
	
	class ViewHolder {
		ImageView search_result_image;
		TextView search_result_title_tv;
		TextView search_result_brief_tv;
		View search_result_topline;
	}

}
