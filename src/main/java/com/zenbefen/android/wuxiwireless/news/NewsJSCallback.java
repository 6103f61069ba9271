/*
 * Native actions the news page can request: comments, sharing, images, video, more news, links and
 * phone calls.
 */
package com.zenbefen.android.wuxiwireless.news;

public interface NewsJSCallback {
	
	public void goToCommentList();

	public void goToShare(String shareUrl);
	
	public void openImageUrl(String imageUrl);
	
	public void openImageUrls(String imageUrl);
	
	public void goToMoreNews();

	public void makeTelephone(String phone);

	public void openVideoUrl(String url);
	
	public void goToLink(String linkUrl);

}
