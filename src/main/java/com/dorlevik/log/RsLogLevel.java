package com.dorlevik.log;

/**
 * Log levels of RsLog. RsLog filters by ordinal(), so the order runs from the most verbose to NONE.
 */
public enum RsLogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
}
