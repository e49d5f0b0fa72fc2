// Stand-in for Baidu Map SDK: initialisation, which needs nothing here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) { }
    public static void setCoordType(CoordType coordType) { }
}
