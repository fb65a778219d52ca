// Stand-in for Baidu's map SDK: hears of offline map downloads.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener
{
	/** Type 0: the city whose id is state has downloaded another chunk. */
	void onGetOfflineMapState(int type, int state);
}
