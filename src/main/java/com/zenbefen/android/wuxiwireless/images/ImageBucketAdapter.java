/*
 * Lists album folders, each row showing the name, the count and the folder's first image as cover,
 * decoded through a BitmapCache that lives as long as the adapter. Rows are recycled, so each
 * cover carries its source path as tag to stop a late load landing in a reused row.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

/** 相册文件夹列表，倒序显示（与ImagesSelectionActivity的点击一致） */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity act;
	private final List<ImageBucket> dataList;
	private final BitmapCache cache = new BitmapCache();

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Reversed: position 0 is the last folder, so with 3 folders positions 0, 1, 2 map to
		// indexes 2, 1, 0.
		return dataList.get(dataList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.images_item_image_bucket, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		ImageBucket bucket = (ImageBucket) getItem(position);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		if (bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			image.setTag(item.imagePath);
			cache.displayBmp(image, item.thumbnailPath, item.imagePath, new BitmapCache.ImageCallback() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
					// params[0] is the source path, so the bitmap lands only if the row still
					// shows the folder that asked for it.
					if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			// Clears a cover left over from a recycled row.
			image.setImageBitmap(null);
		}
		return convertView;
	}
}
