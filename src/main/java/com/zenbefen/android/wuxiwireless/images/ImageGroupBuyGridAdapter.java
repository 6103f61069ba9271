/*
 * Backs a photo-picker grid in which cell 0 is a camera entry and every later cell shows one image
 * from the supplied list in reverse order. Selection state lives in the shared static list
 * Bimp.tempSelectBitmap. Each bind recomputes an item's isSelected flag and check mark from that
 * list, and each tap adds the item to it or removes it. After binding or tapping an image cell,
 * the registered TextCallback receives the combined size of tempSelectBitmap and Bimp.cameradrr.
 * Thumbnails load through a BitmapCache whose callback applies a bitmap only when it still matches
 * the view's tag.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

public class ImageGroupBuyGridAdapter extends BaseAdapter {

	private TextCallback textcallback = null;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Upper bound on picked pictures; -1 turns the limit check in the click handler off.
	 */
	private int max_count;
	private Activity act;
	/**
	 * 图片资源的路径的List
	 */
	private List<ImageItem> dataList;
	/**
	 * 在获取图片资源的时候用到
	 */
	private BitmapCache cache;

	public ImageGroupBuyGridAdapter(Activity act, List<ImageItem> list, int max_count) {
		this.max_count = max_count;
		this.act = act;
		dataList = list;
		cache = new BitmapCache();
	}

	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			// One extra cell for the camera entry at position 0; a null list yields zero cells, so
			// not even the camera cell is shown.
			count = dataList.size()+1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act,R.layout.images_groupbuy_item_grid,null);
			holder.iv = (ImageView)convertView.findViewById(R.id.image);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
			// Cells are square at 24% of Variable.WIDTH, e.g. a width of 1080 gives 259.2,
			// truncated to 259 by 259.
			layoutParams.height = (int) (Variable.WIDTH * 0.24);
			layoutParams.width = (int) (Variable.WIDTH * 0.24);
			holder.iv.setLayoutParams(layoutParams);
			holder.selected = (ImageView)convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (position == 0) {// 第一个位置
			holder.iv.setImageResource(R.drawable.pics_camera_shot_bg_2x);
			holder.selected.setVisibility(View.GONE);
			holder.iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act,CustomCameraActivity.class);
					// Before opening the camera, the current activity and any activities in
					// ImagesSelectionActivity.choicePicsList are added to
					// ImageGroupBuyGridActivity.allPicsList.
					ImageGroupBuyGridActivity.allPicsList.add(act);
					if(ImagesSelectionActivity.choicePicsList!=null){
						ImageGroupBuyGridActivity.allPicsList.addAll(ImagesSelectionActivity.choicePicsList);
					}
					intent.putExtra("max_count",max_count);
					act.startActivity(intent);
				}
			});
		} else {// 其他位置的图片，可以点击查看
			
			// Positions map to the list in reverse: with 5 items, position 1 shows index 4 and
			// position 5 shows index 0.
			final ImageItem item = dataList.get(dataList.size()-position);
			// The image path in the tag lets the load callback drop bitmaps that arrive after this
			// view was recycled for another item.
			holder.iv.setTag(item.imagePath);
			holder.selected.setVisibility(View.VISIBLE);
			final Holder itemHolder = holder;
			cache.displayBmp(itemHolder.iv, item.thumbnailPath,
					item.imagePath, callback);

			// isSelected is rebuilt from the shared selection on every bind by matching imageId;
			// the loop stops at the first match, and without one the item ends unselected.
			if (Bimp.tempSelectBitmap.size() != 0) {
				for(int i = 0; i < Bimp.tempSelectBitmap.size(); i++){
					if(item.imageId.equals(Bimp.tempSelectBitmap.get(i).imageId)){
						item.isSelected = true;
						itemHolder.selected.setImageResource(R.drawable.pics_checked_2x);
						break;
					}else{
						item.isSelected = false;
						itemHolder.selected.setImageResource(R.drawable.pics_uncheck_2x);
					}
				}
				if (textcallback != null) {
					textcallback.onListen(Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size());
				}
			} else {
				item.isSelected = false;
				itemHolder.selected.setImageResource(R.drawable.pics_uncheck_2x);
				if (textcallback != null) {
					textcallback.onListen(Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size());
				}
			}
			
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 已达上限时只拦截新的选择，取消选择仍然允许
					if (!item.isSelected && max_count != -1 &&(Bimp.drr.size() >= max_count || Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size() >= max_count)) {
						CustomToast.showToast(act,
								"选择的图片不能超过"+max_count+"张", 100);
					}else{
						item.isSelected = !item.isSelected;
						if (item.isSelected) {
							item.isSelected = true;
							itemHolder.selected.setImageResource(R.drawable.pics_checked_2x);
							Bimp.tempSelectBitmap.add(item);
							if (textcallback != null) {
								textcallback.onListen(Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size());
							}
						} else if(!item.isSelected){
							item.isSelected = false;
							itemHolder.selected.setImageResource(R.drawable.pics_uncheck_2x);
							// Deselection matches entries by imagePath, while the bind step above
							// matches by imageId.
							for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
								if (item.imagePath.equals(Bimp.tempSelectBitmap
										.get(i).imagePath)) {
									Bimp.tempSelectBitmap.remove(i);
								}
							}
							if (textcallback != null) {
								textcallback.onListen(Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size());
							}
						}
					}
					
					
				}
			});
		}
		return convertView;
	}

	/**
	 * Runs when BitmapCache delivers a bitmap; the first extra parameter must equal the view's
	 * tag, otherwise the bitmap is only logged and not shown.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	/**
	 * View references kept in each cell's tag so recycled cells skip findViewById.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;

	}

}
