/*
 * A JSON-mapped bean for one transcribed sentence: its sequence number, begin and end markers,
 * text, speaker and flags.
 */
package com.priletec.redvoice.module.xfyun

import com.dorlevik.rssdk.bean.RsJsonTag

class XFyunTranslationTxtBean: RsJsonTag {

    /**
     * Stays -1 when the JSON supplies no sn.
     */
    var sn: Int = -1
    var bg: String? = null
    var ed: String? = null
    var onebest: String? = null // 语音转换并合成之后的文字
    var speaker: String? = null // 说话人
    var isLast: kotlin.Boolean = false // 是否最后一句
    var length: Int = 0 // 文本长度
    var isEdit: kotlin.Boolean = false // 是否可修改

    override fun toString(): String {
        return "XFyunTranslationTxtBean(sn=$sn, bg=$bg, ed=$ed, onebest=$onebest, speaker=$speaker, isLast=$isLast, length=$length, isEdit=$isEdit)"
    }
}
