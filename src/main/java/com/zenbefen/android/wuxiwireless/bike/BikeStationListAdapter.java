/*
 * Adapts a list of station beans to rows showing a name, bikes available, free parking places, an
 * address, an optional distance and an icon loaded through ImageLoaderUtil; tapping a row opens
 * BikeStationDetailActivity for that station. Rows are recycled through a ViewHolder kept in each
 * view's tag. One layout-params object, sized in the constructor, is shared by every icon.
 * addItems and getDatas both work on the list passed to the constructor.
 */
package com.zenbefen.android.wuxiwireless.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public class BikeStationListAdapter extends BikeListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BikeBean> list;
	/**
	 * Built once and applied to every row's icon.
	 */
	private RelativeLayout.LayoutParams params;
	
	public BikeStationListAdapter(Context context, ArrayList<BikeBean> beans) {
		mContext = context;
		list = beans;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Gives a 65 by 65 density-scaled icon with 3-unit top and bottom margins: with DESITY 2.0
		// that is 130 by 130 pixels with 6-pixel margins, and the int casts drop any fraction.
		params = new RelativeLayout.LayoutParams((int)(65*Variable.DESITY),(int)(65*Variable.DESITY));
		params.topMargin = (int)(3*Variable.DESITY);
		params.bottomMargin = (int)(3*Variable.DESITY);
	}
	
	@Override
	public void addItems(ArrayList<BikeBean> items) {
		// items must not be null, because ArrayList.addAll throws on null; the list the
		// constructor received grows in place.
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
		// A row is inflated and given a holder only when there is no recycled view; bindView reads
		// that holder back from the tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			view = mInflater.inflate(R.layout.bike_station_list_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.currentnum = (TextView) view.findViewById(R.id.currentnum);
			holder.park_num = (TextView) view.findViewById(R.id.park_num);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.station_icon = (ImageView) view.findViewById(R.id.station_icon);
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
		holder.currentnum.setText("可借车数：" + bean.getCurrentNum());
		holder.park_num.setText("可停车位：" + bean.getParkNum());
		// The distance is hidden for an empty value or the literal text null, so a missing
		// distance never shows as that word. Otherwise it is set and made visible again, which a
		// recycled row that was hidden earlier needs.
		if(TextUtils.isEmpty(bean.getDistance()) || ("null").equals(bean.getDistance())){
			view.findViewById(R.id.distance_layout).setVisibility(View.GONE);
		}else {
			holder.distance.setText(bean.getDistance());
			view.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
		}
		holder.address.setText(bean.getAddress());
		// Set on every bind, so each icon, recycled or new, gets the shared size.
		holder.station_icon.setLayoutParams(params);
		ImageLoaderUtil.loadingImg(mContext, bean.getStation_icon(), holder.station_icon, 100, 100);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int version = Build.VERSION.SDK_INT ;
				Intent it = new Intent(mContext, BikeStationDetailActivity.class);
				// Passes the bean's id, distance and name under these keys to the detail screen.
				it.putExtra("station_id", bean.getDataId());
				it.putExtra("distance", bean.getDistance());
				it.putExtra("station_name", bean.getName());
				mContext.startActivity(it);
			}
		});
	}
	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<BikeBean> getDatas(){
		return list;
	}
	class ViewHolder {
		TextView name;
		TextView currentnum;
		TextView park_num;
		TextView address;
		TextView distance;
		ImageView station_icon;
	}
}
