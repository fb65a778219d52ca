/*
 * Receives intents that the WeChat SDK sends back after a login or a share, and passes the outcome
 * to JavaScript through callback contexts held as static fields of WeixinPlugin. onCreate and
 * onNewIntent hand each intent to the shared API object, which calls back into onResp. onResp
 * builds a small JSON result, routes it by response type to the login or share callback, and then
 * closes the activity.
 */
package com.dd.ddb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.weixin.WeixinPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The plugin sets this API object; when it is null no handler runs, nothing reaches
		// JavaScript and the activity closes.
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
		// Stores the new intent so later getIntent calls return it rather than the one that
		// created this instance. Unlike onCreate, a null API object here leaves the activity open.
		setIntent(intent);
		if (WeixinPlugin.wxApi != null)
		{
			WeixinPlugin.wxApi.handleIntent(intent, this);
		}
	}

	/**
	 * Requests arriving from WeChat are ignored; only responses are relayed.
	 */
	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		try
		{
			// In both branches, errCode 0 means success; any other value, such as -2, reaches the
			// error callback as the string "-2".
			String resultCode = String.valueOf(resp.errCode);

			// 1: auth response
			if (resp.getType() == 1)
			{
				if (resp.errCode == 0)
				{

					// The cast relies on type 1 responses being SendAuth.Resp; code and state are
					// forwarded unchanged.
					SendAuth.Resp result = (SendAuth.Resp) resp;

					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);
					jsonPara.put("code", result.code);
					jsonPara.put("state", result.state);

					WeixinPlugin.loginCallbackContext.success(jsonPara);
				}
				else
				{

					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);

					WeixinPlugin.loginCallbackContext.error(jsonPara);
				}
			}
			// 2: share message response
			else if (resp.getType() == 2)
			{
				if (resp.errCode == 0)
				{
					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);

					WeixinPlugin.shareCallbackContext.success(jsonPara);
				}
				else
				{
					JSONObject jsonPara = new JSONObject();
					jsonPara.put("resultCode", resultCode);

					WeixinPlugin.shareCallbackContext.error(jsonPara);
				}
			}
		}
		catch (JSONException e)
		{
		}

		// Runs after either branch and after a JSONException. Response types other than 1 and 2
		// also end here, with nothing sent to JavaScript.
		finish();
	}
}
