// Stand-in for WeChat's SDK: requests reach nobody; handleIntent reads an answer from the intent's
// extras, as the README tells. A payment is answered unpaid unless a test sets payable.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory
{
	/** Only a test sets this, to let a payment answer say paid. */
	public static boolean payable;

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String appId)
			{
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				// Every request gives false in this stub, unlike WeChat's SDK, which gives true
				// once the request is handed to WeChat.
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				if (!intent.hasExtra("type"))
				{
					return false;
				}
				int type = intent.getIntExtra("type", 0);
				BaseResp resp;
				if (type == 1)
				{
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("code");
					auth.state = intent.getStringExtra("state");
					resp = auth;
				}
				else
				{
					resp = new BaseResp(type);
				}
				resp.errCode = type == 5 && !payable ? -1 : intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
