/*
 * Loads every image in the external media store into two parallel lists at creation, shows their
 * thumbnails in a grid, and toggles a path in the chosen list on each tap. The action-bar text
 * shows chosen/max; tapping it with at least one photo chosen returns the paths in the order they
 * were tapped.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

/**
 * Picks up to "max_select_count" photos from the device's media store; the "完成" menu returns
 * their file paths with RESULT_OK as the "select_result" string list.
 */
public class MultiImageSelectorActivity extends BaseDetailActivity {

	private static final int MENU_COMMIT = 105;

	private GridView mGridView;
	private TextView mCommitText;
	private int mMaxCount;
	/** 手机里的图片：路径与媒体库 id，最新的在前 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	private ArrayList<Long> mIds = new ArrayList<Long>();
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The limit defaults to 9 when the caller gives none.
		mMaxCount = getIntent().getIntExtra("max_select_count", 9);
		setContentView(R.layout.fragment_multi_image);
		mGridView = (GridView) findViewById(R.id.grid);
		loadImages();
		adapter = new ImageAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// Selection is by path. A tap on a chosen photo always removes it; a new pick
				// beyond the limit only shows a toast.
				if (mSelectPath.contains(path)) {
					mSelectPath.remove(path);
				} else if (mSelectPath.size() >= mMaxCount) {
					showToast("最多选择" + mMaxCount + "张图片");
					return;
				} else {
					mSelectPath.add(path);
				}
				updateCommitText();
				adapter.notifyDataSetChanged();
			}
		});
		// This relies on mCommitText, which initActionBar creates, already existing at this point.
		updateCommitText();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("图片");
		mCommitText = new TextView(this);
		mCommitText.setTextSize(17);
		mCommitText.setGravity(Gravity.CENTER_VERTICAL);
		mCommitText.setPadding(0, 0, Util.toDip(14), 0);
		mCommitText.setTextColor(Color.parseColor(getString(R.color.navbar_header_text_color)));
		actionBar.addMenu(MENU_COMMIT, mCommitText, true);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// With nothing chosen, the menu does nothing and the activity stays open.
		if (mid == MENU_COMMIT && mSelectPath.size() > 0) {
			Intent data = new Intent();
			data.putStringArrayListExtra("select_result", mSelectPath);
			setResult(RESULT_OK, data);
			goBack();
		}
	}

	private void updateCommitText() {
		mCommitText.setText("完成(" + mSelectPath.size() + "/" + mMaxCount + ")");
	}

	private void loadImages() {
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// This runs synchronously in onCreate; a null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Ids and paths are added together, so index i in each list refers to the same
				// image.
				mIds.add(cursor.getLong(0));
				mPaths.add(cursor.getString(1));
			}
			cursor.close();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_image, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.mask = convertView.findViewById(R.id.mask);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail is fetched by media-store id on every getView call.
			holder.image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), mIds.get(position),
					MediaStore.Images.Thumbnails.MINI_KIND, null));
			// The mask marks a chosen photo.
			holder.mask.setVisibility(mSelectPath.contains(mPaths.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	/**
	 * Keeps the two child views in the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		View mask;
	}
}
