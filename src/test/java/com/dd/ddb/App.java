/*
 * Builds MainActivity through Robolectric's full setup as soon as an App is made. It takes the
 * Cordova webview out of the activity by reflection and calls a plugin's execute directly, with a
 * Callback that records results instead of sending them to the page.
 */
package com.dd.ddb;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app under Robolectric and calls its plugins as Cordova's bridge does. */
public class App
{
	public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	public CordovaWebView webView() throws Exception
	{
		// appView is declared by CordovaActivity, not MainActivity, and is not public, hence
		// getDeclaredField on that class and setAccessible.
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		return (CordovaWebView) appView.get(activity);
	}

	public CordovaPlugin plugin(String service) throws Exception
	{
		return webView().getPluginManager().getPlugin(service);
	}

	/** Runs the action with a callback that keeps every result sent to it. */
	public Callback exec(String service, String action, Object... args) throws Exception
	{
		Callback callback = new Callback();
		callback.returned = plugin(service).execute(action, new JSONArray(args), callback);
		return callback;
	}

	public static class Callback extends CallbackContext
	{
		public final List<PluginResult> results = new ArrayList<PluginResult>();
		public boolean returned;

		Callback()
		{
			// No webview is given; sendPluginResult is overridden below, so results only land in
			// the list.
			super("test", null);
		}

		@Override
		public synchronized void sendPluginResult(PluginResult result)
		{
			results.add(result);
		}

		public synchronized PluginResult last()
		{
			// Throws IndexOutOfBoundsException when no result has come yet.
			return results.get(results.size() - 1);
		}
	}
}
