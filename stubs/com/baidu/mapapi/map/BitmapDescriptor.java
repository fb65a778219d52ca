// Stand-in for Baidu's map SDK: an icon, which this stand-in does not draw.
package com.baidu.mapapi.map;

public class BitmapDescriptor
{
}
