// Stand-in for Baidu's location SDK: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	/** "bd09ll" gives fixes in Baidu coordinates; anything else leaves them GPS (WGS-84). */
	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}
}
