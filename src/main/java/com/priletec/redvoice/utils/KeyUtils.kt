/*
 * Builds a key string by alternating one character of a fixed key with one character of today's
 * date in yyyyMMdd form.
 */
package com.priletec.redvoice.utils

class KeyUtils {

    companion object {
        fun getPasswordKeys(): String {
            //使用当前日期拼接 加密key
            val timeCurrentDate = TimeUtils.getCurrentDate("yyyyMMdd");
            val stringBuilder = StringBuilder()
            val cipherKey = "XXXXXXXX"
            val len = cipherKey.length
            // Index i appends key[i], then date[i]; the date must be at least as long as the key.
            for (index in 0 until len) {
                stringBuilder.append(cipherKey, index, index + 1)
                stringBuilder.append(timeCurrentDate, index, index + 1)
            }
            val passwordKeys = stringBuilder.toString();
            return passwordKeys;
        }
    }
}
