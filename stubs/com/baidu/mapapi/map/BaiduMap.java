// Stand-in for Baidu's map SDK: one map view's overlays, centre, listeners and location data, at a
// fixed zoom.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface SnapshotReadyCallback
	{
		void onSnapshotReady(Bitmap bitmap);
	}

	/** Degrees per pixel at zoom level 12, where 256 pixels span 360 degrees at level 0. */
	private static final double DEGREES_PER_PIXEL = 360.0 / (256 << 12);
	/** How many pixels a tap may miss a marker by. */
	private static final int TAP_SLOP = 20;

	/** What the map shows. */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapView view;
	private LatLng target = new LatLng(39.915, 116.404);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private MyLocationData locationData;

	BaiduMap(MapView view)
	{
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options)
	{
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void clear()
	{
		overlays.clear();
	}

	/**
	 * Does nothing in this stub; Baidu's map turns its my-location layer on or off.
	 */
	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config)
	{
	}

	public void setMyLocationData(MyLocationData data)
	{
		locationData = data;
	}

	public MyLocationData getLocationData()
	{
		return locationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mapClickListener = listener;
	}

	public MapStatus getMapStatus()
	{
		// Bounds always follow this stub's fixed zoom; Baidu's map follows the zoom the user sets.
		LatLng northeast = fromScreen(view.getWidth(), 0);
		LatLng southwest = fromScreen(0, view.getHeight());
		return new MapStatus(target, new LatLngBounds(northeast, southwest));
	}

	public void setMapStatus(MapStatusUpdate update)
	{
		target = update.target;
	}

	/**
	 * Draws only the plain view background and calls back before returning; Baidu's map renders
	 * its tiles into the image.
	 */
	public void snapshot(SnapshotReadyCallback callback)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	private LatLng fromScreen(float x, float y)
	{
		return new LatLng(target.latitude - (y - view.getHeight() / 2f) * DEGREES_PER_PIXEL,
				target.longitude + (x - view.getWidth() / 2f) * DEGREES_PER_PIXEL);
	}

	/** A tap at view pixel x, y: a marker near it is clicked, else the map at that point. */
	void tap(float x, float y)
	{
		LatLng point = fromScreen(x, y);
		double slop = TAP_SLOP * DEGREES_PER_PIXEL;
		for (Overlay overlay : overlays)
		{
			if (overlay instanceof Marker && markerClickListener != null)
			{
				LatLng position = ((Marker) overlay).position;
				if (Math.abs(position.latitude - point.latitude) <= slop
						&& Math.abs(position.longitude - point.longitude) <= slop)
				{
					markerClickListener.onMarkerClick((Marker) overlay);
					return;
				}
			}
		}
		if (mapClickListener != null)
		{
			mapClickListener.onMapClick(point);
		}
	}
}
