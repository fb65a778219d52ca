// Stand-in for Baidu's map SDK: a plain view that draws no map; a tap on it reaches its BaiduMap's
// click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View
{
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, BaiduMapOptions options)
	{
		super(context);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap()
	{
		return map;
	}

	/**
	 * Empty in this stub; Baidu's view releases its map here.
	 */
	public void onDestroy()
	{
	}

	public void showZoomControls(boolean show)
	{
	}

	public void showScaleControl(boolean show)
	{
	}

	public void setScaleControlPosition(Point position)
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			map.tap(event.getX(), event.getY());
		}
		return true;
	}
}
