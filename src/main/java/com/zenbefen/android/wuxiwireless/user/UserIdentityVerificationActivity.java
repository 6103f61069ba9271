/*
 * Runs real-name verification: the user photographs an ID card with the system camera and the
 * photo is uploaded in the background. The camera writes to a timestamped file whose path is kept
 * in imgPath and saved across recreation. Once the user confirms, the path and upload URL go to
 * UserIdentityInfoUploadService. UpLoadReceiver then gets the upload state as broadcasts with
 * action BRACTION. A success fetches the member record, stores its verification flag globally and
 * in the database, then opens the result screen and leaves this one, whether the fetch worked or
 * not.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.util.SpannableStringUtil;
import com.zenbefen.android.wuxiwireless.user.service.UserIdentityInfoUploadService;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 实名认证页面
 */
@SuppressLint("NewApi")
public class UserIdentityVerificationActivity extends BaseDetailActivity {
	/**
	 * Broadcast action the UpLoadReceiver filters on for upload status.
	 */
	public static final String BRACTION = "UserIdentityVerification_Updata";
	private static final int IMAGE_CAPTURE_CODE = 12;
	private View mContentView;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Fields marked InjectByName are filled by Injection.init in onCreate, which has to run before
	 * initView uses them.
	 */
	@InjectByName
	private RelativeLayout identity_verification_tip_iv_layout;// 实名审核提示图片布局
	@InjectByName
	private ImageView identity_verification_tip_iv;// 实名审核提示图片
	@InjectByName
	private TextView identity_verification_tip_tv1;// 实名认证提示1
	@InjectByName
	private TextView identity_verification_tip_tv2;// 实名认证提示2
	@InjectByName
	private LinearLayout identity_verification_camera_iv_layout;// 进入系统Camera布局
	private String imgPath;// 路径
	private UpLoadReceiver receiver;// 上传广播接收者
	private Dialog dialog;// 进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity may be recreated while the camera is in front; without the restored path
		// onActivityResult would see no file and would not upload.
		if (savedInstanceState != null) {
			imgPath = savedInstanceState.getString("imgPath");
		}
		mLayoutInflater = LayoutInflater.from(this);
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(
					R.layout.identity_verification_index_layout, null);
		}
		Injection.init(mContext, mContentView);
		setContentView(mContentView);
		initView();
		setOnClickListener();
		registerBroadCast();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("实名认证");
	}

	private void initView() {
		String str1 = "* 须本人亲自持有效二代身份证拍摄。";
		String str2 = "* 拍摄时确保身份证边框完成、字体清晰、亮度均匀。";
		// Colors only the first character, the leading asterisk, of each tip.
		identity_verification_tip_tv1.setText(SpannableStringUtil.addColor(
				mContext, str1, 0, 1, 0xffe83b58));
		identity_verification_tip_tv2.setText(SpannableStringUtil.addColor(
				mContext, str2, 0, 1, 0xffe83b58));

		identity_verification_camera_iv_layout
				.setBackground(SpannableStringUtil.myCustomShape(10,
						0xffe83b58, 0, 0));
		// 调整提示图片尺寸
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) identity_verification_tip_iv_layout
				.getLayoutParams();
		// The image area is the screen width minus Util.toDip(30), with height at width / 1.59
		// truncated, e.g. 990 gives 622; the layout and the image get the same size.
		int wid = Variable.WIDTH - Util.toDip(30);
		int height = (int) (wid / 1.59);
		lp.width = wid;
		lp.height = height;
		identity_verification_tip_iv_layout.setLayoutParams(lp);


		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) identity_verification_tip_iv
				.getLayoutParams();
		p.width = wid;
		p.height = height;
		identity_verification_tip_iv.setLayoutParams(p);
	}

	private void setOnClickListener() {
		identity_verification_camera_iv_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is disabled so a second tap cannot start another capture. It
						// is enabled again when the capture is cancelled or an upload fails.
						identity_verification_camera_iv_layout.setEnabled(false);
						goToCamera();
					}
				});

	}

	/** 进入系统Camera */
	private void goToCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name has second precision, so two captures within the same second share one
		// path.
		imgPath = StorageUtils.getPath(mContext)
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
						.format(new Date()) + ".jpg";
		Uri uri = Uri.fromFile(new File(imgPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, IMAGE_CAPTURE_CODE);
	}

	// 上传图片
	private void uploadImage() {
		// Kept in a field so UpLoadReceiver can dismiss it when the service reports a result.
		dialog = MMProgress.showProgress(mContext, "上传中", false);
		String url = Util.getUrl("m_update_baseinfo.php", null);
		Intent intent = new Intent(this, UserIdentityInfoUploadService.class);
		intent.putExtra("uploadUrl", url);
		// The service takes a list, but this screen always sends exactly one photo.
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(imgPath);
		intent.putStringArrayListExtra("picUrlList", pics);
		startService(intent);
	}

	// 获取用户信息，完成后进入认证结果页
	private void getUserInfo() {
		String url = Util.getUrl("m_member.php?access_token="
				+ Variable.SETTING_USER_TOKEN, null);
		// The result screen is opened on every outcome: in the finally block after success or a
		// parse error, and in the error listener.
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				try {
					SettingBean sbean = null;
					sbean = (SettingBean) JsonUtil.getSettingList(t).get(0);
					if (sbean != null) {
						// The verification flag is published to the global Variable before the
						// stored record is replaced, so later screens can read it without a query.
						Variable.IDENTITY_VERIFICATION_ISVERIFY = sbean
								.getIsVerify();
						fdb.deleteByWhere(SettingBean.class, null);
						fdb.save(sbean);
					}
				} catch (Exception e) {
				} finally {
					Intent bindIntent = new Intent(mContext,
							UserIdentityVerificationResultActivity.class);
					startActivity(bindIntent);
					goBackFI_SR();
				}

			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				Intent bindIntent = new Intent(mContext,
						UserIdentityVerificationResultActivity.class);
				startActivity(bindIntent);
				goBackFI_SR();
			}
		});

	}

	/** 自定义广播接收者，用来接收上传到服务器的图片的返回消息，并将进度和状态返回到当前页面 */
	private class UpLoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// State comes in the "upload_state" extra: "update" carries progress, "fail"
			// re-enables the button, "success" starts the member fetch.
			if (intent.getAction().equals(BRACTION)) {
				String state = intent.getStringExtra("upload_state");
				if (TextUtils.equals(state, "update")) {
					// 此处进度
					intent.getIntExtra("progress", 0);
				} else if (TextUtils.equals(state, "fail")) {
					identity_verification_camera_iv_layout.setEnabled(true);
					if (dialog != null) dialog.dismiss();

				} else if (TextUtils.equals(state, "success")) {
					// The dialog exists only if this instance started the upload in uploadImage;
					// a recreated instance has none.
					if (dialog != null) dialog.dismiss();
					getUserInfo();

				}
			}
		}
	}

	/** 初始化广播接收者，并且注册 */
	private void registerBroadCast() {
		// The null check makes registration happen once per instance; onDestroy unregisters and
		// clears the field.
		if (receiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BRACTION);
			receiver = new UpLoadReceiver();
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending photo path so the recreation branch in onCreate can restore it.
		outState.putString("imgPath", imgPath);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/** 返回Camera相关方法 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Upload runs only when the user confirms the photo. If the capture is cancelled, the
		// camera button is enabled again.
		if (RESULT_OK == resultCode && !Util.isEmpty(imgPath)) {
			uploadImage();
		} else if (requestCode == IMAGE_CAPTURE_CODE) {
			identity_verification_camera_iv_layout.setEnabled(true);
		}
	}

}
