// Stand-in for WeChat's SDK: what a shared message holds.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage
{
	public final WXTextObject mediaObject;
	public String description;

	public WXMediaMessage(WXTextObject mediaObject)
	{
		this.mediaObject = mediaObject;
	}
}
