/*
 * Displays a cached ad image, whose location is stored under the AD_IMG preference, with a button
 * that saves the loaded bitmap to a folder on the device. onCreate wires the views and then starts
 * an asynchronous load. The download button becomes visible only once that load delivers a
 * non-null bitmap, and the save step writes that same bitmap.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.FileHelper;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil.LoadingImageListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.File;
import java.io.IOException;

/**
 * 图片广告页面
 * 
 */  
public class AdActivity extends BaseDetailActivity implements OnClickListener{
    private Bitmap adBitMap;
	private ImageView mAdImg;
	private ImageView mAdDownloadBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_layout,false);
		initViews();
		displayAd();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.hideDivider();
		// A white back icon is used and the bar's background is cleared, so the bar has no
		// background of its own over the image.
		actionBar.setActionView(R.drawable.navbar_icon_back_white_3x);
		actionBar.setBackgroundResource(0);
	}
	
	/**
	 * 显示图片
	 */
	@SuppressWarnings("deprecation")
	private void displayAd(){
		// An empty default is passed to the loader when no ad path is stored. A failed load leaves
		// both the image and the button unchanged.
		String cache_image=mSharedPreferenceService.get("AD_IMG", "");
		ImageLoaderUtil.loadingImg(mContext, cache_image, new LoadingImageListener() {

			@Override
			public void onLoadFailed() {
			}

			@Override
			public <T> void onResourceReady(T resource) {
				adBitMap = (Bitmap) resource;
				if(adBitMap != null){
					mAdImg.setImageBitmap(adBitMap);
					Util.setVisibility(mAdDownloadBtn, View.VISIBLE);
				}
			}
		});
		
		
	}
	
	private void initViews(){
		mAdImg = (ImageView) findViewById(R.id.ad_img);
		mAdDownloadBtn = (ImageView) findViewById(R.id.ad_download);
		
		mAdImg.setOnClickListener(this);
		mAdDownloadBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_download:
			// A millisecond timestamp gives each save its own name, such as 1234567890123.png,
			// unless two saves happen in the same millisecond.
			String file_name = System.currentTimeMillis() + ".png";
			try {
				File tempFile = new File(Variable.FILE_PATH);
				// The target folder is created on the first save if it does not exist yet.
				if (!tempFile.exists())
					tempFile.mkdirs();
				
				FileHelper.savBitmap(adBitMap, Variable.FILE_PATH
						+ file_name);
				showToast("图片已保存到" + Variable.FILE_PATH + file_name);
				Util.updateGallery(mContext, Variable.FILE_PATH
						+ file_name);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Taps on the ad image itself land here and do nothing.
		default:
			break;
		}
	}

	@Override
	public void goBack() {
		finish();
		// The previous screen fades in while this one slides out to the right.
		overridePendingTransition(R.anim.anim_fade_in,R.anim.slide_out_right);
	}
}
