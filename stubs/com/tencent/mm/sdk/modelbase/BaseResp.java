// Stand-in for WeChat's SDK: WeChat's answer to a request. Type 1 answers a login, 2 a share, 5 a
// payment; errCode 0 is success, -2 a cancel.
package com.tencent.mm.sdk.modelbase;

public class BaseResp
{
	public int errCode;
	private final int type;

	public BaseResp(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
