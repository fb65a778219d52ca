// Stand-in for Baidu's location SDK: hears of location fixes.
package com.baidu.location;

public interface BDLocationListener
{
	void onReceiveLocation(BDLocation location);
}
