/*
 * Shows the user's real-name verification status, picking the layout from a status code held in a
 * shared static, and lets a rejected user take a new ID photo. The photo path is set before the
 * camera launches, kept across recreation through the saved state, and passed to an upload service
 * once capture succeeds. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * hears the service's outcome. On success it fetches the member record, saves it and its status,
 * then opens a fresh copy of this screen in place of this one.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class UserIdentityVerificationResultActivity extends BaseDetailActivity{
		
	/**
	 * Request code given to startActivityForResult when the camera is launched.
	 */
	private static final int IMAGE_CAPTURE_CODE  =12;
	
	@InjectByName
	private RelativeLayout identity_verification_layout,identity_verification_tip_iv_layout,identity_verification_success_info_layout;
	@InjectByName
	private ImageView identity_verification_icon_iv,identity_verification_status_iv;
	@InjectByName
	private TextView  identity_verification_result_tv,identity_verification_tip_tv,identity_verification_success_info_name_tv,identity_verification_success_info_ID_tv,identity_verification_recamera_tv;
	@InjectByName
	private LinearLayout identity_verification_tip_tv_layout;
	
	private Dialog dialog;
	
	/**
	 * imgPath is the file the camera is told to write to; isVerify is a copy of the shared status
	 * code taken in onCreate.
	 */
	private String imgPath,isVerify="";
	private UpLoadReceiver receiver;
	private SettingBean userBean;
	private View mContentView;
	protected LayoutInflater mLayoutInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera is in front, so imgPath is restored here;
		// without it onActivityResult would find no path and skip the upload.
		if (savedInstanceState != null) {
			imgPath = savedInstanceState.getString("imgPath");
		}
		
		mLayoutInflater = LayoutInflater.from(this);
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(R.layout.identity_verification_result_layout, null);
		}
		// Injection.init is given the inflated view before initView and setOnClickListener use the
		// @InjectByName fields.
		Injection.init(mContext, mContentView);
		setContentView(mContentView);
		
		isVerify = Variable.IDENTITY_VERIFICATION_ISVERIFY;
		initBaseViews();
		// Must run before initView, because setData1 and setData2 read userBean.
		getUserFromDB();
		initView();
		setOnClickListener();
		registerBroadCast();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("实名认证");
	}
	
	
	private void initView(){	
		
		mRequestLayout.setVisibility(View.GONE);
		identity_verification_layout.setVisibility(View.VISIBLE);
		identity_verification_recamera_tv.setBackground(SpannableStringUtil.myCustomShape(10, 0xffe83b58, 0, 0));
	
		// 1: waiting for review, 2: passed, 3: rejected
		if(TextUtils.equals("1", isVerify)){
			setData0();
		}else if(TextUtils.equals("2", isVerify)){
			setData1();
		}else if(TextUtils.equals("3", isVerify)){
			setData2();
		}
	}
	
	private void setOnClickListener(){
		identity_verification_recamera_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling the button stops a second camera launch; it is enabled again on a
				// non-OK camera result or a "fail" upload broadcast.
				identity_verification_recamera_tv.setEnabled(false);
				goToCamera();
			}
		});
	}
	
	private void setData0(){
		
		identity_verification_result_tv.setText("身份信息等待认证");
		identity_verification_tip_tv.setText("您的身份证信息已成功上传，信息认证需要2~7个工作日，请耐心等待！");
		identity_verification_tip_tv_layout.setVisibility(View.VISIBLE);
		identity_verification_icon_iv.setImageResource(R.drawable.identity_verification_header_wait_2x);
	
	}
	
	
	private void setData1(){
		
		identity_verification_result_tv.setText("身份信息已通过认证");
		identity_verification_icon_iv.setImageResource(R.drawable.identity_verification_header_passed_2x);
		identity_verification_tip_tv_layout.setVisibility(View.GONE);		
		identity_verification_success_info_layout.setVisibility(View.VISIBLE);
		
		if(userBean!=null){
			try{
				// Only the first character is kept, followed by one "*". An empty or null name
				// throws here, and the catch leaves the field as laid out.
				identity_verification_success_info_name_tv.setText(userBean.getName().subSequence(0, 1)+"*");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				if(!TextUtils.isEmpty(userBean.getIdentification())){
					
					String ID = userBean.getIdentification();
					// The first and last characters are kept with sixteen asterisks between,
					// whatever the ID's length, so "123456789012345678" shows as
					// "1****************8".
					String start = ID.substring(0, 1);
					String end = ID.substring(ID.length()-1, ID.length());
					identity_verification_success_info_ID_tv.setText(start+"****************"+end);
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
	}
	
	private void setData2(){
		identity_verification_result_tv.setText("身份信息未通过认证");
		if(userBean!=null){
			// The record's refusal description is preferred, with the fixed text as fallback; with
			// no userBean the tip text is left as laid out.
			identity_verification_tip_tv.setText(!TextUtils.isEmpty(userBean.getVerfy_refuse_desc())?userBean.getVerfy_refuse_desc():"您的身份证信息与本人不符，未通过实名认证，您可以重新认证。");
		}
		identity_verification_icon_iv.setImageResource(R.drawable.identity_verification_header_failed_2x);
		identity_verification_tip_tv_layout.setVisibility(View.VISIBLE);
		identity_verification_recamera_tv.setVisibility(View.VISIBLE);
	}	
	
	private void getUserFromDB(){
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			// Single quotes in the token are doubled so it cannot end the quoted literal in the
			// where clause; only the first matching row is used.
			List<SettingBean> setlist = fdb.findAllByWhere(SettingBean.class,"access_token='" + Variable.SETTING_USER_TOKEN.replace("'", "''") + "'");
			if (setlist != null && setlist.size() > 0) {
				userBean = setlist.get(0);
			}
		}
	}
	
	
	private void goToCamera(){
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		// The file name is the current time to the second in yyyyMMdd_HHmmss form plus ".jpg",
		// placed under the storage path.
		imgPath = StorageUtils.getPath(mContext)+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		Uri imageUri = Uri.fromFile(new File(imgPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, IMAGE_CAPTURE_CODE);
	}
	
	private void uploadImage(){
		
		// The dialog is kept in a field so the receiver can dismiss it when the service reports
		// back.
		dialog = MMProgress.showProgress(mContext, "上传中", false);
		String url = Util.getUrl("m_update_baseinfo.php", null);
		// The service gets the upload URL and a list holding just the one captured path.
		Intent	intent = new Intent(this, UserIdentityInfoUploadService.class);
		intent.putExtra("uploadUrl", url);
		ArrayList<String> picUrlList = new ArrayList<>();
		picUrlList.add(imgPath);
		intent.putStringArrayListExtra("picUrlList", picUrlList);
		startService(intent);
	
	}
		
      private void registerBroadCast(){
		
		// The null check keeps the receiver from being registered twice.
		if(receiver == null){
		
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("UserIdentityVerification_Updata");
			
			receiver = new UpLoadReceiver();
			registerReceiver(receiver, intentFilter);
		}
	}
	  		
	private void getUserInfo(){		
		String url = Util.getUrl("m_member.php" + "?access_token=" + Variable.SETTING_USER_TOKEN, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {			
			@Override
			public void successResponse(String response) {
				try {
							List<SettingBean> list = JsonUtil.getSettingList(response);
							// Only the first parsed record is used; an empty list throws, the
							// catch swallows it, and finally still reopens the screen.
							SettingBean sbean = list.get(0);
							if(sbean!=null){
								Variable.IDENTITY_VERIFICATION_ISVERIFY = sbean.getIsVerify();
								// Existing SettingBean rows are deleted before the fresh record is
								// saved, so the next getUserFromDB lookup by token finds the new
								// data.
								fdb.deleteByWhere(SettingBean.class, null);
								fdb.save(sbean);
							}			
				} catch (Exception e) {
					// errors are ignored; the page is reopened below either way
				}finally{
					// The new instance rereads the status and the stored record in its onCreate;
					// goBackFI_SR is called after starting it.
					Intent intent = new Intent(mContext, UserIdentityVerificationResultActivity.class);
					startActivity(intent);
					goBackFI_SR();
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// On a request error the screen is reopened with the status left unchanged.
				Intent intent = new Intent(mContext, UserIdentityVerificationResultActivity.class);
				startActivity(intent);
				goBackFI_SR();
			}
		});
		
	
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgPath", imgPath);
	}
	
	@Override
	protected void onDestroy() {
		if(receiver!=null){
			// Clearing the field lets registerBroadCast register a new receiver if it is called
			// again.
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked. On OK the button stays disabled while the upload runs,
		// and only a "fail" broadcast enables it again.
		if(Activity.RESULT_OK == resultCode){
			if(!Util.isEmpty(imgPath))
				uploadImage();
		}else{
			identity_verification_recamera_tv.setEnabled(true);
		}
	}
	
	
	
	
	/**
	 * Declared as an inner class so it can reach this activity's dialog, views and getUserInfo.
	 */
	private class UpLoadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The service reports progress through this broadcast, and "update" carries a progress
			// value that is read but not shown. Both "fail" and "success" close the dialog opened
			// in uploadImage() when this instance has one.
			if(intent.getAction().equals("UserIdentityVerification_Updata")){
				String state = intent.getStringExtra("upload_state");
				if(TextUtils.equals(state, "update")){
					intent.getIntExtra("progress", 0);
					
				}else if(TextUtils.equals(state, "fail")){
					// Re-enabling lets the user retake the photo after a failed upload.
					identity_verification_recamera_tv.setEnabled(true);
					if(dialog!=null) dialog.dismiss();
				}else if(TextUtils.equals(state, "success")){
					if(dialog!=null) dialog.dismiss();
					// A successful upload triggers a fresh member-record fetch, which then reopens
					// this screen with the updated status.
					getUserInfo();
				}
			}
		}
		
		
		
	}
	
}
