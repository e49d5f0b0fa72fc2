/*
 * Round-trips text through GZipUtils' string and byte forms, including Chinese text with both the
 * default and an explicit UTF-8 charset. It also pins what empty or non-gzip input returns.
 */
package com.dorlevik.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GZipUtilsTest {
    private static final String TEXT = "{\"method\":\"login\",\"user\":\"zhangsan\"}";

    @Test
    public void roundTrips() {
        String packed = GZipUtils.compressToString(TEXT);
        assertNotEquals(TEXT, packed);
        assertEquals(TEXT, GZipUtils.uncompressToString(packed));
        assertEquals(TEXT, GZipUtils.uncompressToString(GZipUtils.compressToByte(TEXT)));
        String chinese = "打卡成功：张三 08:30";
        assertEquals(chinese, GZipUtils.uncompressToString(GZipUtils.compressToByte(chinese, "UTF-8"), "UTF-8"));
        assertEquals(chinese, GZipUtils.uncompressToString(GZipUtils.compressToByte(chinese)));
    }

    @Test
    public void emptyAndBrokenInput() {
        // Empty input compresses to empty text in the string form but to null in the byte form.
        assertEquals("", GZipUtils.compressToString(""));
        assertNull(GZipUtils.compressToByte(""));
        assertNull(GZipUtils.uncompressToString(new byte[0]));
        // Text that is not gzip data decodes to null rather than throwing.
        assertNull(GZipUtils.uncompressToString("not gzip"));
    }
}
