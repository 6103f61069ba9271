/*
 * Shows one folder's images in a grid whose done button label tracks the count the adapter
 * reports. Done commits the pending camera shots and album picks into Bimp.drr, empties both
 * pending lists and finishes every screen in ImagesSelectionActivity.choicePicsList along with
 * itself.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

/** 一个文件夹里的图片：第一格拍照，其余可选 */
public class ImageGroupBuyGridActivity extends BaseDetailActivity {

	/** 打开着的选图界面，拍照完成或取消时一起关闭 */
	public static List<Activity> allPicsList = new ArrayList<Activity>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pics_groupbuy_images_grid);
		actionBar.setTitle("相册");
		// The list arrives serialized in the intent; "max_count" is -1 when absent and is passed
		// to the adapter unchanged.
		List<ImageItem> dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				ImagesSelectionActivity.EXTRA_IMAGE_LIST);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		ImageGroupBuyGridAdapter adapter = new ImageGroupBuyGridAdapter(this, dataList, getIntent().getIntExtra("max_count", -1));
		gridView.setAdapter(adapter);
		final Button done = (Button) findViewById(R.id.pics_groupbuy_done);
		adapter.setTextCallback(new ImageGroupBuyGridAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				done.setText("完成(" + count + ")");
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确认所选：拍的照片和相册里选的图片移入Bimp.drr，关闭选图界面
				Bimp.drr.addAll(Bimp.cameradrr);
				// Camera shots are appended first, then album picks in selection order; entries
				// already in drr are not checked for repeats.
				for (ImageItem item : Bimp.tempSelectBitmap) {
					Bimp.drr.add(item.imagePath);
				}
				Bimp.cameradrr.clear();
				Bimp.tempSelectBitmap.clear();
				for (Activity activity : ImagesSelectionActivity.choicePicsList) {
					activity.finish();
				}
				// Emptied after finishing, so the static list keeps no finished activities.
				ImagesSelectionActivity.choicePicsList.clear();
				finish();
			}
		});
	}
}
