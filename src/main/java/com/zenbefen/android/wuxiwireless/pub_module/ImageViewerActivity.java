/*
 * Shows one image full screen from the "url" extra, with a progress bar while an AsyncImageLoader
 * fetches it into the ImageView. The loader's progress callback sends percentages to a main-thread
 * Handler. The Handler updates the ProgressView and, at 100 or more, hides it, pops the image in
 * with a scale animation and sets isLoadSuccess. On load failure a toast is posted and the
 * activity finishes. Finishing before a successful load deletes the file named by the MD5 of the
 * URL in the storage path.
 */
package com.zenbefen.android.wuxiwireless.pub_module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.ProgressView;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.AsyncImageLoader;

import java.io.File;

@SuppressLint("InflateParams")
public class ImageViewerActivity extends Activity {
		private ImageView mImage;
		private GifView mGifView;
		private Animation animation; 
		private View image_viewer_layout;
		private String imgUrl="";
		/**
		 * Set only by the handler once progress reaches 100; finish reads it to decide whether to
		 * delete the file.
		 */
		private boolean isLoadSuccess;
		private ProgressView mProgressView;
		@SuppressLint("HandlerLeak")
		private Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				int percent=msg.arg1;
				mProgressView.setProgress(percent);
				if(percent>=100){
					mProgressView.setVisibility(View.GONE);
					mImage.startAnimation(animation);
					mImage.setVisibility(View.VISIBLE);
					isLoadSuccess=true;
				}
			};
		};
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			imgUrl= getIntent().getStringExtra("url");
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			image_viewer_layout =  LayoutInflater.from(this).inflate(R.layout.image_viewer_layout, null);
			setContentView(image_viewer_layout);
			
			mProgressView=(ProgressView) findViewById(R.id.progressView);
			mImage=(ImageView) findViewById(R.id.photo_pager_img);
			mGifView=(GifView) findViewById(R.id.image_viewer_gif);
			// Scales from nothing to full size about the view's centre; fillAfter keeps the
			// full-size state after the 200 ms run.
			animation=new ScaleAnimation(0f, 1.0f, 0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			animation.setDuration(200);
			animation.setFillAfter(true);
			AsyncImageLoader mAsyncImageLoader=new AsyncImageLoader(this);
			mAsyncImageLoader.setmPercentCallBack(new AsyncImageLoader.loadPercentCallBack() {
				
				@Override
				public void setPercent(int percent) {
						Message msg=new Message();
						msg.arg1=percent;
						handler.sendMessage(msg);
					
				}

				@Override
				public void onFailure() {
					// The toast is posted to the handler so it shows on the main thread; finish is
					// called right after without waiting for it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							CustomToast.showToast(ImageViewerActivity.this, "图片加载失败", 2000, 101);
						}
					});
					finish();
				}
			});
			mAsyncImageLoader.loadImageView(imgUrl, mImage);
			
			image_viewer_layout.setOnClickListener(listener);
			mImage.setOnClickListener(listener);
			mGifView.setOnClickListener(listener);
		}

		/**
		 * Only a click on the image itself matches a case and closes the viewer; clicks on the
		 * other two views registered here fall through the switch.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.photo_pager_img:
					finish();
					break;
				}
			}
		};
		
		@Override
		public void finish() {
			// Any exit before progress reached 100, whether from a failure or from leaving early,
			// removes the file named after the URL.
			if(!isLoadSuccess){
				deleteFailureFile();
			}
			super.finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}
		
		private void deleteFailureFile(){
			try {
				// Any exception while building the path or deleting is caught and ignored, so
				// closing carries on.
				File file=new File(StorageUtils.getPath(MainApplication.getInstance()),Util.md5(imgUrl));
				if(file.exists()){
					file.delete();
				}
			} catch (Exception e) {
			}
			
		}

	}
