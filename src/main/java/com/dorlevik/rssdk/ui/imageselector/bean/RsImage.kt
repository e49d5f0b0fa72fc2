/*
 * Holds one picked image's path, name, time, uri and its selected and camera flags, and flattens
 * them into a Parcel. writeToParcel and createFromParcel must keep the same field order: path,
 * name, time, uri, then the selected byte and the camera byte.
 */
package com.dorlevik.rssdk.ui.imageselector.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Desc: 图片任务对象
 */
class RsImage : Parcelable {
    var path: String? = null//图片路径
    var name: String? = null//图片名称
    var time: Long = 0//图片生成时间
    var uri: Uri? = null

    /**
     * The grid adapter reads this flag to choose the mask and indicator it shows for the cell.
     */
    var selected = false

    constructor(uri: Uri?, path: String?, name: String?, time: Long) {
        this.path = path
        this.name = name
        this.time = time
        this.uri = uri
    }

    override fun toString(): String {
        return "RsImage(path='$path', name='$name', time=$time, uri=$uri, isCamera=$isCamera, selected=$selected)"
    }


    /** 是否相机按钮，因为相机按钮也是图片，所以通过此属性判断 */
    @set:JvmName("setIsCamera")
    var isCamera = false

    /**
     * The property's setter is renamed to setIsCamera, so this explicit setCamera does not clash
     * with it on the JVM.
     */
    fun setCamera(camera: Boolean) {
        isCamera = camera
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeLong(time)
        parcel.writeParcelable(uri, flags)
        // Each flag takes one byte, 1 for true. The reader below treats any nonzero byte as true.
        parcel.writeByte((if (selected) 0x01 else 0x00).toByte())
        parcel.writeByte((if (isCamera) 0x01 else 0x00).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RsImage> {
        override fun createFromParcel(parcel: Parcel): RsImage {
            val path = parcel.readString()
            val name = parcel.readString()
            val time = parcel.readLong()
            // A null uri written above is read back as null.
            val uri: Uri? = parcel.readParcelable(Uri::class.java.classLoader)
            val selected = parcel.readByte() != 0x00.toByte()
            val isCamera = parcel.readByte() != 0x00.toByte()
            // The constructor takes only four fields, so both flags are set after it in the same
            // order they were read.
            val image = RsImage(uri, path, name, time)
            image.selected = selected
            image.isCamera = isCamera
            return image
        }

        override fun newArray(size: Int): Array<RsImage?> {
            return arrayOfNulls(size)
        }
    }
}
