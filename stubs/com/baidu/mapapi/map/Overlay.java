// Stand-in for Baidu's map SDK: a thing shown on a map.
package com.baidu.mapapi.map;

public class Overlay
{
	BaiduMap map;

	public void remove()
	{
		map.overlays.remove(this);
	}
}
