package com.priletec.redvoice.db

/**
 * Column names of the SoundRecord table. The sound, text and Md files each have a name, local
 * path, id and uploaded flag; only sound and text also have a server path column. These strings
 * are the stored column names, so editing one changes which column it refers to.
 */
object SoundRecordTable {
    /**表名*/
    val NAME = "SoundRecord"
    //// 用户id ////
    /**记录id*/
    val ID = "_id"

    /**用户id*/
    val USERID = "user_id"

    /****用户姓名****/
    val USERNAME = "user_name"

    //// 录音文件 ////
    /**录音文件名(带后缀)*/
    val SOUND_FILE_NAME = "sound_file_name"

    /**录音文件保存路径*/
    val SOUND_FILE_LOC_PATH = "sound_file_loc_path"

    /**录音文件id*/
    val SOUND_FILE_ID = "sound_file_id"

    /**录音文件服务器地址（用于上传） 文件保存（下载）服务器地址*/
    val SOUND_FILE_SAVE_PATH = "sound_file_save_path"

    /**是否上传成功 */
    val SOUND_IS_UPLOADED = "sound_is_uploaded"

    //// 文本文件 ////
    /**文本文件名(带后缀)*/
    val TEXT_FILE_NAME = "text_file_name"

    /**文本文件保存路径*/
    val TEXT_FILE_LOC_PATH = "text_file_loc_path"

    /**文本文件id*/
    val TEXT_FILE_ID = "text_file_id"

    /**文本文件服务器地址（用于上传） */
    val TEXT_FILE_SAVE_PATH = "text_file_save_path"

    /**是否上传成功 */
    val TEXT_IS_UPLOADED = "text_is_uploaded"

    //// Md文件 ////
    /**Md文件名(带后缀)*/
    val MD_FILE_NAME = "md_file_name"

    /**Md文件保存路径*/
    val MD_FILE_LOC_PATH = "md_file_loc_path"

    /**Md文件id*/
    val MD_FILE_ID = "md_file_id"

    /**是否上传成功 */
    val MD_IS_UPLOADED = "md_is_uploaded"

    /**文本文件内容 [短]*/
    val TEXT_SHORT_CONTENT = "text_short_content"

    /**语音文件时长*/
    val SOUND_RECORD_DURATION = "sound_record_duration"

    //// 地理位置 ////
    /**语音文件录制时地理位置*/
    val LOC_ADDRSTR = "loc_addrStr"

    /**录制时纬度*/
    val LOC_LATITUDE = "loc_latitude"

    /**录制时经度*/
    val LOC_LONGITUDE = "loc_longitude"

    //// 科大讯飞 ////
    /**科大讯飞上传后返回的id*/
    val XFYUN_TASK_ID = "xfyun_task_id"

    /**科大讯飞上传是否成功*/
    val XFYUN_IS_UPLOADED = "xfyun_is_uploaded"

    /**科大讯飞上传成功后是否完成*/
    val XFYUN_IS_RESULT = "xfyun_is_result"

    //// 文件创建时间 ////
    /**文件创建时间*/
    val C_DATE = "c_date"

    /**文件创建时间 ---- 显示用*/
    val C_DATE_STR = "c_date_str"
}
