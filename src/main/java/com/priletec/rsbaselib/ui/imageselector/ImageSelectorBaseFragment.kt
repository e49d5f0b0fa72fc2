/*
 * Lets the user pick up to a maximum number of images from a four-column grid, optionally led by a
 * camera cell, and returns the picks to the host activity as a parcelable list under
 * RsImageSelector.EXTRA_RESULT. Image folders arrive through the ImageDataLoadedListener
 * callbacks; the first folder fills the grid, and a lazily built popup list switches the grid to
 * another folder. Taps update mResultList and mSelectionCount together, and the submit button's
 * text and enabled state follow the list size. Loading needs storage permission and taking a photo
 * needs camera permission; a late grant comes back through resultForRequestPermissions by request
 * code.
 */
package com.priletec.rsbaselib.ui.imageselector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priletec.rsbaselib.R
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.rssdk.app.adapter.CommonAdapter2
import com.dorlevik.rssdk.ui.imageselector.bean.RsFolder
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage
import com.dorlevik.rssdk.ui.imageselector.builder.RsImageFolderBuilder
import com.dorlevik.rssdk.ui.imageselector.utils.RsImageSelector
import com.dorlevik.rssdk.utils.FilePathUtils
import com.dorlevik.rssdk.utils.PublicUtils
import com.dorlevik.rssdk.utils.RsImageLoader
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase
import org.jetbrains.anko.wrapContent
import java.io.File

/**
 * 图片选择器
 */
open class ImageSelectorBaseFragment : EHRBaseRecyclerViewFragment<RsImage>(), ImageDataLoadedListener {

    /**
     * When true, adapter position 0 is a camera cell rather than an image, which shifts the type,
     * layout and click handling below.
     */
    var isShowCamera = true
    override fun onCreateRootView(): Int {
        return R.layout.image_selector_base_fragment
    }

    /**
     *
     * 最大张数
     * */
    private var mMaxCount = 9
    /**
     * Side length in pixels of one square cell: a quarter of the first value from
     * getScreenInformation, matching the four grid columns.
     */
    private var mGridWidth = 0
    /**
     * Anchor for the folder popup, which is placed against the top layout.
     */
    private var mPopupAnchorView: View? = null
    private var mCategoryTv: TextView? = null
    private var mSubmitButton: Button? = null
    /**
     * 记录选中项的内容
     * */
    private var mResultList = ArrayList<RsImage>()
    /**
     * Holds the folder list. It is created in onViewCreated, filled in onImageLoadFinished and
     * shown only by the popup.
     */
    private var mFolderAdapter: CommonAdapter2<RsFolder>? = null
    private var mFolderPopupWindow: ListPopupWindow? = null

    /**
     * 记录选中中的多少项
     * */
    private var mSelectionCount = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read before super.onViewCreated so that anything the base class sets up during that call
        // already sees the argument, not the default true. A missing arguments bundle keeps the defaults.
        isShowCamera = arguments?.getBoolean(RsImageSelector.EXTRA_IS_SHOW_CAMERA, true) ?: true
        super.onViewCreated(view, savedInstanceState)
        // An absent arguments bundle or key leaves the limit at 9.
        this.mMaxCount = arguments?.getInt(RsImageSelector.EXTRA_MAX_COUNT, 9) ?: 9
        this.mGridWidth = (PublicUtils.getScreenInformation(context)[0] / 4).toInt()
        this.mPopupAnchorView = view.findViewById(R.id.rs_image_selector_top_layout) as View
        view.findViewById<ImageView>(R.id.rs_image_selector_closed_img).setOnClickListener {
            activity?.finish()
        }
        this.mCategoryTv = view.findViewById(R.id.rs_image_selector_category_tv)
        this.mCategoryTv!!.let {
            it.setText(R.string.mis_folder_all)
            it.setOnClickListener {
                if (mFolderPopupWindow == null) {
                    createFolderPopupWindow()
                }
                // The popup is built on the first tap, so from here on this label toggles it
                // between shown and dismissed.
                if (mFolderPopupWindow?.isShowing!!) {
                    mFolderPopupWindow?.dismiss()
                } else {
                    mFolderPopupWindow?.show()
                    val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation.duration = 300
                }

            }
        }
        this.mSubmitButton = view.findViewById(R.id.rs_image_selector_commit_btn) as Button
        this.mSubmitButton?.setOnClickListener {
            // With nothing picked, the activity gets RESULT_CANCELED and no data, and is still
            // closed.
            if (mResultList.size > 0) {
                val intent = Intent()
                intent.putParcelableArrayListExtra(RsImageSelector.EXTRA_RESULT, mResultList)
                activity?.setResult(Activity.RESULT_OK, intent)
            } else {
                activity?.setResult(Activity.RESULT_CANCELED)
            }
            activity?.finish()
        }
        // Built here, before any data, so the popup can attach it whenever it is first created.
        this.mFolderAdapter = CommonAdapter2(mInflater, RsImageFolderBuilder())
        // Starts the button disabled with the plain done label, because mResultList is empty.
        updateSubmitButtonText()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A false return means the answer comes later: request code 20 is handled in
        // resultForRequestPermissions, which calls onRefreshListView on a grant.
        if (!requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 20)) {
            return
        }
        onRefreshListView()
    }

    override fun onRefreshListView() {
        // The instance is not kept; its results reach this fragment through the
        // onImageLoadedFirstPage and onImageLoadFinished callbacks.
        ImageDataSource(activity!!, this)
    }

    override fun initRVLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, 4)
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Puts a 2-pixel gap to the left of every cell but the first in each row, and below every
        // cell. For example, position 5 gives 5 % 4 = 1, a left gap of 2, while position 8 gives
        // 0, so it sits flush.
        outRect.left = 2
        if (parent.getChildLayoutPosition(view) % 4 == 0) {
            outRect.left = 0
        }
        outRect.bottom = 2
    }

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        // Pull-to-refresh is off, so reloads happen only through onRefreshListView.
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun onImageLoadedFirstPage(imageFolders: ArrayList<RsFolder>) {
        // Needs at least one folder; the grid shows the images of folder 0.
        this.notifyDataSetChanged4Adapter(imageFolders[0].images)
    }

    override fun onImageLoadFinished(allImageFolders: ArrayList<RsFolder>) {
        this.notifyDataSetChanged4Adapter(allImageFolders[0].images)
        mFolderAdapter?.let {
            // Only the full result reaches the folder popup, so an early first page never lists a
            // partial set of folders.
            it.updateDatas(allImageFolders)
            it.notifyDataSetChanged()
        }
    }

    /**
     * 生成文件夹列表
     */
    private fun createFolderPopupWindow() {
        val screenInformation = PublicUtils.getScreenInformation(context)
        mFolderPopupWindow = ListPopupWindow(activity!!)
        // The popup spans the whole screen width and wraps its height to the folder rows.
        mFolderPopupWindow?.width = screenInformation[0].toInt()
        mFolderPopupWindow?.height = wrapContent
        mFolderPopupWindow?.setModal(true)
        mFolderPopupWindow?.setAnchorView(mPopupAnchorView)
        mFolderPopupWindow?.setAdapter(mFolderAdapter)
        mFolderPopupWindow?.setOnItemClickListener { parent, v, position, id ->
            mFolderPopupWindow?.dismiss()
            // Closes the popup, then clears the isSelected flag on every folder before marking the
            // tapped one. This keeps exactly one folder flagged, puts its name on the label and
            // shows its images in the grid.
            var folder = mFolderAdapter?.getItem(position)
            if (null != folder) {
                // 更新数据集
                mFolderAdapter?.getDatas()?.let {
                    for (item in it)
                        item.isSelected = false
                }
                folder.isSelected = true
                mCategoryTv?.text = folder.name
                this.notifyDataSetChanged4Adapter(folder.images)

            }
        }

        mFolderPopupWindow?.setOnDismissListener {
        }
    }

    override fun onRVItemClick(view: View?, position: Int) {
        // With the camera cell on, position 0 is never an image, so it never reaches the getItem
        // cast below.
        if (isShowCamera && position == 0) {
            // 选中相机
            onCameraSelected()
            return
        }
        val image = getRVAdapter().getItem(position) as RsImage

        // Blocks only new picks at the limit. For example, with a maximum of 9 and 9 picked, a tap
        // on an unselected image shows the toast, while a tap on a picked one still clears it.
        if (!image.selected && mSelectionCount == mMaxCount) {
            showToast(R.string.mis_msg_amount_limit!!)
            return
        }

        // 执行选中/取消操作
        image.selected = !image.selected
        this.notifyItemChanged4Adapter(position)

        if (image.selected) {
            this.mSelectionCount++
            this.mResultList.add(image)
        } else {
            // Matching entries are collected first and removed afterwards, so mResultList is not
            // changed while it is being iterated. Every entry with the same uri goes, not just
            // one.
            this.mSelectionCount--
            // 排除多次添加相同本地地址
            val removeResult = ArrayList<RsImage>()
            for (i in mResultList) {
                if (i.uri == image.uri) {
                    removeResult.add(i)
                }
            }
            for (i in removeResult) {
                mResultList.remove(i)
            }
        }
        updateSubmitButtonText()
    }

    private fun updateSubmitButtonText() {
        // With no picks the button is disabled and shows the plain label. Otherwise the done
        // label, the pick count and the maximum are passed as format arguments to
        // mis_action_button_string.
        if (mResultList.size <= 0) {
            this.mSubmitButton?.setText(R.string.mis_action_done!!)
            this.mSubmitButton?.isEnabled = false
        } else {
            this.mSubmitButton?.isEnabled = true
            this.mSubmitButton?.text = getString(R.string.mis_action_button_string, getString(R.string.mis_action_done), mResultList.size, mMaxCount)
        }
    }

    private fun onCameraSelected() {
        // Uses the same limit as image picks, so a photo cannot be added once the count is
        // reached.
        if (mSelectionCount >= mMaxCount) {
            showToast(R.string.mis_msg_amount_limit)
            return
        }
        // Request code 19 is routed back to startCamera on a grant.
        if (!requestPermission(arrayOf(Manifest.permission.CAMERA), 19)) {
            return
        }
        startCamera()
    }

    /**
     * 开始拍照
     */
    private fun startCamera() {
        // 启动相机
        val cameraFile: File
        val cameraPath: Uri

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The photo file is named after the current time in milliseconds, with a .jpg suffix,
        // inside the image directory.
        cameraFile = File(FilePathUtils.getImageDir(context), System.currentTimeMillis().toString() + ".jpg")
        cameraPath = PublicUtils.getUrifromFile(context, cameraFile)
        val takePhotoImage = RsImage(cameraPath, cameraFile.absolutePath, cameraFile.name, System.currentTimeMillis())
        // The photo is added to the results before the camera runs and is flagged isCamera, so it
        // can be told apart from grid picks if the capture does not succeed. mSelectionCount is
        // not changed here.
        takePhotoImage.isCamera = true
        mResultList?.add(takePhotoImage)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPath)
        startActivityForResult(cameraIntent, EXTRA.ACTIVITY_REQ_IMAGE_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful capture returns at once with every earlier grid pick plus the new photo.
        if (Activity.RESULT_OK == resultCode && EXTRA.ACTIVITY_REQ_IMAGE_CAMERA == requestCode) {
            // 相机拍照
            val intent = Intent()
            intent.putParcelableArrayListExtra(RsImageSelector.EXTRA_RESULT, mResultList)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        } else if (EXTRA.ACTIVITY_REQ_IMAGE_CAMERA == requestCode) {
            // Any other result for the camera request drops the isCamera entries, so the list and
            // button go back to grid picks only.
            mResultList.removeAll { it.isCamera }
            updateSubmitButtonText()
        }
    }

    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        when (requestCode) {
            // A refusal does not retry. It shows a dialog with the matching rationale string
            // instead.
            20 -> if (hasPermission) {
                onRefreshListView()
            } else {
                showManualPermissionDialog(R.string.permission_rationale_gallery)
            }
            19 -> if (hasPermission) {
                startCamera()
            } else {
                showManualPermissionDialog(R.string.permission_rationale_camera)
            }
        }
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        // View type 0 is an image cell; any other type uses the camera layout.
        return if (viewType == 0) R.layout.image_selector_image_item_layout else R.layout.image_selector_image_item_camera_layout
    }

    override fun getRVItemViewType(position: Int): Int {
        // Type 1 marks the camera cell at position 0; every other position is type 0.
        return if (isShowCamera && position == 0) 1 else 0
    }

    override fun getRVOtherViewItemCount(): Int {
        // Reports one extra cell that is not backed by data when the camera cell is shown.
        return if (isShowCamera) 1 else 0
    }

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: RsImage?) {
        val viewType = getRVItemViewType(realPosition)
        if (viewType == 0) {
            val imageView = holder.itemView.findViewById<ImageView>(R.id.rs_image_selector_item_image)
            val indicator = holder.itemView.findViewById<ImageView>(R.id.rs_image_selector_item_indicator)
            val mask = holder.itemView.findViewById<View>(R.id.rs_image_selector_item_mask)
            // The selected state shows the mask and the selected indicator, and the unselected
            // state hides the mask. Setting both ways matters because recycled holders keep their
            // previous look.
            if (data!!.selected) {
                mask.visibility = View.VISIBLE
                indicator.setImageResource(R.drawable.rs_image_selector_selected_bg)
            } else {
                mask.visibility = View.GONE
                indicator.setImageResource(R.drawable.rs_image_selector_unselected_bg)
            }
            // Loads the image sized to one square cell, mGridWidth by mGridWidth.
            RsImageLoader.loadImage(imageView, data.uri, null, mGridWidth, mGridWidth)
        } else {
            // The camera cell gets square layout params, so it matches the image cells in the
            // grid.
            val layoutParams = FrameLayout.LayoutParams(mGridWidth, mGridWidth)
            holder.itemView.layoutParams = layoutParams
        }
    }
}
