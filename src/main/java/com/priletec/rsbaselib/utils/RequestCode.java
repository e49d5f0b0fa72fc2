/*
 * Start values for request code groups, spaced 16 apart, so each group can use 16 codes without
 * overlap.
 */
package com.priletec.rsbaselib.utils;

public class RequestCode {

    public static final int HOME_START = 0x10;
    public static final int SOUND_START = 0x20;
    public static final int FILE_START = 0x30;
    public static final int ATTEND_START = 0x40;
    public static final int IMAGE_START = 0x50;
}
