package com.dorlevik.rssdk.ui.imageselector.bean

class RsFolder {

    /** 图像的所在文件夹名 */
    var name: String? = null
    /** 图像文件夹路径 */
    var path: String? = null
    /** 封面对象 */
    var cover: RsImage? = null
    /** 当前文件夹下图片的集合 */
    var images: ArrayList<RsImage>? = null
    /**
     * True for the folder currently chosen; the folder list shows its indicator only then.
     */
    var selected:Boolean = false
    /** The same flag, under the name the rsbaselib picker writes. */
    @set:JvmName("setIsSelected")
    var isSelected: Boolean by this::selected

    override fun toString(): String {
        return "RsFolder(name=$name, path=$path, cover=$cover, images=$images, selected=$selected)"
    }
}
