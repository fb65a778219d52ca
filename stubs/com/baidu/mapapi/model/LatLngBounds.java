// Stand-in for Baidu's map SDK: a rectangle of the map.
package com.baidu.mapapi.model;

public class LatLngBounds
{
	public final LatLng northeast;
	public final LatLng southwest;

	public LatLngBounds(LatLng northeast, LatLng southwest)
	{
		this.northeast = northeast;
		this.southwest = southwest;
	}
}
