/*
 * Enumerates recording states; it declares no transitions or behaviour of its own.
 */
package com.priletec.redvoice.utils

/**
 * 录音状态
 */
enum class AudioRecordStatus {
    STATUS_NO_READY,
    STATUS_START,
    STATUS_PAUSE,
    STATUS_STOP
}
