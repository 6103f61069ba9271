/* Stand-in for the WeChat SDK's WXMediaMessage: a plain holder of a shared message. */
package com.tencent.mm.sdk.modelmsg;

/** A message to share. */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
