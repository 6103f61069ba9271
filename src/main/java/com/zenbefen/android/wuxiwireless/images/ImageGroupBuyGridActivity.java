package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.os.Bundle;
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
		List<ImageItem> dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				ImagesSelectionActivity.EXTRA_IMAGE_LIST);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageGroupBuyGridAdapter(this, dataList, getIntent().getIntExtra("max_count", -1)));
	}
}
