/* Stand-in for the Youzan shop SDK's GoodsShareModel: a plain holder of a shop page's share data. */
package com.youzan.sdk.model.goods;

/** What a shop page offers to share. */
public class GoodsShareModel {
	private String mTitle;
	private String mDesc;
	private String mLink;
	private String mImgUrl;

	public GoodsShareModel(String title, String desc, String link, String imgUrl) {
		mTitle = title;
		mDesc = desc;
		mLink = link;
		mImgUrl = imgUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getLink() {
		return mLink;
	}

	public String getImgUrl() {
		return mImgUrl;
	}
}
