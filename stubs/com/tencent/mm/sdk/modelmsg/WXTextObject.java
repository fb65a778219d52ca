// Stand-in for WeChat's SDK: a text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject
{
	public final String text;

	public WXTextObject(String text)
	{
		this.text = text;
	}
}
