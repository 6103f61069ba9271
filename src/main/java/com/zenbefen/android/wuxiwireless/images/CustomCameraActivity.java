/*
 * Camera screen that gathers photos taken here, together with images picked earlier, into a
 * thumbnail strip, and hands them back through the shared static lists in Bimp. On create, picList
 * is filled from the Bimp.tempSelectBitmap paths and then from Bimp.cameradrr, and addCameraPic
 * redraws the strip. Each shot saved by onPictureTaken goes into both cameradrr and picList.
 * Deleting a thumbnail removes its path from picList and from the matching Bimp list, then redraws
 * the strip. Finish moves the staged paths into Bimp.drr and clears them; cancel clears them
 * without copying.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CustomCameraActivity extends CustomCameraBaseActivity {

	@InjectByName
	private LinearLayout camera_pics_layout;
	@InjectByName
	private TextView camera_preview_cancle;
	@InjectByName
	private LinearLayout camera_preview_finish_layout;
	@InjectByName
	private ImageView camera_preview_change;
	@InjectByName
	private ImageView camera_preview_flash;
	@InjectByName
	private ImageView camera_preview_shot;
	@InjectByName
	private ImageView camera_go_albumIv;
	@InjectByName
	private TextView camera_preview_pics_num;
	@InjectByName
	HorizontalScrollView camera_pics_Horlayout;
	/**
	 * Paths shown in the strip, in display order; thumbnail listeners hold fixed indexes into it,
	 * so every change is followed by a full redraw.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Upper limit on pictures, read from the max_count extra; -1 when the extra is absent, which
	 * the shot button treats as no limit.
	 */
	private int max_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_camera_layout);
		mCameraPreview = (SquareCameraPreview) findViewById(R.id.camera_preview_view);
		initCameraView();
		// Fills the @InjectByName view fields, which are first used after this call by
		// addCameraPic, the count label and setListens.
		Injection.init(this);
		max_count = getIntent().getIntExtra("max_count", -1);
		// Previously picked images come first, then earlier camera shots, so thumbnail positions
		// follow that order.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			picList.add(Bimp.tempSelectBitmap.get(i).imagePath);
		}
		for (int j = 0; j < Bimp.cameradrr.size(); j++) {
			picList.add(Bimp.cameradrr.get(j));
		}
		addCameraPic();
		if (picList.size() != 0) {
			camera_preview_pics_num.setVisibility(View.VISIBLE);
			camera_preview_pics_num.setText(picList.size() + "");
		} else {
			camera_preview_pics_num.setVisibility(View.GONE);
		}

		setListens();

	}

	private void setListens() {
		camera_preview_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickCameraChange();
				hideFlashView(camera_preview_flash);
			}
		});
		camera_preview_flash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickCameraFlash();
				hideFlashView(camera_preview_flash);
			}
		});
		camera_preview_shot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A shot is allowed when no limit was given, or when both Bimp.drr and picList are
				// below max_count; e.g. with max_count 3 and three paths in picList, a toast shows
				// the limit instead.
				if (max_count == -1
						|| (Bimp.drr.size() < max_count && picList.size() < max_count)) {
					mClickTakePicture();
				} else {
					CustomToast.showToast(mContext, "选择的图片不能超过" + max_count
							+ "张", 100);
				}
			}
		});
		// Cancel stops the preview and, when ImagesSelectionActivity.choicePicsList is set,
		// finishes each activity in ImageGroupBuyGridActivity.allPicsList; it then discards this
		// session's picks without copying them to Bimp.drr.
		camera_preview_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					stopCameraPreview();
					hasStartPreview = false;
				}
				if (ImagesSelectionActivity.choicePicsList != null) {
					for (int i = 0; i < ImageGroupBuyGridActivity.allPicsList
							.size(); i++) {
						ImageGroupBuyGridActivity.allPicsList.get(i).finish();
					}
				}
				Bimp.tempSelectBitmap.clear();
				Bimp.cameradrr.clear();
				finish();
			}
		});
		camera_preview_finish_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finish does nothing while picList is empty; otherwise camera shots are appended
				// to Bimp.drr before the previously picked paths, and then both staging lists are
				// cleared.
				if (picList.size() != 0) {
					if (mCamera != null) {
						stopCameraPreview();
						hasStartPreview = false;
					}
					if (ImagesSelectionActivity.choicePicsList != null) {
						for (int i = 0; i < ImageGroupBuyGridActivity.allPicsList
								.size(); i++) {
							ImageGroupBuyGridActivity.allPicsList.get(i)
									.finish();
						}
					}
					if (Bimp.cameradrr.size() != 0) {
						for (int i = 0; i < Bimp.cameradrr.size(); i++) {
							Bimp.drr.add(Bimp.cameradrr.get(i));
						}
					}
					if (Bimp.tempSelectBitmap.size() != 0) {
						for (int j = 0; j < Bimp.tempSelectBitmap.size(); j++) {
							Bimp.drr.add(Bimp.tempSelectBitmap.get(j).imagePath);
						}
					}
					Bimp.cameradrr.clear();
					Bimp.tempSelectBitmap.clear();
					finish();
				}
			}
		});
		camera_go_albumIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen, leaving the staged Bimp lists as they are, so onCreate
				// loads them again on the next visit.
				finish();
			}
		});
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Sums the display, remembered device and layout orientations modulo 360; e.g. 90 + 270 +
		// 0 gives 0.
		int rotation = (mDisplayOrientation
				+ mOrientationListener.getRememberedNormalOrientation() + mLayoutOrientation) % 360;
		Bitmap bitmap = decodeSampledBitmapFromByte(data);
		bitmap = Bimp.rotateBitmap(bitmap, rotation);
		// The shot button is enabled again only once the saved file path arrives in this callback.
		onUploadResult(bitmap, new OnSaveResultListener() {
			@Override
			public void onSaveImageResult(String filepath) {
				addPic2List(filepath);
				camera_preview_shot.setEnabled(true);
			}
		});
	}

	/**
	 * Records the saved shot in both cameradrr and picList so that delete and finish see the same
	 * picture, then updates the count and redraws.
	 */
	private void addPic2List(String filepath) {
		Bimp.cameradrr.add(filepath);
		picList.add(filepath);
		camera_preview_pics_num.setVisibility(View.VISIBLE);
		camera_preview_pics_num.setText(picList.size() + "");
		addCameraPic();
	}

	/**
	 * Builds four placeholder slots with their delete icons hidden, and hides the count label.
	 */
	private void addEmptyView() {
		camera_pics_layout.removeAllViews();
		camera_preview_pics_num.setVisibility(View.GONE);
		for (int i = 0; i < 4; i++) {
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.camera_img_layout, null);
			ImageView img = (ImageView) layout
					.findViewById(R.id.camera_shot_pic);
			ImageView imgDel = (ImageView) layout
					.findViewById(R.id.camera_shot_pic_del);
			imgDel.setVisibility(View.GONE);
			ImageLoaderUtil.loadingImg(mContext,
					R.drawable.camera_select_pic_empty, img);
			camera_pics_layout.addView(layout);
		}
	}

	private void addCameraPic() {
		// Fewer than four pictures are padded to four slots; four or more show only pictures.
		switch (picList.size()) {
		case 0:// 没图片
			addEmptyView();
			break;
		case 1:// 有一张图片，再加上3张空的
			addEmptyViewAndPic(1);
			break;
		case 2:// 有两张图片，再加上2张空的
			addEmptyViewAndPic(2);
			break;
		case 3:// 有三张图片，再加上1张空的
			addEmptyViewAndPic(3);
			break;
		default:
			addCameraPicThan4();
			break;
		}
	}

	/**
	 * num is the number of filled slots at the start, and the remaining slots of the four show the
	 * empty drawable; num 0, reached by deleting the last picture, falls back to addEmptyView.
	 */
	private void addEmptyViewAndPic(int num) {
		camera_pics_layout.removeAllViews();
		if (num == 0) {
			addEmptyView();
			return;
		}
		for (int i = 0; i < 4; i++) {
			View layout = LayoutInflater.from(mContext).inflate(
					R.layout.camera_img_layout, null);
			ImageView img = (ImageView) layout
					.findViewById(R.id.camera_shot_pic);
			ImageView imgDel = (ImageView) layout
					.findViewById(R.id.camera_shot_pic_del);
			if (i < num) {
				ImageLoaderUtil.loadingImg(mContext, new File(picList.get(i)),
						img, ImageLoaderUtil.def_50);
				imgDel.setVisibility(View.VISIBLE);
				final int position = i;
				// Passes num so that a delete redraws with num - 1 filled slots; e.g. deleting
				// from 3 redraws with 2.
				OperatePic(false, img, imgDel, position, num);
			} else {
				ImageLoaderUtil.loadingImg(mContext,
						R.drawable.camera_select_pic_empty, img);
				imgDel.setVisibility(View.GONE);
			}
			camera_pics_layout.addView(layout);
		}
	}

	private void addCameraPicThan4() {
		camera_pics_layout.removeAllViews();
		// Hands back to addCameraPic when deletions left fewer than four; e.g. four minus one
		// gives three pictures plus one empty slot.
		if (picList.size() < 4) {
			addCameraPic();
		} else {// 图片超过4张时，不再显示一个空白位置
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					final int position = i;
					View layout = LayoutInflater.from(mContext).inflate(
							R.layout.camera_img_layout, null);
					ImageView img = (ImageView) layout
							.findViewById(R.id.camera_shot_pic);
					ImageView imgDel = (ImageView) layout
							.findViewById(R.id.camera_shot_pic_del);
					ImageLoaderUtil.loadingImg(mContext,
							new File(picList.get(i)), img,
							ImageLoaderUtil.def_50);
					camera_pics_layout.addView(layout);
					// With isThan4 true, a delete redraws through addCameraPicThan4 again, and num
					// is not read.
					OperatePic(true, img, imgDel, position, 0);
					scrollToEnd();
				}
			} else {
				camera_preview_pics_num.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The posted runnable scrolls by content width minus viewport width, clamped at 0 when all
	 * pictures fit; e.g. 600 - 400 scrolls to 200.
	 */
	private void scrollToEnd() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
					int size = camera_pics_layout.getMeasuredWidth()
							- camera_pics_Horlayout.getWidth();
					if (size < 0) {
						size = 0;
					}
					camera_pics_Horlayout.scrollTo(size, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void OperatePic(final boolean isThan4, ImageView img,
			final ImageView imgDel, final int position, final int num) {
		imgDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches the deleted path by string equality against both Bimp lists, so a
				// removal applies to a picked image as well as to a shot.
				for (int i = 0; i < picList.size(); i++) {
					if (i < Bimp.tempSelectBitmap.size()
							&& picList.get(position).equals(
									Bimp.tempSelectBitmap.get(i).imagePath)) {
						Bimp.tempSelectBitmap.remove(i);
					}
					if (i < Bimp.cameradrr.size()
							&& picList.get(position)
									.equals(Bimp.cameradrr.get(i))) {
						Bimp.cameradrr.remove(i);
					}
				}
				// position was fixed when the thumbnail was built; the redraw below rebuilds every
				// listener with current positions.
				picList.remove(position);
				camera_preview_pics_num.setVisibility(View.VISIBLE);
				camera_preview_pics_num.setText(picList.size() + "");
				if (isThan4) {
					addCameraPicThan4();
				} else {
					addEmptyViewAndPic(num - 1);
				}
			}
		});
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview opens at the tapped position and receives the whole picList as urls.
				if (picList != null && picList.size() > 0) {
					Intent intent = new Intent(mContext,
							ImagesPreviewActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("urls", picList);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without clearing or copying the Bimp staging lists, unlike cancel
		// and finish.
		super.onBackPressed();
		if (mCamera != null) {
			stopCameraPreview();
		}
	}
}
