/*
 * Handles the account actions of a user-centre screen: opening the profile editor or login screen,
 * daily check-in, logout and changing the avatar. All of them share one Context, the local FinalDb
 * and the preference store, and they read or reset the global session fields in Variable. Changing
 * the avatar takes two calls in order. First goSelectUserAvatar starts a camera or gallery
 * activity. Then the host Activity passes its onActivityResult arguments to goHandelAvatarFile,
 * which finds the image, shows it, saves it through SavePicToSD and uploads it in uploadPhoto. The
 * camera path needs both calls on the same instance, because imgPath is kept in a field between
 * them.
 */
package com.zenbefen.android.wuxiwireless.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.CheckInBean;
import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.BaseUtil;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AccessTokenKeeper;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.submit.HandlerImage;
import com.zenbefen.android.wuxiwireless.submit.ImagePathUtil;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.user.UpdateInfoActivity;
import com.zenbefen.android.wuxiwireless.utils.SavePicToSD;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONObject;

/**
 * The Context is cast to Activity when an avatar is picked and to BaseActivity when goCheckIn
 * sends a logged-out user to login, so callers must pass an Activity of the matching kind.
 */
public class MineUtil {
	private FinalDb fdb;
	private Context mContext;
	private DataRequestUtil mDataRequestUtil;
	private SharedPreferenceService mSharedPreferenceService;
	
	public MineUtil(Context mContext,FinalDb fdb,
			SharedPreferenceService mSharedPreferenceService) {
		super();
		this.fdb = fdb;
		this.mContext=mContext;
		this.mSharedPreferenceService=mSharedPreferenceService;
		mDataRequestUtil=DataRequestUtil.getInstance(mContext);
	}

	/**
	 * A non-empty token and a non-null bean open the profile editor; anything else opens login.
	 * The bean is stored in a Bundle under "bean", and that Bundle goes under the extra "bean", so
	 * the receiver has to unwrap both levels. The type also goes as its own "type" extra.
	 */
	public void goUpdateInfo(SettingBean bean) {
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)&&bean!=null) {
			Intent intent=new Intent(mContext,UpdateInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("bean", bean);
			intent.putExtra("bean", bundle);
			intent.putExtra("type", bean.getType());
			mContext.startActivity(intent);
		}else{
			mContext.startActivity(new Intent(mContext,LoginActivity.class));
		}
	}

	/**
	 * An isSign of 0 means not yet signed today and sends the request. Any other value only shows
	 * the "already checked in" toast, with no network call.
	 */
	public void goCheckIn(int isSign,
			TextView user_center_checkin_tv,
			CheckInActionListener mCheckInActionListener) {
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			((BaseActivity)mContext).startActivitySR_FO(new Intent(mContext,LoginActivity.class));
		}else{
			if (isSign==0) {
				checkInBase(user_center_checkin_tv,mCheckInActionListener);
			}else {
				showToast(R.string.checkin_already);
			}
		}
	}

	/**
	 * Nothing is cleared unless the user confirms; cancel just closes the dialog.
	 */
	public void goLoginOut(final SettingBean bean,final LoginOutExtraActionListener mLoginOutExtraActionListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.setting_out_account))
				.setMessage("是否退出登录?")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A null where-clause filters out no rows, so the saved login and
						// read-state records are removed as a whole.
						fdb.deleteByWhere(SettingBean.class, null);
						fdb.deleteByWhere(DBReadedBean.class, null);
						// An empty token afterwards makes goUpdateInfo and goCheckIn treat the
						// user as logged out.
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_NAME = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_TOKEN = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_ID = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_MOBILE = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_AVATAR = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_TYPE = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_MOBILE = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_CREDIT1 = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_CREDIT2 = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_DIGITAL = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_DIGITALNAME = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_NEXTGRADE = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_REAL_NAME = "";
						com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_IDENTITY = "";
						mSharedPreferenceService.put("MSGNUM", 0);
						mSharedPreferenceService.put("MSGCHECKED", true);
						mSharedPreferenceService.put("ISFIRSTIN", true);
						mSharedPreferenceService.put("READALL", true);
						// A "sina" account clears the token saved by AccessTokenKeeper, and a
						// "tencent" account clears the Tencent SDK's saved data. A null bean or
						// any other type skips this step.
						if (bean!=null) {
							if (!TextUtils.isEmpty(bean.getType())&&"sina".equals(bean.getType())) {
								AccessTokenKeeper.clear(mContext);
							} else if (!TextUtils.isEmpty(bean.getType())&&"tencent".equals(bean.getType())) {
								Util.clearSharePersistent(mContext);
							}
						}
						showToast("退出成功");
						// The listener runs last, so it sees the local state already cleared.
						if (mLoginOutExtraActionListener!=null) {
							mLoginOutExtraActionListener.loginOutExtraAction();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Index 0 of the alert is the camera and index 1 the gallery. Both results come back to the
	 * Activity's onActivityResult under IMAGE_CAPTURE_CODE or IMAGE_CODE.
	 */
	public void goSelectUserAvatar() {
		CustomAlert.showAlert(mContext, "修改头像", new String[]{"打开相机拍照", "从相册中选择"}, null, 
				new CustomAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The name uses the pattern yyyyMMdd_HHmmss, precise to the second, so two
					// shots in the same second get the same file.
					imgPath= StorageUtils.getPath(MainApplication.getInstance())+new SimpleDateFormat("yyyyMMdd_HHmmss")
							.format(new Date()) + ".jpg" ;
					// The camera app writes the full image to this file, and imgPath is kept so
					// the result handler can decode it later.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
					((Activity) mContext).startActivityForResult(intent, IMAGE_CAPTURE_CODE);
					break;
				case 1:
					Intent it = new Intent(); 
					it.setAction(Intent.ACTION_GET_CONTENT);
					it.setType("image/*");
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) mContext).startActivityForResult(it, IMAGE_CODE);
					break;
				}
			}
		});
	}
	
	/**
	 * imgPath is written when the camera is started and read in goHandelAvatarFile. filepath and
	 * cursor are only used while one gallery result is handled.
	 */
	private String imgPath;
	private String filepath;
	private Cursor cursor; 
	private ProgressDialog mDialog;
	/**
	 * Does nothing unless resultCode is RESULT_OK. A camera result decodes the image at imgPath. A
	 * gallery result with a data Uri finds a file path, and a gallery result without one takes the
	 * Bitmap from the "data" extra.
	 */
	public void goHandelAvatarFile(ImageView mHeadImg,
			int requestCode,int resultCode, Intent data,final UploadUserAvatarListener uploadUserAvatarListener){
		ContentResolver cr=mContext.getContentResolver();
		Bitmap bitmap = null;
		if(Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath=imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:
				if(data!=null){
					if(data.getData()!=null){
						try {
							Uri uri= data.getData();							
							String[] filePath = { MediaStore.Images.Media.DATA };
							if (data.getData()!=null&&data.getData().toString().startsWith("file:///")) {
								filepath=data.getData().toString().split("///")[1];
							}else{
								// From API 19 on, the path comes from ImagePathUtil.getPath. Older
								// versions query the MediaStore DATA column of the Uri.
								if (Build.VERSION.SDK_INT >= 19) {
									filepath = ImagePathUtil.getPath(mContext, uri);
								}else{
									cursor = cr.query(uri,filePath, null, null, null);
									cursor.moveToFirst();
									filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
								}
								
							}
							// Any failure while resolving the path stops the handling here, so
							// no upload is attempted.
							bitmap = HandlerImage.getSmallBitmap(filepath);
							
						} catch (Exception e) {
							// Returning here skips the progress dialog, the save and the upload;
							// the finally block still closes the cursor.
							e.printStackTrace();
							showToast("上传头像失败");
							return;
						} finally{
							if(cursor!=null){
								cursor.close();
							}
						}
						break;
					}else{
						Bundle bundle = data.getExtras();
						bitmap = (Bitmap) bundle.get("data");
					}
				}
				break;
			}
			// The progress dialog is shown for every RESULT_OK that gets this far, including an
			// unrecognised requestCode; it is cancelled from the upload callbacks, or by uploadPhoto
			// when there is no connection.
			mDialog = MMProgress.showProgressDlg(mContext, null, "正在上传新头像...",
					false, true, null);
			
			// The ImageView keeps its old picture when nothing was decoded.
			if(bitmap!=null){
				mHeadImg.setImageBitmap(bitmap);
			}
			
			// SavePicToSD writes the bitmap and passes the saved path to doTaskFinished, which is
			// the only place the upload starts.
			new SavePicToSD(mContext, new SavePicToSD.SavePicListener() {
				@Override
				public void doTaskFinished(String path) {
					uploadPhoto(path,mDialog,uploadUserAvatarListener);
				}
			}).execute(bitmap);
		}
	}

	/**
	 * Sends the sign-in request with the token in the query string. BaseUtil.isValidData screens
	 * the raw response first, using the failure message. Only a parsed status of "1" plays the
	 * credit animation and calls the listener. Any other status, a null bean or a parse exception
	 * shows the failure toast.
	 */
	private void checkInBase(final TextView user_center_checkin_tv,final CheckInActionListener mCheckInActionListener) {	
		String url=com.zenbefen.android.library.basewx.utils.Util.getUrl("m_membersign.php?access_token="+Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@SuppressLint("NewApi")
			@Override
			public void successResponse(String t) {
				if(BaseUtil.isValidData(mContext, t,"签到失败！")){
					try {
						CheckInBean bean=JsonUtil.getCheckInBean(t);
						if (bean!=null&&"1".equals(bean.getStatus())) {
							 ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
							 if (mCheckInActionListener!=null) {
								mCheckInActionListener.checkInAction();
							}
						}else{
							showToast("签到失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("签到失败！");
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// On a network error two toasts follow each other: a no-connection or
				// connection-error message, then the check-in failure text.
				if (!com.zenbefen.android.library.basewx.utils.Util.isConnected()) {
					showToast(mContext.getResources().getString(R.string.no_connection));
				}else{
					showToast(mContext.getResources().getString(R.string.error_connection));
				}
				showToast("签到失败！");
			}
		});
	}
	/**
	 * The dialog passed in is cancelled on the no-connection return and at the start of each
	 * response callback.
	 */
	private void uploadPhoto(final String path,final ProgressDialog mDialog,
			final UploadUserAvatarListener uploadUserAvatarListener) {
		if (!com.zenbefen.android.library.basewx.utils.Util.isConnected()) {
			mDialog.cancel();
			showToast(mContext.getResources().getString(R.string.no_connection));
			return;
		}
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The map holds both the token String and the avatar File, and DataRequestUtil.post
			// receives them as one parameter set.
			params.put("access_token",Variable.SETTING_USER_TOKEN);
			params.put("avatar", new File(path));
			String url = com.zenbefen.android.library.basewx.utils.Util.getUrl("m_update_avatar.php?",null);
			DataRequestUtil.getInstance(mContext).post(
					url, new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String response) {
							mDialog.cancel();
							if(TextUtils.isEmpty(response)){
								showToast("上传头像失败");
								return;
							}
							try {
								// A response counts as an error only if it contains both
								// "ErrorCode" and "ErrorText". ErrorCode wins when it is
								// non-empty: for {"ErrorCode":"101","ErrorText":"x"} the toast
								// shows "101".
								if(response.contains("ErrorCode")&&response.contains("ErrorText")){
									JSONObject object=new JSONObject(response);
									if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(object, "ErrorCode"))) {
										showToast(JsonUtil.parseJsonBykey(object, "ErrorCode"));
									}else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(object, "ErrorText"))) {
										showToast(JsonUtil.parseJsonBykey(object, "ErrorText"));
									}else {
										showToast("上传头像失败");
									}
								}else{
									// The first parsed SettingBean refreshes the global name,
									// token and id, and replaces the stored SettingBean rows. An
									// empty list throws here, and the catch below only logs it, so
									// no toast appears after the dialog closes.
									SettingBean bean=(SettingBean) JsonUtil.getSettingList(response).get(0);
									if(bean!=null){
										com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_NAME=bean.getMember_name();
										com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_TOKEN=bean.getAccess_token();
										com.zenbefen.android.library.basewx.common.Variable.SETTING_USER_ID=bean.getMember_id();
										fdb.deleteByWhere(SettingBean.class, null);
										fdb.save(bean);
										showToast("上传头像成功");
										// The credit animation is skipped when the value is empty,
										// "false" or "0".
										if (!TextUtils.isEmpty(bean.getCopywriting_credit())
												&&!"false".equals(bean.getCopywriting_credit())
												&&!"0".equals(bean.getCopywriting_credit())) {
											ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
										}
									}
									// Runs whenever the response was not an error, even if the
									// parsed bean was null.
									if (uploadUserAvatarListener!=null) {
										uploadUserAvatarListener.uploadUserAvatar();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}     
					}, new DataRequestUtil.ErrorResponseListener() {
						public void errorResponse(String error) {
							mDialog.cancel();
							showToast("上传头像失败");
						}
					},params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showToast(String msg){
		CustomToast.showToast(mContext, msg, 0, 0);
	}
	
	private void showToast(int resId){
		CustomToast.showToast(mContext, resId, 0, 0);
	}
	
	
	/**
	 * The two codes must differ so goHandelAvatarFile can tell a camera result from a gallery
	 * result.
	 */
	private static final int IMAGE_CAPTURE_CODE = 12;
	private static final int IMAGE_CODE = 23;
	
	/**
	 * Called after a check-in that the server answers with status "1".
	 */
	public interface CheckInActionListener{
		public void checkInAction();
	}
	
	/**
	 * Called after a non-error upload response has been handled.
	 */
	public interface UploadUserAvatarListener{
		public void uploadUserAvatar();
	}
	
	/**
	 * Called once logout has cleared the database, the globals and the preferences.
	 */
	public interface LoginOutExtraActionListener{
		public void loginOutExtraAction();
	}
	
	public interface GetUserInfoListener{
		public void getUserInfo();
	}
	
}
