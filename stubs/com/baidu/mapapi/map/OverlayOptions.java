// Stand-in for Baidu Map SDK: base of the shapes a map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
