// Stand-in for Baidu's map SDK.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromBitmap(Bitmap bitmap)
	{
		// Ignores the bitmap; Baidu's descriptor carries it as the icon.
		return new BitmapDescriptor();
	}
}
