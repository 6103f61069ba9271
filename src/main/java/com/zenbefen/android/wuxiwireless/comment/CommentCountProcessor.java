/*
 * Fetches the total comment count for one piece of content from the comment endpoint and posts it
 * to the caller's Handler as message 2000, with the count in arg1, arg2 and obj. The two shorter
 * overloads only build the query map, keyed either by cmid alone or by content id with module and
 * app ids. They hand that map to the map overload, which adds the count action and sends the
 * request only when Util reports a connection.
 */
package com.zenbefen.android.wuxiwireless.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountProcessor {

	public static final String TAG = "CommentCountProcessor";

	public void getCommentCount(Context mContext, String cmid, final Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cmid", cmid);
		getCommentCount(mContext, map, mHandler);
	}

	public void getCommentCount(Context mContext, String cid, String mod_uniqueid, String app_uniqueid,
			final Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("contentid", cid);
		map.put("cid", cid);
		map.put("mod_uniqueid", mod_uniqueid);
		map.put("app_uniqueid", app_uniqueid);
		getCommentCount(mContext, map, mHandler);
	}

	public void getCommentCount(Context mContext, Map<String, String> map, final Handler mHandler) {
		// This writes into the caller's map, so a map that is used again keeps a=count.
		map.put("a", "count");
		String url = Util.getUrl("comment.php?", map);
		if (Util.isConnected()) {
			DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String response) {
					// An empty body is posted as zero comments. A body without a numeric total
					// posts nothing, and so does having no connection.
					if (!TextUtils.isEmpty(response)) {
						try {
							int count = new JSONObject(response).getInt("total");
							mHandler.obtainMessage(2000, count, count, count)
									.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mHandler.obtainMessage(2000, 0, 0, 0).sendToTarget();
					}
				}
			}, null);
		}
	}
}
