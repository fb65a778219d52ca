// Stand-in for Baidu's map SDK: a text on a map, which this stand-in keeps as an overlay without
// drawing it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions
{
	public TextOptions bgColor(int color)
	{
		return this;
	}

	public TextOptions fontSize(int size)
	{
		return this;
	}

	public TextOptions fontColor(int color)
	{
		return this;
	}

	/**
	 * Ignored; Baidu's map draws this text.
	 */
	public TextOptions text(String text)
	{
		return this;
	}

	public TextOptions position(LatLng position)
	{
		return this;
	}

	@Override
	Overlay create()
	{
		return new Overlay();
	}
}
