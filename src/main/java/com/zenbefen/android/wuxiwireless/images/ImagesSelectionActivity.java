/*
 * Shows the phone's image folders in a grid and opens ImageGroupBuyGridActivity with the tapped
 * folder's image list. AlbumHelper is initialised with the application context before initData
 * reads the folders from it. Leaving through the menu or the back key empties the shared Bimp
 * selection lists before going back. Each opened folder records this activity in the static
 * choicePicsList, which the image grid adapter copies into its own activity list.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.wuxiwireless.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class ImagesSelectionActivity extends BaseDetailActivity {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 图片分组，即文件夹
	private ImageBucketAdapter adapter;
	// 辅助类，用来获取手机里的图片
	private AlbumHelper helper;

	/**
	 * Static, so it outlives this activity instance; set in initData.
	 */
	public static Bitmap bimap;
	private List<ImageBucket> dataList;
	private boolean isFromGroupBuy;

	public static final String EXTRA_IMAGE_LIST = "imagelist";
	
	public static List<Activity> choicePicsList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_image_bucket);

		// 初始化辅助类，获取各种图片信息
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		actionBar.setTitle("相册");

		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		dataList = helper.getImagesBucketList(false);//获取所有图片的文件夹
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pics_icon_addpic_unfocused);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}
		if (Bimp.cameradrr != null) {
			Bimp.cameradrr.clear();
		}
		goBackFI_SR();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Bimp.tempSelectBitmap != null) {
				Bimp.tempSelectBitmap.clear();
			}
			if (Bimp.cameradrr != null) {
				Bimp.cameradrr.clear();
			}
			goBackFI_SR();
		}
		// Every key is reported as handled, including keys other than back, which therefore get no
		// default handling.
		return true;
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(ImagesSelectionActivity.this,
						ImageGroupBuyGridActivity.class);
				
				// Folders map in reverse: with 4 folders, position 0 opens index 3 and position 3
				// opens index 0.
				int size = dataList.size()-1;
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(size-position).imageList);
				startActivity(intent);
				
				// Added once per tap after startActivity, so repeated taps add this activity
				// again.
				choicePicsList.add(ImagesSelectionActivity.this);
			}

		});
	}

}
