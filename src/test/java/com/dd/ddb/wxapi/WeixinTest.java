/*
 * Runs each WeChat round trip inside the app. exec sends the request, and answer() plays WeChat by
 * starting an entry activity with type, errCode, code and state extras. result() checks the status
 * of the last result and parses its JSON. These tests use type 1 for a login answer, 2 for share
 * and 5 for pay.
 */
package com.dd.ddb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dd.ddb.App;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each request goes out through the plugin; WeChat answers by starting an entry activity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest
{
	private final App app = new App();

	@Test
	public void loginAnswerGivesCodeAndState() throws Exception
	{
		App.Callback login = app.exec("Weixin", "login", "s1");
		// Nothing comes back until WeChat answers.
		assertTrue(login.results.isEmpty());

		Activity entry = answer(WXEntryActivity.class, 1, 0, "c0de");
		JSONObject result = result(login, PluginResult.Status.OK);
		assertEquals("0 c0de s1", result.getString("resultCode") + " " + result.getString("code") + " " + result.getString("state"));
		// The entry activity finishes itself once it has passed the answer on.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledLoginIsAnError() throws Exception
	{
		App.Callback login = app.exec("Weixin", "login", "s1");
		answer(WXEntryActivity.class, 1, -2, null);
		JSONObject result = result(login, PluginResult.Status.ERROR);
		assertEquals("-2", result.getString("resultCode"));
		assertFalse(result.has("code"));
	}

	@Test
	public void shareAnswerReachesTheShareCallback() throws Exception
	{
		App.Callback share = app.exec("Weixin", "share", "hello", 1);
		answer(WXEntryActivity.class, 2, 0, null);
		assertEquals("0", result(share, PluginResult.Status.OK).getString("resultCode"));
	}

	@Test
	public void payAnswerReachesThePayCallback() throws Exception
	{
		JSONObject order = new JSONObject().put("partnerid", "p").put("prepayid", "wx1").put("noncestr", "n")
				.put("timestamp", "1765800000").put("package", "Sign=WXPay").put("sign", "s");
		App.Callback pay = app.exec("Weixin", "pay", order);
		// A login answer is not a payment's.
		answer(WXPayEntryActivity.class, 1, 0, null);
		assertTrue(pay.results.isEmpty());
		// Unpaid, unless the test lets WeChat's stand-in say paid.
		answer(WXPayEntryActivity.class, 5, 0, null);
		assertEquals("-1", result(pay, PluginResult.Status.ERROR).getString("resultCode"));
		// payable is static; the finally puts it back, so a failing answer cannot leak paid
		// answers into later tests.
		WXAPIFactory.payable = true;
		try
		{
			answer(WXPayEntryActivity.class, 5, 0, null);
		}
		finally
		{
			WXAPIFactory.payable = false;
		}
		// result() reads only the last entry, so this checks the second answer while the earlier
		// error stays first in the list.
		assertEquals("0", result(pay, PluginResult.Status.OK).getString("resultCode"));
	}

	private Activity answer(Class<? extends Activity> entry, int type, int errCode, String code)
	{
		// State is always "s1", matching what the tests pass to login.
		Intent intent = new Intent(app.activity, entry).putExtra("type", type).putExtra("errCode", errCode)
				.putExtra("code", code).putExtra("state", "s1");
		return Robolectric.buildActivity(entry, intent).create().get();
	}

	private static JSONObject result(App.Callback callback, PluginResult.Status status) throws Exception
	{
		// getStatus gives the ordinal as an int, so the enum is compared by its ordinal.
		assertEquals(status.ordinal(), callback.last().getStatus());
		return new JSONObject(callback.last().getMessage());
	}
}
