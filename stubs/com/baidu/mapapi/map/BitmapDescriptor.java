// Stand-in for Baidu's map SDK: an icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor
{
	public final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
