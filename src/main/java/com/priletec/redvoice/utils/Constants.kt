package com.priletec.redvoice.utils

/**
 * 应用接口地址常量
 */
object Constants {
    /**
     * 保存MD文档到云笔记（参数 mdTitle、mdContent、officeId，返回 result 为文档 officeId）
     */
    const val EDIT_MD_CONTENT = "/DorlevikPlatform/MobileInterface/ios.mb?method=editMdContent"
}
