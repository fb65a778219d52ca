// Stand-in for Baidu's map SDK: a point of interest, of which this stand-in has none.
package com.baidu.mapapi.map;

public class MapPoi
{
}
