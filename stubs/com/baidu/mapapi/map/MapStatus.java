// Stand-in for Baidu's map SDK: the centre of a map and what it shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus
{
	public final LatLng target;
	public final LatLngBounds bound;

	MapStatus(LatLng target, LatLngBounds bound)
	{
		this.target = target;
		this.bound = bound;
	}
}
