/*
 * Drives the BaiduMap plugin through App against the Baidu SDK stubs. Before each test, a fresh
 * app gets the fine location permission, and map m1 is initialised and opened at 10, 20 with a
 * size of 320 by 240 before density scaling. Taps go into the MapView as MotionEvents, and
 * location fixes go through Robolectric's LocationManager shadow. Offline downloads read a server
 * folder named by a system property. mapViews() idles the main looper first, so tests call it to
 * let work the plugin posted there finish.
 */
package org.apache.cordova.baidu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.dd.ddb.App;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapPluginTest
{
	// Tiananmen in GPS coordinates, and the same place in Baidu's.
	private static final double LONGITUDE = 116.3975, LATITUDE = 39.9087;
	/**
	 * The tests give the plugin GPS values and expect the Baidu pair back within 1e-4 degrees.
	 */
	private static final double BD_LONGITUDE = 116.41012, BD_LATITUDE = 39.91644;

	private App app;

	@Before
	public void initAndOpen() throws Exception
	{
		app = new App();
		// Granted before init so the location client can start; without it, LocationClient
		// swallows the SecurityException and no fix ever arrives.
		shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertOk(app.exec("BaiduMap", "init", null, "m1"));
		assertOk(app.exec("BaiduMap", "open", "m1", "10", "20", "320", "240"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void openPlacesEachMapInDevicePixelsOnTop() throws Exception
	{
		// At xhdpi the density is 2, so 10, 20, 320, 240 become 20, 40, 640, 480 device pixels.
		assertOk(app.exec("BaiduMap", "open", "m2", "10", "20", "320", "240"));
		MapView m2 = mapViews().get(1);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m2.getLayoutParams();
		assertEquals("20 40 640 480", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
		ViewGroup content = (ViewGroup) m2.getParent();
		assertSame(m2, content.getChildAt(content.getChildCount() - 1));
	}

	@Test
	public void closeHidesAndRemoveForgetsTheId() throws Exception
	{
		MapView first = mapViews().get(0);
		// false only hides the map: reopening the same id shows the same view again.
		assertOk(app.exec("BaiduMap", "close", "m1", false));
		assertEquals(View.GONE, first.getVisibility());
		app.exec("BaiduMap", "open", "m1", "10", "20", "320", "240");
		assertEquals(View.VISIBLE, first.getVisibility());

		// true detaches the view and drops the id, so reopening builds a new MapView.
		assertOk(app.exec("BaiduMap", "close", "m1", true));
		assertEquals(null, first.getParent());
		app.exec("BaiduMap", "open", "m1", "10", "20", "320", "240");
		assertNotSame(first, mapViews().get(0));
	}

	@Test
	public void markerClicksFireItsCallbackUntilDeleted() throws Exception
	{
		MapView map = mapViews().get(0);
		App.Callback marker = app.exec("BaiduMap", "addMarker", "m1", "home", LONGITUDE, LATITUDE, iconUrl(), "Home");
		// Marker and title text.
		assertEquals(2, map.getMap().overlays.size());

		// Centre and marker take the same coordinates, so the marker sits at the view centre 160,
		// 120. The second tap is 5 px right and 2 px up, inside BaiduMap's 20 px slop.
		app.exec("BaiduMap", "toCenter", "m1", LONGITUDE, LATITUDE);
		tap(map, 160, 120);
		tap(map, 165, 118);
		assertEquals(2, marker.results.size());
		assertOk(marker);
		assertTrue(marker.last().getKeepCallback());

		assertOk(app.exec("BaiduMap", "deleteMarker", "m1", "home"));
		assertTrue(map.getMap().overlays.isEmpty());
		tap(map, 160, 120);
		// No new result: the deleted marker's callback stays silent.
		assertEquals(2, marker.results.size());
	}

	@Test
	public void initClearsTheOverlaysOfAnOpenMap() throws Exception
	{
		// The title "null" adds no text overlay, hence one overlay.
		app.exec("BaiduMap", "addMarker", "m1", "home", LONGITUDE, LATITUDE, iconUrl(), "null");
		assertEquals(1, mapViews().get(0).getMap().overlays.size());
		app.exec("BaiduMap", "init", null, "m1");
		assertTrue(mapViews().get(0).getMap().overlays.isEmpty());
	}

	@Test
	public void unreadableIconIsAnError() throws Exception
	{
		String missing = new File(app.activity.getCacheDir(), "missing.png").toURI().toString();
		App.Callback marker = app.exec("BaiduMap", "addMarker", "m1", "home", LONGITUDE, LATITUDE, missing, "Home");
		assertEquals(PluginResult.Status.ERROR.ordinal(), marker.last().getStatus());
		assertTrue(mapViews().get(0).getMap().overlays.isEmpty());
	}

	@Test
	public void mapInfoGivesTheCentreInBaiduCoordinatesAndTheRadius() throws Exception
	{
		// Called for its looper idle, so the map is open and laid out before the action.
		mapViews();
		assertOk(app.exec("BaiduMap", "toCenter", "m1", LONGITUDE, LATITUDE));
		// The expected radius: the corner is 160 px east and 120 px north of the centre, that is
		// 0.0549 and 0.0412 degrees, about 4690 m and 4580 m at this latitude, which gives about
		// 6550 m.
		JSONObject info = new JSONObject(app.exec("BaiduMap", "getMapInfo", "m1").last().getMessage());
		assertEquals(BD_LONGITUDE, info.getDouble("centerLongitude"), 1e-4);
		assertEquals(BD_LATITUDE, info.getDouble("centerLatitude"), 1e-4);
		// Half the diagonal of 320 x 240 px at 360 / 2^20 degrees a pixel, at that latitude.
		assertEquals(6553, info.getInt("radius"), 20);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void snapshotIsAJpegFile() throws Exception
	{
		mapViews();
		String uri = app.exec("BaiduMap", "takeSnapshot", "m1").last().getStrMessage();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Uri.parse(uri).getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The snapshot has the view's pixel width, 320 at the default density.
		assertEquals(320, options.outWidth);
	}

	@Test
	public void listenerReportsEveryClickOnTheMap() throws Exception
	{
		MapView map = mapViews().get(0);
		App.Callback listener = app.exec("BaiduMap", "startListener", "m1");
		tap(map, 10, 10);
		tap(map, 300, 200);
		assertEquals(2, listener.results.size());
		JSONObject click = new JSONObject(listener.last().getMessage());
		assertEquals("mapClick", click.getString("type"));
		JSONObject point = click.getJSONObject("point");
		// No toCenter here, so BaiduMap's starting centre 39.915, 116.404 sits at pixel 160, 120.
		// The tap at 300, 200 is 140 px right and 80 px down; at 360 / 2^20 degrees a pixel, that
		// gives 116.404 + 0.0481 and 39.915 - 0.0275, returned unconverted.
		assertEquals(39.8875, point.getDouble("latitude"), 1e-4);
		assertEquals(116.4521, point.getDouble("longitude"), 1e-4);
		assertTrue(listener.last().getKeepCallback());
	}

	@Test
	public void locationFixesReachTheCurrentMap() throws Exception
	{
		// A second map is opened last, and the fix must reach it, not m1.
		app.exec("BaiduMap", "open", "m2", "0", "0", "100", "100");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		fix.setAccuracy(12);
		// LocationClient registered its listener on the main looper, so the fix is delivered when
		// mapViews() idles it below.
		shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		MyLocationData data = mapViews().get(1).getMap().getLocationData();
		// The map gets the fix converted to Baidu coordinates, with the accuracy passed through.
		assertEquals(BD_LATITUDE, data.latitude, 1e-4);
		assertEquals(BD_LONGITUDE, data.longitude, 1e-4);
		assertEquals(12, data.accuracy, 0);
	}

	@Test
	public void offlineMapDownloadReportsProgress() throws Exception
	{
		File server = new File(app.activity.getCacheDir(), "server");
		server.mkdir();
		RandomAccessFile city = new RandomAccessFile(new File(server, "131_Beijing"), "rw");
		// 81920 bytes in 32 KiB chunks are 32768 + 32768 + 16384, so three progress reports.
		city.setLength(80 * 1024);
		city.close();
		System.setProperty("baidu.offline.server", server.getPath());

		App.Callback download = app.exec("BaiduMap", "downloadOfflineMap", "Beijing");
		// The download runs on Cordova's thread pool, not on this thread.
		awaitDownloads(1);
		// Three chunks, and update downloads nothing more, the copy being current.
		assertEquals(3, download.results.size());
		JSONObject progress = new JSONObject(download.last().getMessage());
		// Type 0, state the city id 131, all 81920 bytes of 81920, so ratio 100.
		assertEquals("0 131 Beijing 81920 81920 100", progress.getInt("type") + " " + progress.getInt("state") + " "
				+ progress.getString("cityName") + " " + progress.getInt("size") + " " + progress.getInt("serversize")
				+ " " + progress.getInt("ratio"));

		App.Callback missing = app.exec("BaiduMap", "downloadOfflineMap", "Atlantis");
		awaitDownloads(2);
		assertEquals(PluginResult.Status.ERROR.ordinal(), missing.last().getStatus());
	}

	@Test
	public void unknownActionIsAnError() throws Exception
	{
		App.Callback callback = app.exec("BaiduMap", "zoom", "m1");
		assertFalse(callback.returned);
		assertEquals("Unknown action zoom", callback.last().getStrMessage());
	}

	private static void assertOk(App.Callback callback)
	{
		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
	}

	private void awaitDownloads(int count) throws Exception
	{
		// The pool also holds Cordova's page load timeout, which waits on.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) app.plugin("BaiduMap").cordova.getThreadPool();
		// Polls for up to about 10 s (1000 times 10 ms) and then returns without failing, leaving
		// the assertions that follow to report a late download.
		for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < count; i++)
		{
			Thread.sleep(10);
		}
	}

	/** The open map views, laid out. */
	private List<MapView> mapViews()
	{
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = app.activity.findViewById(android.R.id.content);
		List<MapView> maps = new ArrayList<MapView>();
		// Child order is kept, so index 0 is the oldest map still attached and the last one is on
		// top.
		for (int i = 0; i < content.getChildCount(); i++)
		{
			if (content.getChildAt(i) instanceof MapView)
			{
				maps.add((MapView) content.getChildAt(i));
			}
		}
		return maps;
	}

	private String iconUrl() throws Exception
	{
		File icon = new File(app.activity.getCacheDir(), "icon.png");
		FileOutputStream out = new FileOutputStream(icon);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return icon.toURI().toString();
	}

	private static void tap(View view, float x, float y)
	{
		// MapView acts on the up event only; the down event comes first, as in a real tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
