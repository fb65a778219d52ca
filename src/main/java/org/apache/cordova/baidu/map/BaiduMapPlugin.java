/*
 * A Cordova plugin that places native map views over the web view, each keyed by an id chosen in
 * JavaScript. execute reads the action's arguments and posts the view work to the UI thread with
 * runOnUiThread, where the result goes back on the callback. The maps share four dictionaries: map
 * id to view, marker id to marker and text overlay, and a marker hash key to the callback that
 * receives that marker's clicks. init must run first, because it initializes the SDK and starts a
 * location client whose listener draws on the view last shown by open. downloadOfflineMap runs on
 * the thread pool and reports progress through onGetOfflineMapState to the stored callback.
 */
package org.apache.cordova.baidu.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapPlugin extends CordovaPlugin implements MKOfflineMapListener
{
	private final Map<String, MapView> mapDict = new HashMap<String, MapView>();
	/**
	 * Marker ids share one namespace across all maps, so reusing an id on another map overwrites
	 * the entry.
	 */
	private final Map<String, Marker> markerDict = new HashMap<String, Marker>();
	private final Map<String, Overlay> overlayDict = new HashMap<String, Overlay>();
	/**
	 * Keys are a marker's hashCode followed by "callbackId"; addMarker, the click listener and
	 * deleteMarker must build the key the same way.
	 */
	private final Map<String, CallbackContext> markerCallbackDict = new HashMap<String, CallbackContext>();

	/**
	 * The view most recently brought up by open; location fixes are drawn only on this view.
	 */
	private MapView currentMapView;

	private LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();

	private MKOfflineMap offlineMap;

	/**
	 * The callback of the latest downloadOfflineMap call; each call replaces it, and all progress
	 * events go to it.
	 */
	private CallbackContext offlineMapCb;

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		final Activity activity = this.cordova.getActivity();

		if (action.equals("init"))
		{
			SDKInitializer.initialize(activity.getApplicationContext());

			// init reads the map id from index 1, while the other actions read theirs from index
			// 0.
			final String mapId = args.getString(1);

			// The clear is only posted here; the success at the end of init is sent without
			// waiting for it to run.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);
						if (mapView != null)
						{
							BaiduMap baiduMap = mapView.getMap();
							baiduMap.clear();
						}
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});

			// Stopping the old client first keeps repeated init calls from leaving two clients
			// feeding the same listener.
			if (mLocClient != null)
			{
				mLocClient.stop();
			}
			mLocClient = new LocationClient(activity.getApplicationContext());
			mLocClient.registerLocationListener(myListener);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a location fix every 1000 ms.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();

			callbackContext.success();
		}
		else if (action.equals("open"))
		{
			final String mapId = args.getString(0);
			final String x = args.getString(1);
			final String y = args.getString(2);
			final String width = args.getString(3);
			final String height = args.getString(4);

			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;

			// Arguments arrive as whole-number strings in density-independent units and are scaled
			// to pixels with truncation: x "15" at density 1.5 gives 22. A value such as "10.5"
			// makes parseInt throw here, outside the posted runnable.
			final int rx = (int) (Integer.parseInt(x) * density);
			final int ry = (int) (Integer.parseInt(y) * density);
			final int rwidth = (int) (Integer.parseInt(width) * density);
			final int rheight = (int) (Integer.parseInt(height) * density);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);

						// Only the first open of an id creates the view. Later opens reuse it and
						// ignore the new position and size.
						if (mapView == null)
						{
							BaiduMapOptions options = new BaiduMapOptions();
							options.overlookingGesturesEnabled(false);
							options.rotateGesturesEnabled(false);
							options.scaleControlEnabled(true);

							mapView = new MapView(activity, options);
							mapDict.put(mapId, mapView);
							FrameLayout.LayoutParams curParams = new FrameLayout.LayoutParams(
									rwidth, rheight);
							curParams.leftMargin = rx;
							curParams.topMargin = ry;
							// The view is laid over the existing content, and its margins place it
							// at the requested pixel offset.
							activity.getWindow().addContentView(mapView, curParams);

							mapView.showZoomControls(false);
							mapView.showScaleControl(true);
							mapView.setScaleControlPosition(new Point(5, 5));

							BaiduMap baiduMap = mapView.getMap();
							baiduMap.setMyLocationEnabled(true);
							MyLocationConfiguration config = new MyLocationConfiguration(
									MyLocationConfiguration.LocationMode.NORMAL, true, null);
							baiduMap.setMyLocationConfigeration(config);

							baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
							{
								@Override
								public boolean onMarkerClick(Marker marker)
								{
									try
									{
										// marker callbacks are keyed by the marker's hash code
										String key = marker.hashCode() + "";
										CallbackContext cb = markerCallbackDict.get(key + "callbackId");

										PluginResult result = new PluginResult(PluginResult.Status.OK);
										// Keeping the callback lets every later click send another
										// OK result.
										result.setKeepCallback(true);
										cb.sendPluginResult(result);
									}
									catch (Exception ex)
									{
										callbackContext.error(ex.getMessage());
									}

									// Returning true marks the click as handled by this listener.
									return true;
								}
							});
						}

						// Together these make a view hidden by close without remove visible again,
						// on top of other content.
						mapView.bringToFront();
						mapView.setVisibility(View.VISIBLE);

						currentMapView = mapView;

						callbackContext.success();
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else if (action.equals("close"))
		{
			final String mapId = args.getString(0);
			final boolean remove = args.getBoolean(1);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);
						if (mapView != null)
						{
							// With remove, the id is dropped and the view destroyed, so the next open
							// creates a new view; otherwise the view is only hidden.
							if (remove)
							{
								mapDict.remove(mapId);
								mapView.setVisibility(View.GONE);
								((ViewGroup) mapView.getParent()).removeView(mapView);
								mapView.onDestroy();
							}
							else
							{
								mapView.setVisibility(View.GONE);
							}
						}

						// An unknown map id still reports success.
						callbackContext.success();
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else if (action.equals("addMarker"))
		{
			final String mapId = args.getString(0);
			final String markerId = args.getString(1);
			final double longitude = args.getDouble(2);
			final double latitude = args.getDouble(3);
			final String iconUrl = args.getString(4);
			final String title = args.getString(5);

			try
			{
				// The icon is fetched and decoded on the calling thread before the UI work is
				// posted. A malformed URL or a failed read lands in the outer catch.
				URL url = new URL(iconUrl);

				InputStream in = url.openStream();
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							MapView mapView = mapDict.get(mapId);

							if (mapView != null)
							{
								BaiduMap baiduMap = mapView.getMap();

								CoordinateConverter converter  = new CoordinateConverter();
								// Input coordinates are treated as GPS and converted into the
								// map's coordinate system before the marker is placed; LatLng
								// takes latitude first.
								converter.from(CoordinateConverter.CoordType.GPS);
								converter.coord(new LatLng(latitude, longitude));
								LatLng point = converter.convert();
								BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
								MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);
								Marker marker = (Marker) baiduMap.addOverlay(option);

								// A JSON null title arrives from getString as the text "null", so
								// it is skipped like an empty title.
								if (title != null && !"".equals(title) && !"null".equals(title))
								{
									marker.setTitle(title);

									OverlayOptions textOption = new TextOptions().bgColor(0xFBFBFB).fontSize(30).fontColor(0xFF000000).text(title).position(point);
									Overlay overlay = baiduMap.addOverlay(textOption);
									// Only titled markers get an entry here, under the same marker
									// id.
									overlayDict.put(markerId, overlay);
								}

								markerDict.put(markerId, marker);

								String key = marker.hashCode() + "";
								// On success addMarker sends no immediate result. Its callback is
								// kept and answered by later clicks on this marker.
								markerCallbackDict.put(key + "callbackId", callbackContext);
							}
						}
						catch (Exception ex)
						{
							callbackContext.error(ex.getLocalizedMessage());
						}
					}
				});
			}
			catch (Exception ex)
			{
				callbackContext.error(ex.getLocalizedMessage());
			}
		}
		else if (action.equals("deleteMarker"))
		{
			String mapId = args.getString(0);
			final String markerId = args.getString(1);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Marker marker = markerDict.get(markerId);
						
						if (marker != null)
						{							
							// The marker, its text overlay and its click callback are all removed,
							// so no stale entry keeps answering clicks.
							marker.remove();
							markerDict.remove(markerId);
							// markers without a title have no text overlay
							Overlay overlay = overlayDict.get(markerId);
							if (overlay != null)
							{
								overlay.remove();
							}
							overlayDict.remove(markerId);
							String key = marker.hashCode() + "";
							markerCallbackDict.remove(key + "callbackId");
						}

						// An unknown marker id still reports success.
						callbackContext.success();
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else if (action.equals("toCenter"))
		{
			final String mapId = args.getString(0);
			final double longitude = args.getDouble(1);
			final double latitude = args.getDouble(2);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);

						if (mapView != null)
						{
							BaiduMap baiduMap = mapView.getMap();

							CoordinateConverter converter  = new CoordinateConverter();
							// Same GPS-to-map conversion as addMarker, so centers and markers line
							// up for the same input.
							converter.from(CoordinateConverter.CoordType.GPS);
							converter.coord(new LatLng(latitude, longitude));
							LatLng desLatLng = converter.convert();

							// Moves only the center; zoom and other status values are kept.
							MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);
							baiduMap.setMapStatus(mapStatusUpdate);

							callbackContext.success();
						}
						else
						{
							callbackContext.error("Unknown map " + mapId);
						}
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else if (action.equals("getMapInfo"))
		{
			final String mapId = args.getString(0);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);
						if (mapView != null)
						{
							BaiduMap baiduMap = mapView.getMap();
							MapStatus mapStatus = baiduMap.getMapStatus();

							// The radius is half the distance between the visible bounds'
							// northeast and southwest corners, truncated: a 3001 m diagonal gives
							// 1500.
							int radius = (int) (DistanceUtil.getDistance(mapStatus.bound.northeast, mapStatus.bound.southwest) / 2);

							JSONObject result = new JSONObject();

							// The center comes back in the map's own coordinates, with no
							// conversion back to GPS.
							result.put("centerLongitude", mapStatus.target.longitude);
							result.put("centerLatitude", mapStatus.target.latitude);
							result.put("radius", radius);

							callbackContext.success(result);
						}
						else
						{
							callbackContext.error("Unknown map " + mapId);
						}
					}
					catch (Exception ex)
					{
						PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, ex.getMessage());
						callbackContext.sendPluginResult(pluginResult);
					}
				}
			});
		}
		else if (action.equals("takeSnapshot"))
		{
			final String mapId = args.getString(0);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MapView mapView = mapDict.get(mapId);
						if (mapView != null)
						{
							BaiduMap baiduMap = mapView.getMap();

							// The snapshot is asynchronous; the result is sent from
							// onSnapshotReady, not from this runnable.
							baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback()
							{
								public void onSnapshotReady(Bitmap bitmap)
								{
									try
									{
										// The file name is fixed, so each snapshot overwrites the
										// previous one.
										File fileTemp = new File(getTempDirectoryPath(), "map_snapshot.jpg");
										Uri fileUri = Uri.fromFile(fileTemp);

										try (OutputStream os = activity.getContentResolver().openOutputStream(fileUri))
										{
											// JPEG quality 30 of 100 keeps the file small.
											bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);
										}

										// JavaScript receives the file URI as a string.
										PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, fileUri.toString());
										callbackContext.sendPluginResult(pluginResult);
									}
									catch (Exception ex)
									{
										PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, ex.getMessage());
										callbackContext.sendPluginResult(pluginResult);
									}
								}
							});
						}
						else
						{
							callbackContext.error("Unknown map " + mapId);
						}
					}
					catch (Exception ex)
					{
						PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, ex.getMessage());
						callbackContext.sendPluginResult(pluginResult);
					}
				}
			});
		}
		else if (action.equals("startListener"))
		{
			final String mapId = args.getString(0);

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final MapView mapView = mapDict.get(mapId);
						if (mapView != null)
						{
							BaiduMap baiduMap = mapView.getMap();

							// Each startListener call replaces the map's click listener, so only
							// the latest callback receives clicks.
							baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
							{
								@Override
								public void onMapClick(LatLng point)
								{
									try
									{
										JSONObject json = new JSONObject();
										json.put("type", "mapClick");
										// Produces
										// {"type":"mapClick","point":{"latitude":…,"longitude":…}}
										// in the map's own coordinates.
										json.put("point", new JSONObject().put("latitude", point.latitude).put("longitude", point.longitude));

										PluginResult result = new PluginResult(PluginResult.Status.OK, json);
										// Keeping the callback lets one startListener call report
										// every later click.
										result.setKeepCallback(true);
										callbackContext.sendPluginResult(result);
									}
									catch (Exception ex)
									{
										callbackContext.error(ex.getMessage());
									}
								}

								@Override
								public boolean onMapPoiClick(MapPoi poi)
								{
									// POI taps are not consumed and send nothing to JavaScript.
									return false;
								}
							});
						}
						else
						{
							callbackContext.error("Unknown map " + mapId);
						}
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else if (action.equals("downloadOfflineMap"))
		{
			final String cityName = args.getString(0);

			// Stored before the background work starts so state callbacks can find it.
			offlineMapCb = callbackContext;

			// Inside the Runnable, this would refer to the Runnable, so the plugin is captured
			// here as the listener.
			final MKOfflineMapListener plugin = this;

			this.cordova.getThreadPool().execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Each call makes a new instance, which onGetOfflineMapState reads for
						// progress, and destroys the previous one.
						if (offlineMap != null)
						{
							offlineMap.destroy();
						}
						offlineMap = new MKOfflineMap();
						offlineMap.init(plugin);

						ArrayList<MKOLSearchRecord> records = offlineMap.searchCity(cityName);
						// The first search match is used. A null or empty result throws, and the
						// error goes to the callback.
						MKOLSearchRecord record = records.get(0);

						int cityId = record.cityID;

						// Starts the download for the city, then requests an update for it.
						offlineMap.start(cityId);
						offlineMap.update(cityId);
					}
					catch (Exception ex)
					{
						callbackContext.error(ex.getMessage());
					}
				}
			});
		}
		else
		{
			// Returning false tells Cordova the action is not handled.
			callbackContext.error("Unknown action " + action);
			return false;
		}

		return true;
	}

	@Override
	public void onGetOfflineMapState(int type, int state)
	{
		// Events that arrive before any download request are dropped.
		if (offlineMapCb != null)
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("type", type);
				json.put("state", state);

				// For type 0, state is used as the key passed to getUpdateInfo, and the matching
				// record's progress fields are added.
				if (type == 0)
				{
					MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
					if (update != null)
					{
						json.put("cityName", update.cityName);
						json.put("size", update.size);
						json.put("serversize", update.serversize);
						json.put("ratio", update.ratio);
						json.put("status", update.status);
					}
				}

				PluginResult result = new PluginResult(PluginResult.Status.OK, json);
				// Kept so that the many progress events all reach one callback.
				result.setKeepCallback(true);
				offlineMapCb.sendPluginResult(result);
			}
			catch (Exception ex)
			{
				offlineMapCb.error(ex.getMessage());
			}
		}
	}

	/**
	 * Returns the app's cache folder on external storage when it is mounted, otherwise the
	 * internal cache directory, creating it if needed.
	 */
	private String getTempDirectoryPath()
	{
		File cache = null;

		// SD Card Mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Android/data/" + cordova.getActivity().getPackageName() + "/cache/");
		}
		// Use internal storage
		else
		{
			cache = cordova.getActivity().getCacheDir();
		}

		// Create the cache directory if it doesn't exist
		cache.mkdirs();
		return cache.getAbsolutePath();
	}

	/**
	 * Turns each location fix into my-location data on the current map, using the fix's radius as
	 * accuracy and a fixed direction.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Fixes that arrive before any open, or null fixes, are ignored.
			if (location == null || currentMapView == null)
			{
				return;
			}

			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			currentMapView.getMap().setMyLocationData(locData);
		}

		/**
		 * Point-of-interest fixes are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}
}
