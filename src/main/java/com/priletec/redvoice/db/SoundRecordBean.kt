/*
 * Holds one sound recording's metadata: every delegated property reads and writes the map entry
 * named after it, so the map is the only storage and toString shows all of it. The secondary
 * constructor starts from an empty map and sets the local path, file name and all five status
 * flags to 0. Reading a non-null property whose key was never stored throws
 * NoSuchElementException.
 */
package com.priletec.redvoice.db

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * The map is kept as passed, not copied, so changes made through the properties and direct changes
 * to the map show up in each other.
 */
class SoundRecordBean(val map: HashMap<String, Any?>) : RsJsonTag {
    /**
     * 声音文件名
     * 声音文本文件名
     * 标记文件名
     */
    var sound_file_name: String? by map
    var text_file_name: String by map
    var md_file_name: String? by map

    var user_id: String by map
    var user_name: String by map

    /**
     * 声音文件本地路径
     * 声音文本文件本地路径
     * 标记文本文件本地路径
     */
    var sound_file_loc_path: String by map
    var text_file_loc_path: String by map
    var md_file_loc_path: String? by map

    /**
     * 声音文件id
     * 声音文本文件id
     * 标记文件id
     */
    var sound_file_id: String by map
    var text_file_id: String by map
    var md_file_id: String? by map


    /**
     * 声音文件、声音文本文件、标记文本文件上传状态
     * 0表示未上传、1表示已上传
     */
    var sound_is_uploaded: Int by map
    var text_is_uploaded: Int by map
    var md_is_uploaded: Int by map

    /**
     * 请求转写任务的taskid
     */
    var xfyun_task_id: String by map

    /**
     * 请求转写服务后，转写服务的返回结果，标记是否是正确的返回
     * 0表示 转写转写服务没有正确的返回，1表示有返回
     */
    var xfyun_is_result: Int by map

    /**
     * 转写结果是否已上传
     * 0表示未上传、1表示已上传
     */
    var xfyun_is_uploaded: Int by map

    /**
     * 文本文件的保存路径
     */
    var text_file_save_path: String by map

    /**
     * 声音文件的保存路径
     */
    var sound_file_save_path: String by map

    /**
     * 文本文件的简要内容
     */
    var text_short_content: String by map

    /**
     * 录音的时长 sound_record_duration
     */
    var sound_record_duration: Int by map

    /**
     * 录制地点
     */
    var loc_addrStr: String by map
    var loc_latitude: Double by map
    var loc_longitude: Double by map

    var c_date: Long by map
    var c_date_str: String by map

    var _id: Long by map

    /**
     * For a null or empty path, neither the path nor the name is stored, so reading
     * sound_file_loc_path throws.
     */
    constructor(soundFileLocPath: String?) : this(HashMap()) {
        if (!soundFileLocPath.isNullOrEmpty()) {
            sound_file_loc_path = soundFileLocPath
            //文件名
            var i = soundFileLocPath.lastIndexOf("/") + 1
            var s = soundFileLocPath.substring(i, soundFileLocPath.length)
            sound_file_name = s
        }
        // These Int flags are non-null, so storing 0 here lets them be read before any upload or
        // transcription result exists.
        sound_is_uploaded = 0
        text_is_uploaded = 0
        md_is_uploaded = 0
        xfyun_is_uploaded = 0
        xfyun_is_result = 0
    }

    /**
     * A plain field outside the map, so it is left out of toString.
     */
    var temp_title_str: String? = null

    // Java 形式的存取方法，供 Kotlin 调用方使用
    @JvmName("get_idJ") fun get_id() = _id
    @JvmName("getSound_file_nameJ") fun getSound_file_name() = sound_file_name
    @JvmName("getSound_file_loc_pathJ") fun getSound_file_loc_path() = sound_file_loc_path
    @JvmName("getText_file_loc_pathJ") fun getText_file_loc_path() = text_file_loc_path
    @JvmName("getMd_file_loc_pathJ") fun getMd_file_loc_path() = md_file_loc_path
    @JvmName("getMd_file_idJ") fun getMd_file_id() = md_file_id
    @JvmName("setMd_file_nameJ") fun setMd_file_name(value: String?) { md_file_name = value }
    @JvmName("setMd_file_loc_pathJ") fun setMd_file_loc_path(value: String?) { md_file_loc_path = value }
    @JvmName("setMd_file_idJ") fun setMd_file_id(value: String?) { md_file_id = value }
    @JvmName("setMd_is_uploadedJ") fun setMd_is_uploaded(value: Int) { md_is_uploaded = value }

    override fun toString(): String {
        return "SoundRecordBean(map=$map)"
    }

}
