/*
 * Turns the login, share and pay actions into WeChat SDK requests sent through the static wxApi
 * built in pluginInitialize, which must therefore have run before execute. Each request's callback
 * goes into the static field of its kind. A second request of one kind before the first is
 * answered replaces that callback, so the first request never hears back. A missing or mistyped
 * argument makes the args getters throw JSONException out of execute.
 */
package org.apache.cordova.weixin;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that sends login, share and pay requests to WeChat. WeChat answers later by
 * starting WXEntryActivity or WXPayEntryActivity, which pass the answer to the callback kept here.
 */
public class WeixinPlugin extends CordovaPlugin
{
	/**
	 * Null until pluginInitialize runs; it is shared by every instance, so the last one
	 * initialised wins.
	 */
	public static IWXAPI wxApi;

	public static CallbackContext loginCallbackContext;
	public static CallbackContext shareCallbackContext;
	public static CallbackContext payCallbackContext;

	private String appId;

	@Override
	protected void pluginInitialize()
	{
		// The app id registered with WeChat, from config.xml.
		appId = preferences.getString("WeixinAppId", "");
		wxApi = WXAPIFactory.createWXAPI(cordova.getActivity(), appId);
		wxApi.registerApp(appId);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		if (action.equals("login"))
		{
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = args.getString(0);

			// Kept before sendReq, so the callback is in place however soon the answer comes.
			loginCallbackContext = callbackContext;
			wxApi.sendReq(req);
		}
		else if (action.equals("share"))
		{
			String text = args.getString(0);
			WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
			message.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = message;
			// 0: a chat, 1: the timeline.
			req.scene = args.getInt(1);

			shareCallbackContext = callbackContext;
			wxApi.sendReq(req);
		}
		else if (action.equals("pay"))
		{
			JSONObject order = args.getJSONObject(0);

			PayReq req = new PayReq();
			// The app id comes from config.xml, not from the order object, whose other fields are
			// copied one to one.
			req.appId = appId;
			req.partnerId = order.getString("partnerid");
			req.prepayId = order.getString("prepayid");
			req.nonceStr = order.getString("noncestr");
			req.timeStamp = order.getString("timestamp");
			req.packageValue = order.getString("package");
			req.sign = order.getString("sign");

			payCallbackContext = callbackContext;
			wxApi.sendReq(req);
		}
		else
		{
			callbackContext.error("Unknown action " + action);
			// Unknown actions get an error result and false, while the known ones always return
			// true.
			return false;
		}

		// No result is sent here; the entry activities send WeChat's answer to the kept callback.
		return true;
	}
}
