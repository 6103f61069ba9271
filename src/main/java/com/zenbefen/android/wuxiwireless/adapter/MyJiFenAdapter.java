/*
 * Shows a points history grouped by date: each row has a date label and a container holding one
 * card per entry for that date. getView empties the container and calls bindView for every entry
 * with a non-empty remark. bindView inflates a card, colors the amount by its sign and appends the
 * card to the row.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.MyJiFenBean;
import com.zenbefen.android.wuxiwireless.bean.MyJiFenItemBean;

import java.util.ArrayList;

public class MyJiFenAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyJiFenBean> mMyJiFenBean;

	public MyJiFenAdapter(Context context, ArrayList<MyJiFenBean> mMyJiFenBean) {
		this.mContext = context;
		this.mMyJiFenBean = mMyJiFenBean;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mMyJiFenBean != null ? mMyJiFenBean.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMyJiFenBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myjifen_checkout_listitem, null);
			mViewHolder.mJiFenLayout = (LinearLayout) convertView.findViewById(R.id.myjifen_list_content);
			mViewHolder.mJiFenDate = (TextView) convertView.findViewById(R.id.jifen_date);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		MyJiFenBean jBean = mMyJiFenBean.get(position);

		if (jBean != null) {
			mViewHolder.mJiFenDate.setText(jBean.getDateline() + "");
			// Cards are added on every bind, so the container is emptied first; otherwise a
			// recycled row would keep the previous date's cards.
			mViewHolder.mJiFenLayout.removeAllViews();
			if(jBean.getLists()==null){
				return convertView;
			}
			for (MyJiFenItemBean itembean : jBean.getLists()) {
				// Entries without a remark get no card.
				if (!TextUtils.isEmpty(itembean.getRemark())) {
					bindView(mViewHolder, itembean);
				} else {
					continue;
				}
			}
		}

		return convertView;
	}

	private void bindView(ViewHolder mViewHolder, MyJiFenItemBean jBean) {

		View view;
		CardHolder vh = new CardHolder();
		view = LayoutInflater.from(mContext).inflate(R.layout.myjifeng_list_carditem, null);
		vh.mJiFenDetail = (TextView) view.findViewById(R.id.jifen_detail_tv);
		vh.mJiFenNo = (TextView) view.findViewById(R.id.jifen_num_tv);
		vh.mJiFenDetail.setText(jBean.getRemark());
		// 积分
		String credit1 = jBean.getCredit1();
		if (!Util.isEmpty(credit1)) {
			// Removes the fixed unit text from the amount. An amount containing "-" gets the first
			// color and every other amount the second, so "-5" followed by the unit is shown as
			// "-5" in the first color.
			credit1 = credit1.replace("积分", "");
			if (credit1.contains("-")) {
				vh.mJiFenNo.setTextColor(Color.parseColor("#dd5858"));
				
			} else {
				vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));
			}
			vh.mJiFenNo.setText(credit1);
		} else {
			// A missing amount is shown as "+0", in the same color as amounts without a minus
			// sign.
			vh.mJiFenNo.setText("+0");
			vh.mJiFenNo.setTextColor(Color.parseColor("#3bc697"));

		}

		mViewHolder.mJiFenLayout.addView(view);
	}

	static class ViewHolder {
		TextView mJiFenDate;
		LinearLayout mJiFenLayout;
	}

	static class CardHolder {
		TextView mJiFenDetail;
		TextView mJiFenNo;
	}
}
