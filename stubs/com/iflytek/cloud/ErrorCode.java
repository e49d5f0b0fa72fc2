// Stand-in for iFlytek MSC speech SDK: the error codes this stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech was heard before the front-end silence timeout. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** The recognizer is not listening, or is already listening. */
    public static final int ERROR_ENGINE_BUSY = 20017;
    /** createUtility was not called first. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21002;
}
