// Stand-in for Baidu's map SDK: how far a city's download is.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement
{
	public static final int DOWNLOADING = 1;
	public static final int FINISHED = 2;

	public String cityName;
	/** Bytes downloaded so far. */
	public int size;
	/** Bytes on the server. */
	public int serversize;
	/** Percent downloaded. */
	public int ratio;
	public int status;
}
