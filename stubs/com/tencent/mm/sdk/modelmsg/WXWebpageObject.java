/* Stand-in for the WeChat SDK's WXWebpageObject: a plain holder of the shared page address. */
package com.tencent.mm.sdk.modelmsg;

/** A web page to share. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
