/*
 * Builds and launches an image-picking screen, then reads back what the user picked. One shared
 * RsImageSelector, obtained through create(), holds the max count, the preselected list and the
 * camera flag. The setters change that shared state and return it for chaining. start() packs the
 * state into Intent extras for RsImageSelectorActivity and records the request code. result()
 * later accepts a returned Intent only when that code matches. Because the instance is shared,
 * settings from one use carry over to the next unless set again.
 */
package com.dorlevik.rssdk.ui.imageselector.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.dorlevik.rssdk.ui.imageselector.RsImageSelectorActivity
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage

/**
 * 图片选择工具类：极简、更直接的方式实现图片选择器！
 */
class RsImageSelector private constructor() {
    /**
     * Recorded by start() so that result() can ignore results from other requests; it stays 0
     * until start is called.
     */
    private var mRequestCode = 0

    // 记录已选择的图片
    private var mResultList: ArrayList<RsImage> = ArrayList()

    // 限制最大选择数量
    private var mMaxCount: Int = 9

    //是否显示拍照按钮
    private var isShowCamera: Boolean = true

    /**
     * String keys used for the Intent extras that carry settings to the selector activity and the
     * selection back.
     */
    companion object {
        /**
         * 传递最大选定的图片数量
         */
        val EXTRA_MAX_COUNT = "max_count"

        /**
         * 传递已选数据
         */
        val EXTRA_SELECTED = "selected"

        /**
         * 传递是否显示拍照按钮
         */
        val EXTRA_IS_SHOW_CAMERA = "is_show_camera"

        /**
         * 传递选择结果
         */
        val EXTRA_RESULT = "selection_result"

        // 创建单例实例
        private var mSelector: RsImageSelector? = null

        /**
         * 创建实例（单例，首次调用时创建）
         *
         * @return 实例
         */
        fun create(): RsImageSelector? {
            // Created lazily on the first call; later calls return the same object with whatever
            // settings were last applied.
            if (mSelector == null) {
                mSelector = RsImageSelector()
            }
            return mSelector
        }
    }

    fun setMaxCount(count: Int = 9): RsImageSelector? {
        this.mMaxCount = count
        // Returns the shared instance for chaining, e.g.
        // create()?.setMaxCount(3)?.setShowCamera(false)?.start(activity, 1).
        return mSelector
    }

    fun setSelectedList(selectionList: ArrayList<RsImage>): RsImageSelector? {
        this.mResultList = selectionList
        return mSelector
    }

    fun setShowCamera(showCamera: Boolean): RsImageSelector? {
        this.isShowCamera = showCamera
        return mSelector
    }

    /**
     * 开始图片选择之旅
     *
     * @param activity    Activity
     * @param requestCode 请求标识
     */
    fun start(activity: Activity, requestCode: Int) {
        this.mRequestCode = requestCode
        activity.startActivityForResult(createIntent(activity), mRequestCode)
    }

    /**
     * 开始图片选择之旅
     *
     * @param fragment    Fragment
     * @param requestCode 请求标识
     */
    fun start(fragment: Fragment, requestCode: Int) {
        this.mRequestCode = requestCode
        // The !! throws if the fragment has no context, for example when it is not attached.
        fragment.startActivityForResult(createIntent(fragment.context!!), mRequestCode)
    }

    /**
     * 处理返回结果
     *
     * @param requestCode 请求标识
     * @param resultCode  结果标识
     * @param data        包含结果的Intent
     * @return ArrayList<RsImage>
     */
    fun result(requestCode: Int, resultCode: Int, data: Intent?): ArrayList<RsImage> {
        // Always returns a list, empty when the request was cancelled, did not match, or carried
        // no images.
        var list = arrayListOf<RsImage>()
        // All three conditions must hold, e.g. RESULT_OK for request 2 after start(…, 1) gives an
        // empty list.
        if (Activity.RESULT_OK == resultCode && mRequestCode == requestCode && data != null) {
            val result = data.getParcelableArrayListExtra<RsImage>(EXTRA_RESULT)
            if (result != null && result.size > 0) {
                list.addAll(result)
            }
        }
        return list
    }

    //创建Intent
    private fun createIntent(context: Context): Intent {
        val intent = Intent(context, RsImageSelectorActivity::class.java)
        intent.putExtra(EXTRA_MAX_COUNT, mMaxCount)
        // The current selection goes along with the limit and camera flag.
        intent.putParcelableArrayListExtra(EXTRA_SELECTED, mResultList)
        intent.putExtra(EXTRA_IS_SHOW_CAMERA, isShowCamera)
        return intent
    }
}
