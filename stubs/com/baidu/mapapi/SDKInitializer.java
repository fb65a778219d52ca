// Stand-in for Baidu's map SDK: keeps the application context that the offline maps store their
// files under.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	public static Context context;

	public static void initialize(Context applicationContext)
	{
		context = applicationContext;
	}
}
