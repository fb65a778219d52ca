// Stand-in for Baidu's map SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory
{
	public static MapStatusUpdate newLatLng(LatLng target)
	{
		return new MapStatusUpdate(target);
	}
}
