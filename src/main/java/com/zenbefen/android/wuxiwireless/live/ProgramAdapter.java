/*
 * Turns a list of DataBean programs into schedule rows that show a name, a start time and a play
 * mark. getView picks one of three looks in priority order. The row at selectedItem shows "正在播放"
 * in white on blue. A display "1" row shows its start time in grey, or "直播中" with a blue name when
 * zhi_play is "1". A display "0" row is grey with the mark hidden. Every call inflates a new row,
 * so convertView is never reused.
 */
package com.zenbefen.android.wuxiwireless.live;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.wuxiwireless.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * -1 means no row is highlighted; any other value is a list index.
	 */
	private int selectedItem = -1;
	private ArrayList<Serializable> list;
	
	public ProgramAdapter(ArrayList<Serializable> list,Context context) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Takes effect only when rows are redrawn, so the caller notifies the adapter afterwards.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.live_tv_program_list_item, null);
		holder.mMark = (ImageView) view.findViewById(R.id.item_mark);
		holder.mName = (TextView) view.findViewById(R.id.item_name);
		holder.mTime = (TextView) view.findViewById(R.id.item_time);
		// Every element must be a DataBean or this cast fails.
		DataBean bean = (DataBean) list.get(positon);
		/**设置节目名称**/
		holder.mName.setText(bean.getTheme());
		
		/**点击过的节目时间为"正在播放",文本颜色为白色,背景为蓝色**/
		if(selectedItem == positon){
			holder.mTime.setText("正在播放");
			holder.mTime.setTextColor(Color.WHITE);
			holder.mName.setBackgroundResource(0);
			holder.mName.setBackgroundColor(0xff4da2ca);
			holder.mName.setTextColor(Color.WHITE);
			holder.mTime.setBackgroundColor(0xff3b9ac6);
			holder.mMark.setBackgroundColor(0xff3b9ac6);
			holder.mMark.setImageResource(R.drawable.live_icon_play_s_white_2x);
			/**设置显示时间，文本颜色为灰色**/
		}else if("1".equals(bean.getDisplay())){
			holder.mTime.setText(bean.getStart_time());
			holder.mName.setBackgroundResource(R.drawable.live_list_item_selected_bg);
			holder.mTime.setBackgroundColor(0xfffafafa);
			holder.mName.setTextColor(0xff999999);
			holder.mTime.setTextColor(0xff999999);
			holder.mMark.setBackgroundColor(0xfffafafa);
			holder.mMark.setImageResource(R.drawable.live_icon_play_s_2x);
			/**节目处于直播中,名称颜色为蓝色,时间为"直播中"**/
			if("1".equals(bean.getZhi_play())){
				holder.mTime.setText("直播中");
				holder.mName.setBackgroundResource(R.drawable.live_list_item_selected_bg);
				holder.mTime.setBackgroundColor(0xfffafafa);
				holder.mTime.setTextColor(0xff999999);
				holder.mName.setTextColor(0xff3b9ac6);
				holder.mMark.setBackgroundColor(0xfffafafa);
				holder.mMark.setImageResource(R.drawable.live_icon_play_s_2x);
			}
			/**设置节目没有回放视频时的显示**/
		}else if("0".equals(bean.getDisplay())){
			holder.mTime.setText(bean.getStart_time());
			holder.mName.setBackgroundResource(0);
			holder.mName.setBackgroundColor(0xfff8f8f8);
			holder.mTime.setBackgroundColor(0xfff5f5f5);
			holder.mTime.setTextColor(0xff999999);
			// The mark is hidden only here; each row is freshly inflated, so no other branch has
			// to show it again.
			holder.mMark.setVisibility(View.GONE);
			holder.mName.setTextColor(0xff999999);
		}
		return view;
	}
	
	/**
	 * Used only as a local within getView; it is never attached to the row with setTag.
	 */
	static class ViewHolder{
		TextView mName;
		TextView mTime;
		ImageView mMark;
	}
		

}
