/*
 * Drives a camera screen for subclasses: once mCameraPreview is set and initCameraView called, the
 * surface lifecycle opens the camera when the preview appears and releases it when it goes away.
 * Switching camera or flash closes and reopens the camera so the new setting applies. A capture
 * leaves the preview stopped until onUploadResult restarts it, writes the image as a JPEG and
 * passes the file path on.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.wuxiwireless.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 自定义相机：预览、切换前后摄像头、闪光灯、拍照、保存照片；子类在onPictureTaken里处理拍到的照片
 */
public abstract class CustomCameraBaseActivity extends Activity implements Camera.PictureCallback,
		SurfaceHolder.Callback {

	private static final int PICTURE_SIZE = 1280;

	protected Context mContext;
	protected Camera mCamera;
	protected SquareCameraPreview mCameraPreview;
	/**
	 * True only between a successful startPreview and the next capture or surface loss; it keeps
	 * takePicture from running while no preview is live.
	 */
	protected boolean hasStartPreview = false;
	protected int mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
	protected String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
	/** 预览的旋转角度 */
	protected int mDisplayOrientation;
	/** 界面的方向 */
	protected int mLayoutOrientation = 0;
	protected CameraOrientationListener mOrientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mOrientationListener = new CameraOrientationListener(this);
	}

	protected void initCameraView() {
		// mCameraPreview must already be set; from then on the camera opens in surfaceCreated and
		// is released in surfaceDestroyed.
		mCameraPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationListener.enable();
	}

	@Override
	protected void onPause() {
		mOrientationListener.disable();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startCameraPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCameraPreview();
		hasStartPreview = false;
	}

	protected void startCameraPreview() {
		try {
			// Any exception on the way is printed and leaves hasStartPreview false, so capture
			// stays disabled until a later start succeeds.
			mCamera = Camera.open(mCameraID);
			mDisplayOrientation = displayOrientation();
			mCamera.setDisplayOrientation(mDisplayOrientation);
			Camera.Parameters parameters = mCamera.getParameters();
			// The list can be null for a camera without flash; the stored mode then stays
			// unapplied but is kept for the next camera.
			if (parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().contains(mFlashMode)) {
				parameters.setFlashMode(mFlashMode);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			mCamera.startPreview();
			hasStartPreview = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void stopCameraPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private int displayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraID, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// Combines screen rotation with the sensor's mounting angle; the front-camera formula also
		// undoes its mirroring. E.g. back camera at 90 with ROTATION_0 gives 90, front camera at
		// 270 with ROTATION_0 gives (360 - 270) % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** 切换前后摄像头 */
	protected void mClickCameraChange() {
		// The camera is closed and reopened so the new id takes effect; the flash mode carries
		// over.
		mCameraID = mCameraID == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		stopCameraPreview();
		startCameraPreview();
	}

	/** 闪光灯开关 */
	protected void mClickCameraFlash() {
		mFlashMode = Camera.Parameters.FLASH_MODE_OFF.equals(mFlashMode) ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;
		if (mCamera != null) {
			stopCameraPreview();
			startCameraPreview();
		}
	}

	/** 前摄像头没有闪光灯，隐藏按钮；后摄像头时按开关显示 */
	protected void hideFlashView(ImageView flashView) {
		// The icon reflects only the current fields, so it goes stale until this runs again after
		// a switch or toggle.
		if (mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			flashView.setVisibility(View.INVISIBLE);
		} else {
			flashView.setVisibility(View.VISIBLE);
			flashView.setImageResource(Camera.Parameters.FLASH_MODE_ON.equals(mFlashMode) ? R.drawable.camera_flash_on
					: R.drawable.camera_flash_off);
		}
	}

	protected void mClickTakePicture() {
		if (mCamera != null && hasStartPreview) {
			// Cleared at once so a second tap before the picture arrives does nothing;
			// onUploadResult sets it again.
			mCamera.takePicture(null, null, this);
			hasStartPreview = false;
		}
	}

	/** 按PICTURE_SIZE缩小解码 */
	protected Bitmap decodeSampledBitmapFromByte(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Halves while either halved side still reaches PICTURE_SIZE, so each decoded side ends
		// below twice that: 4000x3000 gets sample 2 and decodes to 2000x1500, since 4000/4 and
		// 3000/4 are below 1280.
		while (options.outWidth / (sample * 2) >= PICTURE_SIZE || options.outHeight / (sample * 2) >= PICTURE_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 把照片存成jpg，存好后回调文件路径，并重新开始预览 */
	protected void onUploadResult(Bitmap bitmap, OnSaveResultListener listener) {
		// The preview restarts first, even when the bitmap is null or saving fails, so the camera
		// is ready again after every capture.
		if (mCamera != null) {
			mCamera.startPreview();
			hasStartPreview = true;
		}
		if (bitmap == null) {
			return;
		}
		// App-specific external storage is used when available, with internal files as fallback;
		// the current time in milliseconds names the file, and on a write error the listener is
		// never called.
		File dir = getExternalFilesDir("camera");
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		listener.onSaveImageResult(file.getAbsolutePath());
	}

	/** 记住手机转到的方向（0、90、180、270） */
	public static class CameraOrientationListener extends OrientationEventListener {

		private int mCurrentNormalizedOrientation;
		private int mRememberedNormalOrientation;

		public CameraOrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation != ORIENTATION_UNKNOWN) {
				// Rounds to the nearest multiple of 90: 44 gives 0, 45 gives 90, and 350 gives 360
				// % 360 = 0.
				mCurrentNormalizedOrientation = (((orientation + 45) / 90) * 90) % 360;
			}
		}

		public int getRememberedNormalOrientation() {
			mRememberedNormalOrientation = mCurrentNormalizedOrientation;
			return mRememberedNormalOrientation;
		}
	}
}
