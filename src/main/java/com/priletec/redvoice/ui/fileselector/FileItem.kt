/*
 * Carries one audio file entry for the selector list, with its path, name, time, byte size,
 * formatted size text, optional content Uri and selection flag.
 */
package com.priletec.redvoice.ui.fileselector

import android.net.Uri

import com.dorlevik.rssdk.bean.RsJsonTag

class FileItem : RsJsonTag {
    var path: String = ""
    var name: String = ""
    /**
     * Holds seconds, not milliseconds: both producers in the selector store seconds, and the
     * binder multiplies by 1000.
     */
    var time: Long = 0L
    var size: Long = 0L
    var sizeStr: String = ""
    var uri: Uri? = null
    var selected: Boolean = false

    override fun toString(): String {
        return "FileItem(path='$path', name='$name', time=$time, size=$size, sizeStr='$sizeStr', uri=$uri, selected=$selected)"
    }
}
