/*
 * Loads one special's detail and its paged content for SpecialDetailActivity and reports each
 * outcome to the given Handler as a message whose what is one of the constants below. Each load
 * first looks up cached JSON stored in FinalDb under the request URL and, if it is found, posts
 * it. It then requests the same URL and saves a non-empty, parsable reply back under that URL. So
 * a caller may see a cached result followed by a fresh one. Content messages carry the caller's
 * tag in arg1 and, on success, 1 in arg2 for cached data or 0 for network data.
 */
package com.zenbefen.android.wuxiwireless.special;

import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SpecialBean;
import com.zenbefen.android.library.basewx.bean.SpecialContent;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

import net.tsz.afinal.db.FinalDb;

public class SpecialProcessor
{
	public static final String TAG = "SpecialProcessor";
	
	/**
	 * Message what codes; the handler tells start, success and failure of each load apart by these
	 * values.
	 */
	public static final int SPECIAL_START = 1000;
	public static final int SPECIAL_DETAIL_SUCCESS = 2000;
	public static final int SPECIAL_DETAIL_FAILURE = 3000;
	public static final int SPECIAL_CONTENT_SUCCESS = 4000;
	public static final int SPECIAL_CONTENT_FAILURE = 5000;
	

	private String mid;
	public FinalDb fdb;

	private SpecialDetailActivity mActivity;
	private Handler mHandler;

	public SpecialProcessor(SpecialDetailActivity context, String myId, Handler handler)
	{
		mid = myId;
		mActivity = context;
		mHandler = handler;
		fdb = Util.getFinalDb();
	}

	@SuppressWarnings("unchecked")
	public void getSpecialDeatail()
	{
		// The id is part of the URL, so each special's detail is cached under its own key.
		final String url = Util.getUrl("special_detail.php?id=" + mid,null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean!=null && !TextUtils.isEmpty(bean.getData())) {
			try {
				List<SpecialBean> list = JsonUtil.getSpecialDetail(bean.getData());
				// Only the first parsed bean is delivered, for both the cached and the network
				// reply.
				if (list.size() > 0) {
					mHandler.obtainMessage(SPECIAL_DETAIL_SUCCESS,list.get(0)).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DataRequestUtil.getInstance(mActivity).request(url, new DataRequestUtil.SuccessResponseListener(){
					@Override
					public void successResponse(String t) {
						if (TextUtils.isEmpty(t)) {
							mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE,"response body is null").sendToTarget();
							return;
						}
						try
						{
							List<SpecialBean> list = JsonUtil.getSpecialDetail(t);
							if (list.size() > 0) {
								// The reply is cached only once it parses to at least one item.
								Util.save(fdb, DBListBean.class, t, url);
								mHandler.obtainMessage(SPECIAL_DETAIL_SUCCESS, list.get(0)).sendToTarget();
							} else {
								mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE,"response body is null").sendToTarget();
								return;
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						mHandler.obtainMessage(SPECIAL_DETAIL_FAILURE,error).sendToTarget();
					}
				});
	}
	
	@SuppressWarnings("unchecked")
	public void getSpecialList(final int tag,int offset)
	{
		// The offset is part of the URL, so each page of content is cached separately.
		final String url = Util.getUrl("special_content.php?column_id=" + mid + "&offset=" + offset,null);
		// Tag 2 skips the cache both here and when saving below; other tags post the cached list
		// with arg2 1 and set the list's refresh time from the cache save time.
		if (tag != 2) {
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
			if (bean!=null && !TextUtils.isEmpty(bean.getData())) {
				try {
					List<SpecialContent> list = JsonUtil.getSpecialContent(bean.getData());
					mActivity.listView.setRefreshTime(bean.getSave_time());
					mHandler.obtainMessage(SPECIAL_CONTENT_SUCCESS,tag,1,list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sent before the request with the tag in arg1, whether or not cached data was posted.
		mHandler.obtainMessage(SPECIAL_START,tag,0).sendToTarget();
		DataRequestUtil.getInstance(mActivity).request(url,
				new DataRequestUtil.SuccessResponseListener(){
					@Override
					public void successResponse(String t) {
						if (TextUtils.isEmpty(t)) {
							// This failure message carries no tag, so arg1 is 0; the toast treats
							// an empty body as the end of the list.
							mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE,"response body is null").sendToTarget();
							mActivity.showToast("当前已是最后一条了！");
							return;
						}
						try
						{
							List<SpecialContent> list = JsonUtil.getSpecialContent(t);
							if (list.size() > 0) {
								if (tag != 2) {
									Util.save(fdb, DBListBean.class, t, url);
								}
								mHandler.obtainMessage(SPECIAL_CONTENT_SUCCESS,tag,0,list).sendToTarget();
							} else {
								mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE,tag,0,"response body is null").sendToTarget();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// Network errors report the tag and show a toast that depends on
						// connectivity.
						mHandler.obtainMessage(SPECIAL_CONTENT_FAILURE,tag,0,error).sendToTarget();
						if (!Util.isConnected()) {
							mActivity.showToast(mActivity.getResources().getString(R.string.no_connection));
						} else {
							mActivity.showToast(mActivity.getResources().getString(R.string.error_connection));
						}
					}
				});
	}
}
