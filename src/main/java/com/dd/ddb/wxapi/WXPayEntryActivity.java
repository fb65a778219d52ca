/*
 * Receives the WeChat SDK's payment result intent, passes the outcome to JavaScript through
 * WeixinPlugin's static pay callback, and then closes. onCreate and onNewIntent give the intent to
 * the shared API object, which calls onResp.
 */
package com.dd.ddb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.weixin.WeixinPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (WeixinPlugin.wxApi != null)
		{
			WeixinPlugin.wxApi.handleIntent(getIntent(), this);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery. A null API object leaves the activity
		// open here, unlike in onCreate.
		setIntent(intent);
		if (WeixinPlugin.wxApi != null)
		{
			WeixinPlugin.wxApi.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		try
		{
			String resultCode = String.valueOf(resp.errCode);

			// 5: pay response
			if (resp.getType() == 5)
			{
				// Only errCode 0 counts as success; any other code reaches the error callback with
				// the code as a string.
				if (resp.errCode == 0)
				{
					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);

					WeixinPlugin.payCallbackContext.success(jsonPara);
				}
				else
				{
					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);

					WeixinPlugin.payCallbackContext.error(jsonPara);
				}
			}
		}
		catch (JSONException e)
		{
		}

		// Reached for every response type, so a type other than 5 closes the activity without a
		// callback.
		finish();
	}
}
