/*
 * Loads native ads through the Youdao SDK and caches each successful response by ad id in the
 * static youdaoMap, so a later request for the same id is answered from memory. loadYoudaoAdData
 * produces the NativeResponse, and loadYoudaoAdImage then fetches that response's icon or main
 * image as a Bitmap. Results are reported through the two listener interfaces.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouDaoAdUtil {

	/**
	 * Shared by every caller and keyed by ad id. Only successful loads are stored, so a failed id
	 * is requested again next time.
	 */
	public static HashMap<String, NativeResponse> youdaoMap = new HashMap<>();

	public static void loadYoudaoAdData(Context mContext, final String ad_id, final ImageView imageView,
			final YouDaoAdDataListener mYouDaoAdListener) {
		// A cached id with a null listener still triggers a fresh request, which overwrites the
		// cache entry.
		if (youdaoMap.containsKey(ad_id) && mYouDaoAdListener != null) {
			mYouDaoAdListener.success(youdaoMap.get(ad_id));
		} else {
			YouDaoNative youdaonative = new YouDaoNative(mContext, ad_id, new YouDaoNative.YouDaoNativeNetworkListener() {

				@Override
				public void onNativeLoad(final NativeResponse nativeResponse) {
					youdaoMap.put(ad_id, nativeResponse);
					if (mYouDaoAdListener != null) {
						mYouDaoAdListener.success(nativeResponse);
					}
				}

				@Override
				public void onNativeFail(NativeErrorCode errorCode) {
					if (mYouDaoAdListener != null) {
						mYouDaoAdListener.failed();
					}
				}
			});

			// The request uses default parameters.
			RequestParameters requestParameters = new RequestParameters.Builder().build();
			youdaonative.makeRequest(requestParameters);

		}
	}
	
	
	public static void loadYoudaoAdImage(Context mContext,final NativeResponse nativeResponse,final YouDaoAdImageListener mYouDaoAdImageListener){
		List<String> imageUrls = new ArrayList<String>();
		// The icon URL is preferred; the main image URL is requested only when the icon URL is
		// null.
		if (nativeResponse.getIconImageUrl() != null) {
			imageUrls.add(nativeResponse.getIconImageUrl());
		} else {
			imageUrls.add(nativeResponse.getMainImageUrl());
		}
		ImageService.get(mContext, imageUrls, new ImageService.ImageServiceListener() {
			@Override
			public void onSuccess(Map<String, Bitmap> bitmaps) {

				Bitmap bitMap = null;
				if (nativeResponse.getIconImageUrl() != null || nativeResponse.getMainImageUrl() != null) {
					 // The icon bitmap is tried first and the main image second; if neither is in
					 // the map, failed is reported.
					 bitMap = bitmaps.get(nativeResponse.getIconImageUrl());
					if (bitMap == null) {
						bitMap = bitmaps.get(nativeResponse.getMainImageUrl());
					}
					if(bitMap != null){
						if (mYouDaoAdImageListener != null) {
							mYouDaoAdImageListener.success(bitMap);
						}
					}else{
						if (mYouDaoAdImageListener != null) {
							mYouDaoAdImageListener.failed();
						}
					}
				}
			}

			@Override
			public void onFail() {
				if (mYouDaoAdImageListener != null) {
					mYouDaoAdImageListener.failed();
				}
			}
		});
	}

	
	public interface YouDaoAdDataListener {
		void success(NativeResponse nativeResponse);
		void failed();
	}
	
	public interface YouDaoAdImageListener {
		void success(Bitmap bitmap);
		void failed();
	}
}
