/*
 * Lists comments in rows that show the author, the time, an optional quoted earlier comment, the
 * comment text and an optional content title. Data arrives in pages through appendData and is
 * dropped with clearData, and getView hides each optional section whose text is empty.
 * setPreCommentText builds the quoted comment and bolds the quoted author's name.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.component.RoundImageView;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.MyCommentBean;

import java.util.ArrayList;

public class MyCommentAdapter extends BaseAdapter {
	private Context mContext;
	private boolean is_mine;
	private ArrayList<MyCommentBean> list = new ArrayList<MyCommentBean>();

	public MyCommentAdapter(Context mContext, boolean is_mine) {
		super();
		this.mContext = mContext;
		this.is_mine = is_mine;
	}

	/**
	 * Adds a page after the existing rows and notifies the list, so paging keeps earlier rows in
	 * place.
	 */
	public void appendData(ArrayList data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying; the view picks up the change at the next notify, such as
	 * the one in appendData.
	 */
	public void clearData() {
		list.clear();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycomment_item, null);
			holder.mycomment_avatar = (RoundImageView) convertView.findViewById(R.id.mycomment_avatar);
			holder.mycomment_item_name = (TextView) convertView.findViewById(R.id.mycomment_item_name);
			holder.mycomment_item_time = (TextView) convertView.findViewById(R.id.mycomment_item_time);
			holder.mycomment_item_pre = (TextView) convertView.findViewById(R.id.mycomment_item_pre);
			holder.mycomment_item_mycomment = (TextView) convertView.findViewById(R.id.mycomment_item_mycomment);
			holder.mycomment_item_orcontant = (TextView) convertView.findViewById(R.id.mycomment_item_orcontant);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyCommentBean bean = list.get(position);
		if (bean != null) {

			holder.mycomment_item_name.setText(bean.getUsername());
			// pub_time must be a numeric string of epoch seconds. It is scaled to milliseconds for
			// Util.convertTime, and a non-numeric value makes parseLong throw.
			holder.mycomment_item_time.setText(Util.convertTime(Long.parseLong(bean.getPub_time()) * 1000));

			// Each optional section sets both visibility states, because rows are recycled and a
			// section hidden for one row must reappear for a row that has text.
			if (TextUtils.isEmpty(bean.getOri_content())) {
				holder.mycomment_item_pre.setVisibility(View.GONE);
			} else {
				holder.mycomment_item_pre.setVisibility(View.VISIBLE);
				setPreCommentText(holder.mycomment_item_pre, bean.getOri_username(), bean.getOri_content());
			}

			if (TextUtils.isEmpty(bean.getContent())) {
				holder.mycomment_item_mycomment.setVisibility(View.GONE);
			} else {
				holder.mycomment_item_mycomment.setVisibility(View.VISIBLE);
				holder.mycomment_item_mycomment.setText(bean.getContent());
			}

			if (TextUtils.isEmpty(bean.getContent_title())) {
				holder.mycomment_item_orcontant.setVisibility(View.GONE);
			} else {
				holder.mycomment_item_orcontant.setVisibility(View.VISIBLE);
				holder.mycomment_item_orcontant.setText(bean.getContent_title());
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return convertView;
	}


	class ViewHolder {
		private RoundImageView mycomment_avatar;
		private TextView mycomment_item_name;
		private TextView mycomment_item_time;
		private TextView mycomment_item_pre;
		private TextView mycomment_item_mycomment;
		private TextView mycomment_item_orcontant;
	}

	/**
	 * With no name, the content is shown as plain text; otherwise the text is "name:content" with
	 * the name and colon in bold.
	 */
	private void setPreCommentText(TextView textview, String name, String contant) {
		if (Util.isEmpty(name)) {
			textview.setText((Util.isEmpty(name) ? "" : name + ":") + contant);
		} else {
			SpannableString mSpannableString = new SpannableString(name + ":" + contant);
			// The span covers name.length() + 1 characters: name "ab" with content "hi" gives
			// "ab:hi", bold over indices 0 to 3, which is "ab:".
			mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, Util.isEmpty(name) ? 0 : name.length() + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textview.setText(mSpannableString);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}
}
