// Stand-in for Baidu's location and search back end: the small place list that locations, reverse geocoding and POIs answer from, with distance helpers.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Places {
    /** name, address, province, latitude, longitude (bd09ll). */
    private static final Object[][] PLACES = {
            {"中关村广场购物中心", "北京市海淀区中关村大街15号", "北京市", 39.9839, 116.3165},
            {"海龙大厦", "北京市海淀区中关村大街1号", "北京市", 39.9851, 116.3153},
            {"海淀黄庄地铁站", "北京市海淀区中关村大街与知春路交叉口", "北京市", 39.9820, 116.3240},
            {"中国人民大学", "北京市海淀区中关村大街59号", "北京市", 39.9740, 116.3160},
            {"北京大学", "北京市海淀区颐和园路5号", "北京市", 39.9990, 116.3160},
            {"五道口购物中心", "北京市海淀区成府路28号", "北京市", 39.9930, 116.3380},
            {"清华大学", "北京市海淀区双清路30号", "北京市", 40.0030, 116.3330},
            {"知春路地铁站", "北京市海淀区知春路与学院路交叉口", "北京市", 39.9830, 116.3460},
            {"国家图书馆", "北京市海淀区中关村南大街33号", "北京市", 39.9480, 116.3290},
            {"中关村软件园", "北京市海淀区东北旺西路8号", "北京市", 40.0494, 116.2894},
            {"陆家嘴中心绿地", "上海市浦东新区陆家嘴环路", "上海市", 31.2420, 121.5080},
            {"天府广场", "四川省成都市青羊区人民南路一段", "四川省", 30.6630, 104.0720},
    };

    /** The fixed point used when the run gives no location. */
    public static final double DEFAULT_LAT = 39.9842;
    public static final double DEFAULT_LNG = 116.3170;

    private Places() { }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double r = 6378137.0;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a sphere of radius 6378137 m. The min(1, …) keeps rounding from
        // pushing asin past its domain.
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String direction(LatLng from, LatLng to) {
        double y = Math.sin(Math.toRadians(to.longitude - from.longitude)) * Math.cos(Math.toRadians(to.latitude));
        double x = Math.cos(Math.toRadians(from.latitude)) * Math.sin(Math.toRadians(to.latitude))
                - Math.sin(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude)) * Math.cos(Math.toRadians(to.longitude - from.longitude));
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        // Rounds the bearing to the nearest of eight 45° sectors. The % 8 folds bearings of 337.5°
        // and above back to 北: for 350°, 350/45 rounds to 8, which becomes 0.
        return names[(int) Math.round(bearing / 45) % 8];
    }

    private static PoiInfo toPoi(Object[] row, LatLng from) {
        PoiInfo p = new PoiInfo();
        p.name = (String) row[0];
        p.address = (String) row[1];
        p.location = new LatLng((Double) row[3], (Double) row[4]);
        p.distance = (int) Math.round(distance(from, p.location));
        p.direction = direction(from, p.location);
        return p;
    }

    /** The places nearest to the point, closest first. */
    public static List<PoiInfo> nearest(LatLng point, int max) {
        List<PoiInfo> all = new ArrayList<>();
        for (Object[] row : PLACES) all.add(toPoi(row, point));
        all.sort(Comparator.comparingInt(p -> p.distance));
        return new ArrayList<>(all.subList(0, Math.min(max, all.size())));
    }

    /** Province of the nearest place. */
    public static String province(LatLng point) {
        Object[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (Object[] row : PLACES) {
            double d = distance(point, new LatLng((Double) row[3], (Double) row[4]));
            if (d < bestDist) {
                bestDist = d;
                best = row;
            }
        }
        return (String) best[2];
    }

    /** First place whose name or address contains the text, or null. */
    public static PoiInfo find(String text) {
        if (text == null || text.isEmpty()) return null;
        for (Object[] row : PLACES) {
            if (((String) row[0]).contains(text) || ((String) row[1]).contains(text)
                    || text.contains((String) row[0])) {
                // Measures from the place's own point, so its distance is 0 and its direction is
                // 北, since atan2(0, 0) is 0.
                return toPoi(row, new LatLng((Double) row[3], (Double) row[4]));
            }
        }
        return null;
    }
}
