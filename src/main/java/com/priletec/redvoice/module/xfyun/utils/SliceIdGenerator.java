/*
 * Hands out ten-letter ids that count upward like a base-26 number over 'a' to 'z', carrying from
 * the rightmost letter, with the counter kept per generator in slice.
 */
package com.priletec.redvoice.module.xfyun.utils;

/**
 * 产生sliceId工具
 */

public class SliceIdGenerator {
    /**
     * The last char sits just before 'a', so the first call yields "aaaaaaaaaa" and the second
     * "aaaaaaaaab".
     */
    private static final String INIT_STR = "aaaaaaaaa`";
    private int len = 0;
    private char[] slice;

    public SliceIdGenerator() {
        this.len = 10;
        this.slice = INIT_STR.toCharArray();
    }

    // 获取自增sliceid
    public String getNextSliceId() {
        int i = 0;
        int j = len - 1;
        while ((i < len) && (j >= 0)) {
            if (slice[j] == 'z') {
                slice[j] = 'a';
            } else {
                slice[j]++;
                break;
            }
            i++;
            j--;
        }
        return new String(slice);
    }
}
