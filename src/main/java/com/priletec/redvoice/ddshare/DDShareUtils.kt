/*
 * Persists a user code and a raw JSON user-info string in a key-value store named by FILE_NAME,
 * and reads the info back as a DDUserInfoBean. All access goes through the companion object, so
 * every caller shares one store instance created on first use. Saving ignores null or empty input,
 * so an earlier value survives; only the clean methods remove a key.
 */
package com.priletec.redvoice.ddshare

import com.dorlevik.rssdk.module.datastorage.RsDataStorage
import com.dorlevik.rssdk.utils.GsonUtils

import kotlin.LazyThreadSafetyMode

class DDShareUtils {
    companion object {

        private const val FILE_NAME = "dd_share"

        private const val USER_CODE = "user_code"
        private const val USER_INFO = "user_info"


        /**
         * Created under a lock, so concurrent first calls still get one instance.
         */
        private val rsDataStorage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RsDataStorage(FILE_NAME)
        }

        fun saveDDUserCode(code: String?) {
            if (!code.isNullOrEmpty())
                rsDataStorage.encode(USER_CODE, code)
        }

        fun getDDUserCode(): String = rsDataStorage.decodeString(USER_CODE, "")

        fun cleanDDUserCode() {
            rsDataStorage.removeValueForKey(USER_CODE)
        }

        fun saveDDUserInfo(userInfo: String?) {
            if (!userInfo.isNullOrEmpty())
                rsDataStorage.encode(USER_INFO, userInfo)
        }

        fun getDDUserInfo(): DDUserInfoBean? = GsonUtils.fromJson(rsDataStorage.decodeString(USER_INFO, ""), DDUserInfoBean::class.java)

        fun cleanDDUserInfo() {
            rsDataStorage.removeValueForKey(USER_INFO)
        }

    }
}
