// Stand-in for Baidu's location SDK: hands on to Android's LocationManager and passes each fix to
// the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final LocationListener fixes = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location fix)
		{
			LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
			// Only "bd09ll" converts in this stub, and any other type, or none, leaves GPS values,
			// while Baidu's client also gives other systems such as gcj02.
			if ("bd09ll".equals(option.coorType))
			{
				point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
			}
			BDLocation location = new BDLocation(point.latitude, point.longitude, fix.getAccuracy());
			for (BDLocationListener listener : listeners)
			{
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context)
	{
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public void start()
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try
		{
			manager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
			// Without the location permission no fix comes, as on a device.
		}
	}

	public void stop()
	{
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixes);
	}
}
