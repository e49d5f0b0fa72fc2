// Stand-in for Baidu Location SDK: a place near the located point.
package com.baidu.location;

public class Poi {
    private final String mName;
    private final String mAddr;

    Poi(String name, String addr) {
        mName = name;
        mAddr = addr;
    }

    public String getName() { return mName; }
    public String getAddr() { return mAddr; }
}
