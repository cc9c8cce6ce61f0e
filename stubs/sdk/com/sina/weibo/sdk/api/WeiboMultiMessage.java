/* Stand-in for the Weibo SDK's WeiboMultiMessage: text plus picture of a Weibo share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
