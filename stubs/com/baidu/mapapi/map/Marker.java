// Stand-in for Baidu's map SDK: an icon at a point of a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay
{
	final LatLng position;

	Marker(LatLng position)
	{
		this.position = position;
	}

	public void setTitle(String title)
	{
	}
}
