/*
 * Adapter for a grid of picked photo paths held in the shared list Bimp.drr, plus one trailing
 * "add picture" cell. Deleting a photo removes it from Bimp.drr and refreshes the grid.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.images.Bimp;

import java.io.File;

/**
 * 团购发布评论选择图片的gridview
 */

public class GridPicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;

	public GridPicAdapter(Context mContext) {
		super();
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;

	}

	@Override
	public int getCount() {
		// There is one extra cell beyond the photos. With 2 paths there are 3 cells: positions 0
		// and 1 show photos and position 2 shows the add button. With none there is a single cell.
		return Bimp.drr.size() + 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView img, imgDel;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are reused through the ViewHolder kept as the view's tag, so each branch below sets
		// the delete icon's visibility itself.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupbuy_publish_comment_grid, null);
			holder.img = (ImageView) convertView.findViewById(R.id.publish_comment_pic);
			holder.imgDel = (ImageView)convertView.findViewById(R.id.publish_comment_pic_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no photos, the single cell shows the camera background and no delete icon.
		if(Bimp.drr.size()==0){
			//默认图片
			holder.img.setImageResource(R.drawable.groupbuy_camera_shot_bg_2x);
			holder.imgDel.setVisibility(View.GONE);
		}else if (position ==Bimp.drr.size()) {
			holder.img.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadingImg(mContext, R.drawable.groupbuy_select_addpic_2x, holder.img);
			holder.imgDel.setVisibility(View.GONE);
		 
		}else{
			holder.img.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadingImg(mContext, new File(Bimp.drr.get(position)),holder.img, ImageLoaderUtil.def_50);
			holder.imgDel.setVisibility(View.VISIBLE);
			holder.imgDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the cell's index in Bimp.drr, so removing it and calling
					// notifyDataSetChanged shifts later photos down by one cell.
					Bimp.drr.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}
}
