// Stand-in for Baidu Search SDK: the address, description and nearby places of a point, from the place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    String sematicDescription;
    List<PoiInfo> poiList;

    public String getAddress() { return address; }
    public String getSematicDescription() { return sematicDescription; }
    public List<PoiInfo> getPoiList() { return poiList; }
}
