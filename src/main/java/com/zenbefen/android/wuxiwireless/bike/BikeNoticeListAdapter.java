/*
 * Lists bike notices by reusing the bike_region_list_item row layout. Each row shows the title in
 * name, the region and station names in station and near_u, and a formatted create time in
 * distance, with the location icon and station count hidden. Rows are recycled through a
 * ViewHolder kept in the view tag. Tapping a row opens BikeNoticeDetailActivity with that notice's
 * data id as notice_id, and addItems appends to the list the adapter was built with before
 * refreshing.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public class BikeNoticeListAdapter extends BikeListAdapter {
	private ArrayList<BikeBean> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public BikeNoticeListAdapter(Context mContext, ArrayList<BikeBean> list) {
		this.mContext = mContext;
		// The caller's list is kept rather than copied, so addItems also grows the caller's list.
		this.list = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void addItems(ArrayList<BikeBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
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
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			// A row is inflated only when no recycled view is offered. A recycled view already
			// carries its holder in its tag, which bindView reads.
			convertView = mInflater.inflate(R.layout.bike_region_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.station_num = (TextView) convertView
					.findViewById(R.id.station_num);
			viewHolder.station = (TextView) convertView
					.findViewById(R.id.station);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			viewHolder.near_u = (TextView) convertView
					.findViewById(R.id.near_u);
			viewHolder.icon_loc = (ImageView) convertView.findViewById(R.id.icon_loc);
			convertView.setTag(viewHolder);
		}
		bindView(convertView, position);
		return convertView;
	}

	private void bindView(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final BikeBean bean = (BikeBean) getItem(position);
		holder.name.setText(bean.getTitle());
		String sName = bean.getStationName();
		// An empty or literal "null" name is shown as blank text. The view stays visible, unlike
		// on the detail screen, which hides it.
		if (TextUtils.isEmpty(sName) || sName.equals("null")) {
			sName = "";
		}
		String rName = bean.getRegionName();
		if (TextUtils.isEmpty(rName) || rName.equals("null")) {
			rName = "";
		}
		holder.station.setText(rName);
		holder.near_u.setText(sName);
		holder.icon_loc.setVisibility(View.GONE);
		holder.station_num.setVisibility(View.GONE);
		try {
			// create_time is read as seconds and multiplied by 1000, so 1500000000 becomes
			// 1500000000000 ms. A missing or non-numeric value throws NumberFormatException and
			// hides the time view.
			holder.distance.setText(Util.convertTime(Long.parseLong(bean.getCreate_time()) * 1000));
		} catch (NumberFormatException e) {
			holder.distance.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled row opens the notice now at its
		// position rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BikeNoticeDetailActivity.class);
				intent.putExtra("notice_id", bean.getDataId());
				mContext.startActivity(intent);
			}
		});
	}

	class ViewHolder {
		TextView name;
		TextView station;
		TextView station_num;
		TextView distance;
		TextView near_u;
		ImageView icon_loc;
	}
}
