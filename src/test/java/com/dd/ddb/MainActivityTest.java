/*
 * Checks that starting the app loads the bundled launch page, and that the plugin manager knows
 * both plugins by the service names the other tests use.
 */
package com.dd.ddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.baidu.map.BaiduMapPlugin;
import org.apache.cordova.weixin.WeixinPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsOnTheLaunchPageWithBothPlugins() throws Exception
	{
		App app = new App();

		WebView webView = (WebView) app.webView().getView();
		// shadowOf gives Robolectric's record of what the WebView last loaded.
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(app.plugin("BaiduMap") instanceof BaiduMapPlugin);
		assertTrue(app.plugin("Weixin") instanceof WeixinPlugin);
	}
}
