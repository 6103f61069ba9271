/*
 * Lists missions as rows with a type mark, a rule name and an optional point reward. A tap opens
 * the mission detail screen and passes the mission's id, title, type name and type code. Data
 * arrives through appendData and clearData, and both notify the list. Whether the missions are
 * completed is fixed per adapter and only decides the title color.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.MyMisssionBean;
import com.zenbefen.android.wuxiwireless.setting.MyMissionDetailActivity;

import java.util.ArrayList;

public class MyMissionAdapter extends BaseAdapter {
	private Context mContext;
	private boolean is_complate;
	private ArrayList<MyMisssionBean> list = new ArrayList<MyMisssionBean>();

	public MyMissionAdapter(Context mContext, boolean is_complate) {
		super();
		this.mContext = mContext;
		this.is_complate = is_complate;
	}

	public void appendData(ArrayList data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mymission_item, null);
			holder.mymission_mark = (TextView) convertView.findViewById(R.id.mymission_mark);
			holder.mymission_title = (TextView) convertView.findViewById(R.id.mymission_title);
			holder.mymission_jifen = (TextView) convertView.findViewById(R.id.mymission_jifen);
			holder.mymission_jifen_text = (TextView) convertView.findViewById(R.id.mymission_jifen_text);

			convertView.setTag(holder);
			// The title color is set only when a row is inflated. This works because is_complate
			// never changes for the adapter, so recycled rows already have the right color.
			if (is_complate) {
				holder.mymission_title.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
			} else {
				holder.mymission_title.setTextColor(0xff333333);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final MyMisssionBean bean = list.get(position);
		if (bean != null) {

			holder.mymission_mark.setText(bean.getType_name());
			holder.mymission_title.setText(bean.getRules_name());
			// Without credit detail, both reward views become INVISIBLE rather than GONE, so they
			// still take up layout space.
			if (bean.getCredit_detail() != null) {
				holder.mymission_jifen.setVisibility(View.VISIBLE);
				holder.mymission_jifen_text.setVisibility(View.VISIBLE);
				holder.mymission_jifen.setText("+" + bean.getCredit_detail().getCredit_num());
				holder.mymission_jifen_text.setText("+" + bean.getCredit_detail().getCredit_name());
			} else {
				holder.mymission_jifen.setVisibility(View.INVISIBLE);
				holder.mymission_jifen_text.setVisibility(View.INVISIBLE);
			}

			// Reset to visible first, because a recycled row may carry GONE from a mission of
			// another type.
			holder.mymission_mark.setVisibility(View.VISIBLE); // 初始為可見
			// Only the type codes "4" and "1" get a mark, each with its own background color; any
			// other code hides the mark.
			if ("4".equals(bean.getIs_type())) {
				holder.mymission_mark.setBackgroundColor(0xffef4e56);
			} else if ("1".equals(bean.getIs_type())) {
				holder.mymission_mark.setBackgroundColor(0xff459db8);
			} else {
				holder.mymission_mark.setVisibility(View.GONE);
			}

		}
		// A new listener capturing this row's bean is set on every bind, so a tap on a recycled
		// row opens the mission it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyMissionDetailActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("title", bean.getRules_name());
				intent.putExtra("type", bean.getType_name());
				intent.putExtra("is_type", bean.getIs_type());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView mymission_jifen;
		private TextView mymission_jifen_text;
		private TextView mymission_mark;
		private TextView mymission_title;
	}
}
