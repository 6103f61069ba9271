/*
 * Lists road locations, where tapping a row expands it to show a picture whose URL is built from
 * the row's dwbh and the user token. At most one row is open at a time, tracked by sign, the last
 * tapped position, and mark, the visibility its image area had when tapped. The click handler only
 * records that state and the URL, then forces a rebind, and getView decides for each row whether
 * to show or hide the picture. Replacing or appending the list resets every row to collapsed.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

public class JiaoGuanRoadAdapter extends BaseAdapter {

	private Context mContext;
	private List<JiaoGuanInfoBean> list;
	/**
	 * Visibility of the tapped row's image area at click time: View.VISIBLE (0) means it was open
	 * and now collapses, any other value expands it; -1 means no row was tapped.
	 */
	private int mark = -1;
	/**
	 * Position of the last tapped row, or -1 when none.
	 */
	private int sign = -1;
	private int pic_width = -1;
	public LinearLayout.LayoutParams img_par;
	String url;
	public JiaoGuanRoadAdapter(Context mContext) {
		this.mContext = mContext;
		this.list = new ArrayList<JiaoGuanInfoBean>();
		// Picture width is the screen width minus 40 dp.
		pic_width = Variable.WIDTH - Util.dip2px(mContext, 40);
	}
	public void appendList(List<JiaoGuanInfoBean> list) {
		// Replaces the backing list with the given one; addList is the variant that appends.
		this.list = list;
		mark = -1;
		sign = -1;
		notifyDataSetChanged();
	}
	public void addList(List<JiaoGuanInfoBean> list) {
		this.list.addAll(list);
		mark = -1;
		sign = -1;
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

	@SuppressLint({ "NewApi", "ViewHolder", "InflateParams" }) @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaoguan_road_list_item, null);

			holder.roadTitle = (TextView) convertView.findViewById(R.id.road_title);
			holder.roadArrow = (ImageView) convertView.findViewById(R.id.road_arrow);
			holder.road_img_layout = (LinearLayout) convertView.findViewById(R.id.road_img_layout);
			holder.road_img = (ImageView) convertView.findViewById(R.id.road_img);
			holder.jiaoguan_road_item_layout = (RelativeLayout) convertView.findViewById(R.id.jiaoguan_road_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams img_par = (LinearLayout.LayoutParams) holder.road_img.getLayoutParams();
		// Height follows the width, e.g. pic_width 680 gives 680 * 0.748 = 508 px.
		img_par.height = (int) (pic_width * 0.748); // 0.748为图片的定死的宽高比例
		holder.road_img.setLayoutParams(img_par);
		// Only the tapped row can be open, and tapping it again closes it because mark then reads
		// VISIBLE.
		if(position == sign){
			if(mark == 0){
				holder.road_img_layout.setVisibility(View.GONE);
				holder.roadArrow.setBackgroundResource(R.drawable.enterdown);
			}else {
				holder.road_img_layout.setVisibility(View.VISIBLE);
				holder.roadArrow.setBackgroundResource(R.drawable.enterup);

				// url is one shared field set by the last click, so only row sign uses it.
				ImageLoaderUtil.loadingImg(mContext, url, holder.road_img, ImageLoaderUtil.def_330x210);
			}
		}else {
			holder.roadArrow.setBackgroundResource(R.drawable.enterdown);
			holder.road_img_layout.setVisibility(View.GONE);
		}
		
		holder.roadTitle.setText(list.get(position).getLocation());
		final ViewHolder itemHolder = holder;
		holder.jiaoguan_road_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is read before the rebind, so the toggle is based on the row's state
				// as the user saw it.
				mark = itemHolder.road_img_layout.getVisibility();
				sign = position;
				url = Util.getUrl("trafficManage_road_pic.php", null)+"&access_token="+Variable.SETTING_USER_TOKEN+"&dwbh="+list.get(position).getDwbh();
				notifyDataSetChanged();

			}
		});

		return convertView;
	}
	class ViewHolder {
		TextView roadTitle;
		ImageView roadArrow;
		LinearLayout road_img_layout;
		ImageView road_img;
		RelativeLayout jiaoguan_road_item_layout;
	}

}
