// Stand-in for Baidu's map SDK: the options of a new MapView, which draws no map here and so uses
// none of them.
package com.baidu.mapapi.map;

public class BaiduMapOptions
{
	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled)
	{
		return this;
	}

	public BaiduMapOptions rotateGesturesEnabled(boolean enabled)
	{
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled)
	{
		return this;
	}
}
