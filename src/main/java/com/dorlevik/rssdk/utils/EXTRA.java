/*
 * Shared Intent extra keys, plus the request codes that callers match in onActivityResult.
 */
package com.dorlevik.rssdk.utils;

/**Intent传值使用的字段统一此类获取
 */
public class EXTRA {
    /**
     * Each key is a distinct string, so a value put under one constant is read back only with that
     * same constant.
     */
    public static final String BOOLEAN = "extra_boolean";
    public static final String DOUBLE = "extra_double";
    public static final String CONNTENT = "extra_content";
    public static String DATA = "extra_data";
    public static final String DATA_1 = "extra_data1";
    public static final String DATA_2 = "extra_data2";
    public static final String DATA_3 = "extra_data3";

    //activity的数据相当于方法返回值，可以在ActivityResult中获取，对应requestCode
    public static final int ACTIVITY_REQ_IMAGE_CAMERA = 17;

    //请求相册
    public static final int ACTIVITY_REQ_IMAGE_GALLERY = 18;
}
