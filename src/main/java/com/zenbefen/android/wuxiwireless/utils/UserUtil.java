/*
 * Checks a login token against the member endpoint and clears the stored login when the server
 * answers with an error.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;

import net.tsz.afinal.db.FinalDb;

public class UserUtil {

	

	/**
	 * Shared by all calls. It is reset to true before each request and cleared only by the
	 * response callback.
	 */
	static boolean isValidate=true;
	public static boolean isValidateToken(final Context mContext,String token,final FinalDb fdb){
		
	
		boolean flag = !TextUtils.isEmpty(token);
		if(flag){
			String url=Util.getUrl("m_member.php?access_token="+token,null);
			isValidate=true;
			DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String response) {
					// Any non-empty response mentioning ErrorCode or ErrorText counts as an
					// invalid token. All SettingBean rows are deleted and InitUtil.setVariableDate
					// is given null.
					if(!TextUtils.isEmpty(response)&&(response.contains("ErrorCode")||response.contains("ErrorText"))){
						isValidate=false;
						fdb.deleteByWhere(SettingBean.class,null);
						InitUtil.setVariableDate(null);	
					}
				}
			}, null);
	
			// Read right after request is issued, so the result reflects the callback only if it
			// has already run by this point.
			return isValidate;
		}
		return false;
	}

}
