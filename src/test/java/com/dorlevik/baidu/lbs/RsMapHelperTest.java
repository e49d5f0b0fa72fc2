package com.dorlevik.baidu.lbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RsMapHelperTest {
    // a closed "U": the square 0..10 with the notch x 4..6, y 5..10 cut out of its top
    private static final List<Double> LNG = Arrays.asList(0d, 10d, 10d, 6d, 6d, 4d, 4d, 0d, 0d);
    private static final List<Double> LAT = Arrays.asList(0d, 0d, 10d, 10d, 5d, 5d, 10d, 10d, 0d);

    private static boolean in(double lng, double lat) {
        return RsMapHelper.isPointInPolygon(lng, lat, LNG, LAT);
    }

    @Test
    public void pointInPolygon() {
        assertTrue(in(2, 2));
        assertTrue(in(2, 8));   // left arm
        assertFalse(in(5, 8));  // in the notch
        assertFalse(in(12, 5)); // east of it
        assertTrue(in(10, 3));  // on an edge
        assertTrue(in(4, 5));   // on a vertex
        // rays through vertices: along the notch floor (y=5) and the arm tops (y=10)
        assertTrue(in(1, 5));
        assertFalse(in(-1, 5));
        assertFalse(in(-1, 10));
    }

    @Test
    public void pointInChina() {
        assertTrue(RsMapHelper.isPointInChinaPolygon(116.40, 39.90));  // Beijing
        assertTrue(RsMapHelper.isPointInChinaPolygon(121.47, 31.23));  // Shanghai
        assertFalse(RsMapHelper.isPointInChinaPolygon(2.35, 48.86));   // Paris
        assertFalse(RsMapHelper.isPointInChinaPolygon(-74.0, 40.7));   // New York
    }
}
