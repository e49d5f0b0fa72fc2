/*
 * Sets up the Baidu map SDK and tests whether a longitude/latitude point lies inside a polygon,
 * with a built-in polygon for China. The test casts a horizontal ray from the point east to
 * longitude 180 and counts the polygon edges it crosses; an odd count means inside. Points on any
 * edge count as inside. Polygons are passed as parallel longitude and latitude lists whose
 * consecutive entries form the edges.
 */
package com.dorlevik.baidu.lbs;

import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 百度地图帮助类
 */
public class RsMapHelper {

    public static final int REMIND_TYPE = 1;
    /**
     * Shifted left once, so WARN_TYPE is 2 and REMIND_TYPE is 1, two distinct bits.
     */
    public static final int WARN_TYPE = REMIND_TYPE << 1;
    public static long checkStationTimestamp = System.currentTimeMillis();

    /**
     * The BD09LL coordinate type set here matches the bd09ll type requested by RsLocationClient's
     * default option.
     */
    public static void initMap(Context context) {
        // 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(context.getApplicationContext());
        // 设置坐标类型(百度地图使用)
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    private static List<Double> lngChinaBorderList = new ArrayList<>();
    private static List<Double> latChinaBorderList = new ArrayList<>();

    static {
        // The first and last points are equal, closing the ring, because isPointInPolygon only
        // joins point i to point i+1 and never wraps from the last point back to the first.
        lngChinaBorderList.add(86.383424D);
        lngChinaBorderList.add(72.695835D);
        lngChinaBorderList.add(78.435792D);
        lngChinaBorderList.add(108.165823D);
        lngChinaBorderList.add(109.490429D);
        lngChinaBorderList.add(107.57711D);
        lngChinaBorderList.add(111.109391D);
        lngChinaBorderList.add(113.317067D);
        lngChinaBorderList.add(119.645737D);
        lngChinaBorderList.add(135.68818D);
        lngChinaBorderList.add(122.736483D);
        lngChinaBorderList.add(86.383424D);

        latChinaBorderList.add(49.373595D);
        latChinaBorderList.add(39.496814D);
        latChinaBorderList.add(30.682839D);
        latChinaBorderList.add(16.49002D);
        latChinaBorderList.add(12.620026D);
        latChinaBorderList.add(7.51642D);
        latChinaBorderList.add(2.647425D);
        latChinaBorderList.add(3.239355D);
        latChinaBorderList.add(11.751241D);
        latChinaBorderList.add(48.598672D);
        latChinaBorderList.add(54.032167D);
        latChinaBorderList.add(49.373595D);
    }

    /**
     * 判断点在不在中国国内
     *
     * @param pointLng 点的经度
     * @param pointLat 点的纬度
     * @return 点在所有中国国内(包括香港，澳门，台湾)则返回true；
     */
    public static boolean isPointInChinaPolygon(double pointLng, double pointLat) {
        return isPointInPolygon(pointLng, pointLat, lngChinaBorderList, latChinaBorderList);
    }

    /**
     * 多边形填充算法，判断点在不在多边形内部
     *
     * @param pointLng 点的经度
     * @param pointLat 点的纬度
     * @param lngList  依次连成多边形的点的经度
     * @param latList  依次连成多边形的点的纬度
     * @return 点在多边形内部则返回true；在边上则返回true；在多边形之外则返回false；
     */
    public static boolean isPointInPolygon(double pointLng, double pointLat, List<Double> lngList, List<Double> latList) {
        int counter = 0; //交叉点数

        // Stops at size()-1 because each edge joins point i and point i+1; an empty list skips the
        // loop and yields false.
        for (int i = 0; i < lngList.size() - 1; i++) {
            double slon = lngList.get(i);
            double slat = latList.get(i);
            double elon = lngList.get(i + 1);
            double elat = latList.get(i + 1);
            // 点在多边形的边上
            if (isPointOnLine(pointLng, pointLat, slon, slat, elon, elat)) {
                return true;
            }
            // 排除特殊情况：水平边
            if (Math.abs(slat - elat) < 0.000000001) {
                // A horizontal edge is parallel to the ray and cannot give a single crossing; a
                // point lying on it was already handled above.
                continue;
            }

            // A vertex on the ray is counted only by the edge for which it is the higher endpoint,
            // so a vertex the boundary passes through counts once, while a peak or valley counts
            // twice or not at all, which keeps the parity right.
            if (isPointOnLine(slon, slat, pointLng, pointLat, 180, pointLat)) { // 如果起点在水平射线上
                if (slat > elat) {
                    counter++;
                }
            } else if (isPointOnLine(elon, elat, pointLng, pointLat, 180, pointLat)) { // 如果终点在水平射线上
                if (elat > slat) {
                    counter++;
                }
            } else if (isIntersect(slon, slat, elon, elat, pointLng, pointLat, 180, pointLat)) { // 射线与边相交
                counter++;
            }
        }
        // Example: a point inside a square crosses only its right edge, so the counter is 1 and
        // the result is true; a point left of the square crosses both sides, 2, so false.
        if (counter % 2 == 1) { // 射线与多边形交点为奇数，点在多边形之内 
            return true;
        } else { // 射线与多边形交点为偶数，点在多边形之外 
            return false;
        }
    }

    // 判断点是否在线上
    private static boolean isPointOnLine(double pointLng, double pointLat, double slng, double slat, double elng, double elat) {
        boolean flag = false;
        double ESP = 1e-9;// 精度
        // A cross product near zero means collinear; the two products being <= 0 mean each
        // coordinate lies between the endpoints', so the point is within the segment, endpoints
        // included.
        if ((Math.abs(Multiply(pointLng, pointLat, slng, slat, elng, elat)) < ESP)
                && ((pointLng - slng) * (pointLng - elng) <= 0)
                && ((pointLat - slat) * (pointLat - elat) <= 0))
            flag = true;
        return flag;
    }

    // 判断线段是否相交 
    // return true表示相交，否则false
    private static boolean isIntersect(double pointLng1, double pointLat1, double pointLng2, double pointLat2,
                                       double pointLng3, double pointLat3, double pointLng4, double pointLat4) {
        boolean flag = false;
        // d is the cross product of the two direction vectors; 0 means the segments are parallel,
        // which is reported as no intersection.
        double d = (pointLng2 - pointLng1) * (pointLat4 - pointLat3) - (pointLat2 - pointLat1) * (pointLng4 - pointLng3);
        if (d != 0) {
            // r and s are the fractions along each segment where the crossing point lies, and both
            // in [0,1] means it is on both. Example: segment (0,0)-(2,2) and ray (0,1)-(180,1)
            // give d = -360, r = 0.5 and s ≈ 0.0056, so the result is true.
            double r = ((pointLat1 - pointLat3) * (pointLng4 - pointLng3) - (pointLng1 - pointLng3) * (pointLat4 - pointLat3)) / d;
            double s = ((pointLat1 - pointLat3) * (pointLng2 - pointLng1) - (pointLng1 - pointLng3) * (pointLat2 - pointLat1)) / d;
            if ((r >= 0) && (r <= 1) && (s >= 0) && (s <= 1)) {
                flag = true;
            }
        }
        return flag;
    }

    // 叉乘
    private static double Multiply(double px0, double py0, double px1, double py1, double px2, double py2) {
        // Cross product of (p1 - p0) and (p2 - p0); for example, p0 (1,1), p1 (0,0), p2 (2,2)
        // gives (-1)(1) - (1)(-1) = 0, which means the points are collinear.
        return ((px1 - px0) * (py2 - py0) - (px2 - px0) * (py1 - py0));
    }

}
