// Stand-in for Baidu's map SDK: a new centre for a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate
{
	final LatLng target;

	MapStatusUpdate(LatLng target)
	{
		this.target = target;
	}
}
