/*
 * Produces a stable per-device identifier and a per-installation identifier, plus a helper that
 * logs build details. On construction the factory looks for a stored id in RsDataStorage. If none
 * is found, it hashes ANDROID_ID joined with a concatenation of Build fields through MD5, turns
 * the hash into a name-based UUID, and stores it so later constructions read it back. getInstance
 * keeps one factory per process. Installation separately keeps a random UUID in a file under the
 * app's files directory, created on the first read.
 */
package com.dorlevik.rssdk.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.datastorage.RsDataStorage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Arrays
import java.util.UUID

class RsDeviceUuidFactory private constructor(context: Context) {
    private val FILE_NAME = "rs_device_info.xml"
    private val KEY_DEVICE_ID = "device_id"

    /**
     * Storage is opened with FILE_NAME and a second name argument passed as is.
     */
    private val mRsDataStorage = RsDataStorage(FILE_NAME, "BenDevInfo")
    private var mUUID: UUID? = null

    init {
        RsLog.d("init.")
        val deviceId = mRsDataStorage.decodeString(KEY_DEVICE_ID)
        // Both null and empty count as no id yet, so a new one is derived.
        if (deviceId == null || deviceId.isEmpty()) {
            // 获取AndroidID
            // "9774d56d682e549c"为已知Bug手机的ANDROID_ID
            var androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // This specific value is not used; a random UUID replaces it, so the resulting id can
            // only be recovered from storage afterwards.
            if ("9774d56d682e549c" == androidID) {
                RsLog.d("androidId 不合法，使用随机UUID替代.")
                androidID = UUID.randomUUID().toString()
            }
            // 获取硬件信息
            val hardInfo = getHardwareInfo()
            // The input has the form "<androidId>-<hardware string>", so the same ANDROID_ID and
            // build fields give the same hash and therefore the same UUID.
            val md5 = MD5.getEncrypt("$androidID-$hardInfo")

            RsLog.d("androidId = $androidID")
            RsLog.d("hardwareInfo = $hardInfo")
            RsLog.d("md5 = $md5")

            // 生成UUID
            mUUID = UUID.nameUUIDFromBytes(md5.toByteArray())
            // Stored in the standard text form so that the else branch can parse it back with
            // UUID.fromString.
            mRsDataStorage.encode(KEY_DEVICE_ID, mUUID.toString())
        } else {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID.
            mUUID = UUID.fromString(deviceId)
        }
    }

    /**
     * 获取设备硬件信息
     *
     * @return 返回拼接后的硬件信息
     */
    private fun getHardwareInfo(): String {
        // The fields are joined with no separator; the result is used only as hash input.
        return Build.BOARD +
                Build.BRAND +
                Build.DEVICE +
                Build.DISPLAY +
                Build.HOST +
                Build.ID +
                Build.MANUFACTURER +
                Build.MODEL +
                Build.PRODUCT +
                Build.TAGS +
                Build.TYPE +
                Build.USER
    }

    /**
     * The text form of the UUID chosen in init.
     */
    val deviceUuid: String
        get() = mUUID.toString()

    /**
     * Only writes the build details to the log; nothing is returned.
     */
    fun showDeviceInfo() {
        val sb = StringBuffer()
            .append("主板： " + Build.BOARD + "\n")
            .append("系统定制商：" + Build.BRAND + "\n")
            .append("设备参数： " + Build.DEVICE + "\n")
            .append("显示屏参数：" + Build.DISPLAY + "\n")
            .append("Host值: " + Build.HOST + "\n")
            .append("修订版本列表：" + Build.ID + "\n")
            .append("硬件制造商：" + Build.MANUFACTURER + "\n")
            .append("版本：" + Build.MODEL + "\n")
            .append("手机产品名：" + Build.PRODUCT + "\n")
            .append("系统启动程序版本号： " + Build.BOOTLOADER + "\n")
            .append("描述Build的标签：" + Build.TAGS + "\n")
            .append("Builder类型：" + Build.TYPE + "\n")
            .append("User名: " + Build.USER + "\n")
            .append("硬件识别码：" + Build.FINGERPRINT + "\n")
            .append("硬件名称：" + Build.HARDWARE + "\n")
            .append("硬件序列号：" + Build.SERIAL + "\n")
            .append("CPU指令集： " + Arrays.toString(Build.SUPPORTED_ABIS) + "\n")
            .append("无线电固件版本：" + Build.getRadioVersion() + "\n")
            .append("当前开发代码: ${Build.VERSION.CODENAME}" + "\n")
            .append("源码控制版本号: ${Build.VERSION.INCREMENTAL}" + "\n")
            .append("版本字符串: ${Build.VERSION.RELEASE}" + "\n")
            .append("版本号: ${Build.VERSION.SDK_INT}" + "\n")
            .append("TIME: ${Build.TIME}" + "\n")
        RsLog.d("sb = $sb")
    }

    /**
     * 打印应用唯一标识
     */
    fun getInstallationId(context: Context) {
        // A new Installation is created on each call, so its cached sID is not reused, but the
        // file still yields the same value.
        val installationId = Installation().id(context)
        RsLog.d("installationId = $installationId")
    }

    /**
     * 应用唯一标识
     */
    class Installation {
        private var sID: String? = null
        private val INSTALLATION = "INSTALLATION"

        @Synchronized
        fun id(context: Context): String? {
            // Cached after the first successful read for the lifetime of this Installation object.
            if (sID == null) {
                val installation = File(context.filesDir, INSTALLATION)
                try {
                    // The first call writes a random UUID, and later calls read the same file
                    // back; any I/O error is rethrown as a RuntimeException.
                    if (!installation.exists()) writeInstallationFile(installation)
                    sID = readInstallationFile(installation)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
            return sID
        }

        @Throws(IOException::class)
        private fun readInstallationFile(installation: File): String {
            val f = RandomAccessFile(installation, "r")
            // The whole file is read; its length is converted to Int to size the buffer.
            val bytes = ByteArray(f.length().toInt())
            f.readFully(bytes)
            f.close()
            return String(bytes)
        }

        @Throws(IOException::class)
        private fun writeInstallationFile(installation: File) {
            val out = FileOutputStream(installation)
            val id = UUID.randomUUID().toString()
            out.write(id.toByteArray())
            out.close()
        }
    }

    companion object {
        @Volatile
        private var instance: RsDeviceUuidFactory? = null

        @Synchronized
        fun getInstance(context: Context): RsDeviceUuidFactory {
            // Only the context from the first call is used to build the instance; contexts passed
            // in later calls are ignored.
            if (instance == null) {
                synchronized(RsDeviceUuidFactory::class.java) {
                    if (instance == null) {
                        instance = RsDeviceUuidFactory(context)
                    }
                }
            }
            return instance!!
        }
    }
}
