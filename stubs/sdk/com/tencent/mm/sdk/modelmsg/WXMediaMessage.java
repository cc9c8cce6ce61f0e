/* Stand-in for the WeChat SDK's WXMediaMessage: the shared item (title, text, thumbnail, object). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
