/*
 * Adapts a list of region beans to rows showing a name, station text, a station count and a
 * distance; tapping a row opens BikeRegionDetailActivity for that region. Rows are recycled
 * through a ViewHolder kept in each view's tag, and addItems appends to the list the adapter was
 * built with.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public class BikeRegionListAdapter extends BikeListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BikeBean> list;
	
	/**
	 * Keeps the given list itself, so addItems and any outside change to that list alter the rows
	 * shown.
	 */
	public BikeRegionListAdapter(Context context, ArrayList<BikeBean> beans) {
		mContext = context;
		list = beans;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void addItems(ArrayList<BikeBean> items) {
		// items must not be null, because ArrayList.addAll throws on null; notifyDataSetChanged
		// redraws the list with the new rows.
		list.addAll(items);
		this.notifyDataSetChanged();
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
		View view = null;
		// A row is inflated and given a holder only when there is no recycled view; bindView
		// relies on every row carrying that holder as its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			view = mInflater.inflate(R.layout.bike_region_list_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.station_num = (TextView) view.findViewById(R.id.station_num);
			holder.station = (TextView) view.findViewById(R.id.station);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		bindView(view, position);
		return view;
	}

	private void bindView(View view, int position) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final BikeBean bean = (BikeBean) getItem(position);
		holder.name.setText(bean.getName());
		holder.station.setText(bean.getStation());
		// Wraps the count in a fixed phrase; for example, a count of 8 gives 共8个站点.
		holder.station_num.setText("共"+bean.getStationNum()+"个站点");
		holder.distance.setText(bean.getDistance());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These extra keys match what BikeRegionDetailActivity.onCreate reads for its
				// region id and its title.
				Intent it = new Intent(mContext, BikeRegionDetailActivity.class);
				it.putExtra("region_id", bean.getDataId());
				it.putExtra("region_name", bean.getName());
				mContext.startActivity(it);
			}
		});
	}
	
	class ViewHolder {
		TextView name;
		TextView station_num;
		TextView station;
		TextView distance;
	}
}
