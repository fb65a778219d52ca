// Stand-in for Baidu's map SDK: how the my-location point is shown, which this stand-in does not
// draw.
package com.baidu.mapapi.map;

public class MyLocationConfiguration
{
	public enum LocationMode
	{
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker)
	{
	}
}
