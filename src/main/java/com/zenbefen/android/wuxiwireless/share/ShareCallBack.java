/*
 * Asks the server to award points after a share or a video view, and shows any credit text in the
 * reply as a custom centred toast. Both network methods do nothing without a stored user token.
 * Each sends a GET through DataRequestUtil, reads copywriting_credit from the first object of the
 * reply's JSON array, and passes it to showScoreAnimofCenterText. The three show methods inflate a
 * score layout, may load an image into it and display it as a Toast. They differ only in layout,
 * gravity and whether the score gets a prefix.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareCallBack {

	/**分享后积分变化
	 * */
	public static void shareCallBack(final Context c,String opration){
		// Without a logged-in token nothing is sent, so guests never trigger a credit request.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			// The operation is fixed to share, and the caller's value goes in app_uniqueid.
			String url = Util.getUrl("m_member_credit_rules_update.php?access_token="+ Variable.SETTING_USER_TOKEN+"&operation=share&app_uniqueid="+opration,
					null);
			DataRequestUtil.getInstance(c).request(url,
					new DataRequestUtil.SuccessResponseListener() {

						@Override
						public void successResponse(String response) {
							if (Util.isValidData(c, response)) {
								try {
									// Only element 0 of the array is read. An empty array or a
									// reply that is not an array throws, the catch swallows it,
									// and no toast appears.
									JSONObject json = new JSONArray(response).getJSONObject(0);
									String copywriting_credit = JsonUtil.parseJsonBykey(json, "copywriting_credit");
									// An empty credit text means no points were granted, so no
									// toast is shown.
									if (!Util.isEmpty(copywriting_credit)) {
										showScoreAnimofCenterText(c, copywriting_credit, "", Toast.LENGTH_LONG, true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}
					}, null);
		}
		
	}

	public static void getVodJifen(final Context c,String id){
		// 获取vodJifen
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)
				&& !TextUtils.isEmpty(id)) {
			// Both the token and the video id must be non-empty, or no request is made.
			String url = Util.getUrl("vod_detail.php?id=" + id
					+ "&access_token=" + Variable.SETTING_USER_TOKEN,
					null);
			DataRequestUtil.getInstance(c).request(url,
					new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String response) {
							try {
								if (!Util.isEmpty(response)) {
									if (Util.isValidData(c, response)) {
										JSONArray array = new JSONArray(response);
										JSONObject json = array.getJSONObject(0);
										if (json != null) {
											String copywriting_credit = JsonUtil.parseJsonBykey(json,
															"copywriting_credit");
											if (!Util.isEmpty(copywriting_credit)) {
												showScoreAnimofCenterText(c, copywriting_credit, "",Toast.LENGTH_SHORT, true);
											}
										}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, null);
		}
	}
	
	/**模块返回积分写此方法
	 * */
	public static void showScoreAnim(Context c,String score,String img,int duration) {
		LayoutInflater inflater = LayoutInflater.from(c);
		View layout = inflater.inflate(R.layout.score_toast, null);
		ImageView image = (ImageView)layout.findViewById(R.id.score_toast_img);
		if(!TextUtils.isEmpty(img)){
		ImageLoaderUtil.loadingImg(c,img,image);
		}
		
		TextView title = (TextView)layout.findViewById(R.id.score_toast_text);
		// A score of "5" is shown as "+5 ", and the trailing space is part of the text.
		title.setText("+" + score + " ");
		Toast toast = new Toast(c);
		// Anchored at the bottom centre, shifted by 12 and 40 pixels.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	/**积分提示悬浮在中间显示 
	 * @param img 图片
	 * @param score 积分
	 * */
	

	public static void showScoreAnimofCenter(Context c,String score,String img,int duration) {
		LayoutInflater inflater = LayoutInflater.from(c);
		View layout = inflater.inflate(R.layout.score_toast_center, null);
		ImageView image = (ImageView)layout.findViewById(R.id.score_toast_img);
		if(!TextUtils.isEmpty(img)){
		ImageLoaderUtil.loadingImg(c,img,image);
		}
		
		TextView title = (TextView)layout.findViewById(R.id.score_toast_text);
		title.setText("+" + score + " ");
		Toast toast = new Toast(c);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	public static void showScoreAnimofCenterText(Context c,String score,String img,int duration,boolean isShowImg) {
		LayoutInflater inflater = LayoutInflater.from(c);
		View layout = inflater.inflate(R.layout.score_toast_center, null);
		ImageView image = (ImageView)layout.findViewById(R.id.score_toast_img);
		// The image loads only when a URL is given and isShowImg is true. Both callers here pass
		// an empty URL, so they show no image.
		if(!TextUtils.isEmpty(img)&&isShowImg){
		ImageLoaderUtil.loadingImg(c,img,image);
		}
		
		TextView title = (TextView)layout.findViewById(R.id.score_toast_text);
		// Unlike the other two, the score text is shown as given, with no "+" prefix.
		title.setText(score);
		Toast toast = new Toast(c);
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
