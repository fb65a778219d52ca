// Stand-in for Baidu's map SDK: how far a city's download is.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement
{
	public String cityName;
	/** Bytes downloaded, bytes on the server, and the percent that makes. */
	public int size;
	public int serversize;
	public int ratio;
	/** 1 while downloading, 2 once done. */
	public int status;
}
