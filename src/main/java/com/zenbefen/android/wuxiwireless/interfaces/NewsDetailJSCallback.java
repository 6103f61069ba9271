package com.zenbefen.android.wuxiwireless.interfaces;

/**
 * @Description: 新闻详情 webview提供给js调用的接口
 */

public interface NewsDetailJSCallback {
	/**获取标题**/
	public String getTitle();

	/**获取副标题**/
	public String getBrief();
	
	/**获取内容**/
	public String getBody();

	/**获取来源**/
	public String getSource();

	/**获取时间**/
	public String getTime();

	/**打开视频**/
	public void openVideoUrl(String url);

	/**打开单张图片**/
	public void openImageUrl(String url);

	/**打开多张图片**/
	public void openImageUrls(String urls);

	/**打开跟多相关页面**/
	public void goToLink(String action);

	/**打开本地电话**/
	public void makeTelephone(String info);
}
