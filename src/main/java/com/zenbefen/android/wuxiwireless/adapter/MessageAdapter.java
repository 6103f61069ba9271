/*
 * Shows user messages as rows of title and formatted time, colors the titles of messages that
 * count as read, and opens a detail screen on tap. A tap also records the message as read through
 * ReadedUtil in the FinalDb store, then refreshes the list so the title color updates.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.UserMessageBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ReadedUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.MessageDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.db.FinalDb;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private FinalDb fdb;
	private ArrayList<UserMessageBean> list;

	public MessageAdapter(Context mContext, FinalDb fdb, ArrayList<UserMessageBean> list) {
		super();
		this.mContext = mContext;
		this.fdb = fdb;
		this.list = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.message_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserMessageBean bean = list.get(position);
		// A message counts as read if the bean says so or its id is in the shared READED_ITEM_IDS
		// set. Both branches set a color, so a recycled row never keeps the previous row's color.
		if (bean.isRead() || Variable.READED_ITEM_IDS.contains(bean.getId())){
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_after_click));
		}else{
			holder.mTitle.setTextColor(0xff333333);
		}
		if (bean != null) {
			holder.mTitle.setText(bean.getTitle());
			String time;
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// The time is epoch seconds held as a string: "1400000000" becomes 1400000000000
				// ms. A non-numeric value falls into the catch and is shown unchanged.
				time = f.format(new Date(Long.parseLong(bean.getTime()) * 1000l));
			} catch (Exception e) {
				time = bean.getTime();
			}
			holder.mTime.setText(time);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent msgIntent = new Intent(mContext, MessageDetailActivity.class);
				msgIntent.putExtra(MessageDetailActivity.MSGBEAN, bean);
				mContext.startActivity(msgIntent);

				// Posted rather than run inline, so saving the read mark and refreshing the list
				// happen after the detail activity launch is queued and the click handler returns.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						ReadedUtil.saveReaded(fdb, "usermessage", bean.getId());
						MessageAdapter.this.notifyDataSetChanged();
					}
				});

			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView mTitle;
		private TextView mTime;
	}

}
