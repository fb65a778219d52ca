// Stand-in for Baidu's map SDK: a city that the server has a map of.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord
{
	public final int cityID;
	public final String cityName;

	MKOLSearchRecord(int cityID, String cityName)
	{
		this.cityID = cityID;
		this.cityName = cityName;
	}
}
