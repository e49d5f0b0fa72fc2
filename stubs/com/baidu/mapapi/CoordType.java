// Stand-in for Baidu Map SDK: the coordinate system the map uses.
package com.baidu.mapapi;

public enum CoordType { BD09LL }
