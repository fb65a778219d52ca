// Stand-in for Baidu's map SDK: what a new overlay is made of.
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
	abstract Overlay create();
}
