/*
 * Lets the user pick images from the device's media store, up to a maximum count, or take a new
 * photo, and hands the picks back to the hosting activity as its result. Once storage read
 * permission is held, a cursor loader queries JPEG and PNG images, newest first. The loader
 * callback reads the cursor in a background task, building RsImage rows and per-directory RsFolder
 * groups. On the main thread it then pushes them into the grid adapter and the folder adapter.
 * More than one page of rows is read in two passes: the first page, then the rest. Grid taps
 * toggle selection and keep mResultList and mSelectionCount in step, and the folder popup swaps
 * the grid's data for one folder's images. The submit button, close button and a returned camera
 * shot each finish the activity.
 */
package com.dorlevik.rssdk.ui.imageselector

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.R
import com.dorlevik.rssdk.app.adapter.CommonAdapter2
import com.dorlevik.rssdk.app.adapter.IViewCreator2
import com.dorlevik.rssdk.app.fragment.RsBaseFragment
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.ui.imageselector.bean.RsFolder
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage
import com.dorlevik.rssdk.ui.imageselector.builder.RsImageFolderBuilder
import com.dorlevik.rssdk.ui.imageselector.builder.RsImageGridBuilderAdapter
import com.dorlevik.rssdk.ui.imageselector.utils.RsImageSelector
import com.dorlevik.rssdk.utils.FilePathUtils
import com.dorlevik.rssdk.utils.PublicUtils

import java.io.File

import org.jetbrains.anko.wrapContent

/**
 * Reads EXTRA_IS_SHOW_CAMERA, EXTRA_SELECTED and EXTRA_MAX_COUNT from its arguments, and returns
 * the selection under EXTRA_RESULT.
 */
class RsImageSelectorFragment : RsBaseFragment(), AdapterView.OnItemClickListener {

    private lateinit var mInflater: LayoutInflater
    private var mGridView: GridView? = null
    private var mFolderPopupWindow: ListPopupWindow? = null
    private var mCategoryTv: TextView? = null
    private var mPopupAnchorView: View? = null
    /**
     * Request code for the storage read permission, matched in onRequestPermissionsResult before
     * the loader is started.
     */
    private val REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101
    private var mSubmitButton: Button? = null
    private var mShadowBgView: View? = null

    /**
     * When true, grid position 0 is the camera cell, so onItemClick shifts every image position
     * down by one.
     */
    private var isShowCamera: Boolean = true
    /**
     * Default limit, overwritten from EXTRA_MAX_COUNT in onViewCreated and checked before each new
     * selection or camera launch.
     */
    private var mMaxCount: Int = 9

    /**
     * Counts selected images and starts at the size of the preselected list; it is compared
     * against mMaxCount, while the submit text uses mResultList.size.
     */
    private var mSelectionCount: Int = 0
    private var mAdapter: RsImageGridBuilderAdapter? = null
    private var mFolderAdapter: CommonAdapter2<RsFolder>? = null
    /**
     * Images to return, seeded from EXTRA_SELECTED; each background pass clones it to mark
     * preselected rows without changing it.
     */
    private var mResultList: ArrayList<RsImage> = ArrayList<RsImage>()
    /**
     * Set after the final pass adds the "all" folder; later onLoadFinished calls then return at
     * once so images and folders are not added a second time.
     */
    private var hasFolderGened = false
    /**
     * Entry that startCamera put into mResultList, kept so it can be removed if the capture does
     * not come back with RESULT_OK.
     */
    private var mCameraImage: RsImage? = null

    /**
     * 50 * 16 = 800 rows; a cursor with 800 rows or fewer is read in a single pass.
     */
    private val mRsImagePageSize = 50 * 16       // 默认的分页加载大小
    private val mLoaderCallback = object : LoaderManager.LoaderCallbacks<Cursor> {

        // Code below addresses these columns by index, so the order matters: [2] date added
        // (sort), [3] MIME type (filter), [4] size (filter), [5] row id (content URI).
        val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID
        )

        override fun onCreateLoader(p0: Int, p1: Bundle?): Loader<Cursor> {
            // Selects rows with size > 0 whose MIME type is image/jpeg or image/png; the two
            // selection args fill the two "?" in order, and the newest rows come first.
            return CursorLoader(
                activity!!,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                IMAGE_PROJECTION[4] + ">0 AND (" +
                        IMAGE_PROJECTION[3] + "=? OR " + IMAGE_PROJECTION[3] + "=?) ",
                arrayOf("image/jpeg", "image/png"),
                IMAGE_PROJECTION[2] + " DESC"
            )
        }

        // A null or empty cursor does nothing, so no folders or images are added.
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            if (null != cursor && cursor.count > 0) {
                if (hasFolderGened) {
                    return
                }
                // For example, 1200 rows gives false, so rows 0..799 are read first and rows
                // 800..1199 after; 300 rows gives true and one pass reads all.
                val isAllLoading: Boolean = cursor.count <= mRsImagePageSize
                RsLog.d("data.count = " + cursor.count)

                // handleRsImages reads the current row before it moves, so the cursor must already
                // sit on a valid row.
                cursor.moveToFirst()        // 先移动到第一条数据
                handleRsImages(isAllLoading, cursor)    // 处理第一页的数据（后续分页加载）
            }

        }

        /**
         * @param isAllLoading true加载所有，false加载第一页
         */
        fun handleRsImages(isAllLoading: Boolean, data: Cursor?) {
            // A closed cursor is skipped, since the loader may be destroyed between passes.
            if (null != data && data.count > 0 && !data.isClosed) {
                AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<RsImage>>() {
                    // Folders first seen in this pass are kept here. They reach the folder adapter
                    // only in onPostExecute, on the main thread.
                    private val tempFolders = ArrayList<RsFolder>()
                    private val tempFolderImages = ArrayList<Pair<RsFolder, RsImage>>()

                    override fun doInBackground(vararg p0: Any?): ArrayList<RsImage> {
                        val startTime = System.currentTimeMillis() / 1000

                        var hasNext: Boolean = false
                        var parentFile: File? = null
                        val tempDatas: ArrayList<RsImage> = ArrayList()
                        // 复制已选择的图片列表，用于标记相册中已选择的图片
                        val tempResults: ArrayList<RsImage> =
                            mResultList.clone() as ArrayList<RsImage>
                        try {
                        do {
                            val path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]))
                            val name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]))
                            val dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]))
                            val id = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[5]))

                            // Selected images are matched to rows by this content URI, not by
                            // path.
                            val uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                id
                            )
                            // Rows whose file is gone from disk or whose display name is empty are
                            // skipped, but the cursor still advances past them.
                            if (fileExist(path) && !TextUtils.isEmpty(name)) {
                                val image = RsImage(
                                    uri,
                                    path,
                                    name, dateTime
                                )
                                tempDatas.add(image)
                                // 添加文件夹信息
                                parentFile = File(path).parentFile
                                if (null != parentFile && parentFile.exists()) {
                                    val folderPath = parentFile.absolutePath
                                    // Lookup order: first folders created in this pass, then
                                    // folders already in the folder adapter from an earlier pass.
                                    // Only when both miss is a new folder made.
                                    var folder: RsFolder? = tempFolders.firstOrNull {
                                        TextUtils.equals(it.path, folderPath)
                                    }
                                    val shownFolder = if (null == folder) getFolderByPath(folderPath) else null
                                    if (null != shownFolder) {
                                        // A shown folder gets its images on the main thread.
                                        tempFolderImages.add(Pair(shownFolder, image))
                                    } else if (null == folder) {
                                        // Because rows arrive newest first, the cover is the
                                        // newest image of that folder within this pass.
                                        folder = RsFolder()
                                        folder.path = folderPath
                                        folder.name = parentFile.name
                                        folder.cover = image        // 封面
                                        val imageList = ArrayList<RsImage>()
                                        imageList.add(image)
                                        folder.images = imageList
                                        tempFolders.add(folder)
                                    } else {
                                        folder.images?.add(image)
                                    }
                                }

                                // 更新selected 【相册列表中存在包中选择的列表数据】
                                tempResults.firstOrNull {
                                    image.uri == it.uri
                                }?.apply {
                                    image.selected = true
                                    tempResults.remove(this)   // 移除相同的数据
                                }
                            }
                            // 判断是否继续读取下一条数据
                            hasNext = if (!data.isClosed) {
                                if (isAllLoading) {
                                    data.moveToNext()
                                } else {
                                    data.moveToNext()
                                    data.position < mRsImagePageSize
                                }
                            } else {
                                false
                            }
                        } while (hasNext)
                        } catch (e: RuntimeException) {
                            if (!data.isClosed) {
                                throw e
                            }
                        }

                        val endTime = System.currentTimeMillis() / 1000
                        RsLog.d("isAllLoading = " + isAllLoading + ", costTime = " + (endTime - startTime))

                        return tempDatas
                    }


                    override fun onPostExecute(t: ArrayList<RsImage>?) {
                        // Results are dropped if the cursor closed while the pass ran, for example
                        // after onDestroyView destroyed the loader.
                        if (data.isClosed) {
                            return
                        }

                        // New grid images are appended first, then new folders, then images that
                        // belong to folders already shown, and the grid is notified last.
                        mAdapter?.addDatas(t)
                        tempFolders.forEach { mFolderAdapter?.addData(it) }
                        tempFolderImages.forEach { it.first.images?.add(it.second) }
                        mAdapter?.notifyDataSetChanged()
                        // Only the final pass adds the "all" folder, so it is built once from the
                        // complete grid data.
                        if (isAllLoading) {
                            RsLog.d("mAdapter.count = ${mAdapter?.count}")

                            // Takes its cover and images from the grid adapter's data after this
                            // pass's images were added, and is marked selected to match the
                            // category text set in onViewCreated.
                            val rsFolder = RsFolder().apply {
                                name = this@RsImageSelectorFragment.getString(R.string.mis_folder_all)
                                path = "/sdcard"
                                val firsetImage: RsImage? =
                                    mAdapter?.getDatas()?.firstOrNull()
                                cover = firsetImage
                                images = mAdapter
                                    ?.getDatas() as ArrayList<RsImage>?
                                selected = true
                            }
                            // Inserted at index 0 so it heads the popup list above the
                            // per-directory folders.
                            mFolderAdapter
                                ?.datas
                                ?.add(0, rsFolder)

                            if (!hasFolderGened) {
                                hasFolderGened = true
                            }
                        } else {
                            // Row 800 is the first row the first pass did not read; the second
                            // pass runs with isAllLoading true, so it continues to the end.
                            data.moveToPosition(mRsImagePageSize)   // Move to the next position
                            handleRsImages(true, data)
                        }

                        // Runs after both passes, so the popup also shows the folders found on the
                        // first page.
                        mFolderAdapter?.notifyDataSetChanged()
                    }

                })
            }
        }

        /**
         * 判断文件是否存在
         */
        fun fileExist(path: String): Boolean {
            // An empty path returns false without touching the file system.
            if (!TextUtils.isEmpty(path)) {
                return (File(path)).exists()
            }
            return false
        }

        /**
         * 判断父文件夹是否已经添加
         */
        fun getFolderByPath(path: String): RsFolder? {
            // Returns null while the folder adapter is missing or still empty, which happens
            // during the first pass.
            if (null != mFolderAdapter && mFolderAdapter!!.count > 0) {
                return mFolderAdapter!!.getDatas().firstOrNull {
                    TextUtils.equals(it.path, path)
                }
            }
            return null
        }

        override fun onLoaderReset(p0: Loader<Cursor>) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept because the grid and folder adapters are built later, in onViewCreated.
        mInflater = inflater
        return inflater.inflate(R.layout.rs_image_selector_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments must be set; the !! throws when the fragment is created without them.
        isShowCamera =
            arguments!!.getBoolean(RsImageSelector.EXTRA_IS_SHOW_CAMERA, true)

        // 已选择的图片
        val temp: ArrayList<RsImage>? =
            arguments?.getParcelableArrayList(RsImageSelector.EXTRA_SELECTED)
        // A null or empty list leaves the default empty list and a count of 0.
        if (null != temp && temp.size > 0) {
            mResultList = temp
            mSelectionCount = temp.size
        }

        // 可选择的最大图片数量
        mMaxCount =
            arguments!!.getInt(RsImageSelector.EXTRA_MAX_COUNT, 9)
        // 初始化Adapter
        mAdapter = RsImageGridBuilderAdapter(mInflater, activity!!, isShowCamera)

        mShadowBgView = view.findViewById(R.id.rs_image_shadow_bg_view) as View     // 弹出遮罩
        mSubmitButton = view.findViewById(R.id.rs_image_selector_commit_btn) as Button// 完成按钮
        mGridView = view.findViewById(R.id.rs_image_selector_gridview) as GridView
        mGridView?.adapter = mAdapter
        mGridView?.onItemClickListener = this

        mCategoryTv = view.findViewById(R.id.rs_image_selector_category_tv) as TextView
        mPopupAnchorView = view.findViewById(R.id.rs_image_selector_top_layout) as View
        mCategoryTv!!.setText(R.string.mis_folder_all)
        // 切换相册文件夹
        mCategoryTv!!.setOnClickListener {
            // The popup is built on the first tap, when the folder adapter already exists.
            if (null == mFolderPopupWindow) {
                createFolderPopupWindow()
            }

            if (mFolderPopupWindow!!.isShowing) {
                mFolderPopupWindow!!.dismiss()
            } else {
                // The shadow fades in over 300 ms and is hidden again by the popup's dismiss
                // listener.
                mFolderPopupWindow!!.show()
                mShadowBgView!!.visibility = View.VISIBLE
                // 添加渐显特效
                val animation: AlphaAnimation =
                    AlphaAnimation(0.0f, 1.0f).apply {
                        duration = 300
                    }
                mShadowBgView!!.startAnimation(animation)
            }
        }

        // 关闭
        (view.findViewById(R.id.rs_image_selector_closed_img) as ImageView).setOnClickListener {
            activity?.finish()
        }

        // 完成
        mSubmitButton?.setOnClickListener {
            // An empty selection reports RESULT_CANCELED instead of an empty result list.
            if (mResultList.size > 0) {
                val data = Intent()
                data.putParcelableArrayListExtra(RsImageSelector.EXTRA_RESULT, mResultList)
                activity?.setResult(RESULT_OK, data)
            } else {
                activity?.setResult(RESULT_CANCELED)
            }
            activity?.finish()
        }

        updateSubmitButtonText()

        val vc: IViewCreator2<RsFolder> = RsImageFolderBuilder()
        // The folder adapter must exist before the loader starts in onActivityCreated, since both
        // passes add folders to it.
        mFolderAdapter = CommonAdapter2(mInflater, vc)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //region 权限问题处理
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION
                )
            } else {
                activity?.supportLoaderManager?.initLoader(0, null, mLoaderCallback)
            }
        } else {
            activity?.supportLoaderManager?.initLoader(0, null, mLoaderCallback)
        }
        //endregion
    }

    /**
     * The popup is as wide as the display in pixels, as reported by getSize, and its height wraps
     * its rows.
     */
    private fun createFolderPopupWindow() {
        val point = Point()
        (activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
            point
        )
        val folderPopupWindow = ListPopupWindow(activity!!)
        mFolderPopupWindow = folderPopupWindow
        folderPopupWindow.apply {
            width = point.x
            height = wrapContent
            isModal = true
            anchorView = mPopupAnchorView
            setAdapter(mFolderAdapter)
            setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Picking a folder clears every folder's selected flag, marks the chosen one,
                    // replaces the grid data with that folder's images and scrolls to the top.
                    folderPopupWindow.dismiss()
                    val folder: RsFolder? =
                        mFolderAdapter?.getItem(position) as RsFolder?
                    if (null != folder) {
                        // 更新选择状态
                        mFolderAdapter?.getDatas()?.forEach {
                            it.selected = false
                        }
                        folder.selected = true
                        mCategoryTv?.text = folder.name
                        mAdapter?.updateDatas(folder.images)
                        mAdapter?.notifyDataSetChanged() // 记得更新
                        mGridView?.smoothScrollToPosition(0)
                    }
                }
            })
            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    mShadowBgView!!.visibility = View.GONE
                }
            })
        }
    }

    /**
     * 点击 GridView Item
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // For example, with the camera shown a tap at position 3 selects adapter image 2, and
        // position 0 opens the camera.
        var selectPos: Int = pos
        if (isShowCamera) {
            if (pos == 0) {
                onCameraSelected()  // 点击“拍摄照片”
                return
            }
            selectPos--
        }
        mAdapter?.apply {
            val image: RsImage? =
                getItem(selectPos)
            if (null != image) {
                // The limit only blocks new selections; an already selected image can still be
                // unchecked at the limit.
                if (!image.selected && mSelectionCount == mMaxCount) {
                    Toast.makeText(
                        activity,
                        R.string.mis_msg_amount_limit,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // 点击选择图片
                image.selected = !image.selected
                mAdapter?.notifyDataSetInvalidated()
                val isSelect: Boolean = image.selected
                if (isSelect) {
                    mSelectionCount++
                    mResultList.add(image)
                } else {
                    // Removal goes by URI, so entries that came from EXTRA_SELECTED as separate
                    // objects are removed too.
                    mSelectionCount--
                    // 保证已选择成功的图片的正确性
                    mResultList.filter {
                        it.uri == image.uri
                    }.forEach {
                        mResultList.remove(it)
                    }
                }

                updateSubmitButtonText()
            }
        }
    }

    /**
     * 更新提交按钮文字
     */
    private fun updateSubmitButtonText() {
        // An empty list disables the button; otherwise the done label, the selected count and
        // mMaxCount are passed to the button's format string.
        if (mResultList.size <= 0) {
            mSubmitButton?.setText(R.string.mis_action_done)
            mSubmitButton?.isEnabled = false
        } else {
            mSubmitButton?.isEnabled = true
            mSubmitButton?.text = getString(
                R.string.mis_action_button_string,
                getString(R.string.mis_action_done),
                mResultList.size,
                mMaxCount
            )
        }
    }

    /**
     * The photo file is named from the current time in milliseconds. Its entry is added to
     * mResultList before launch, so a RESULT_OK return already holds it, and mCameraImage keeps it
     * for removal on cancel.
     */
    private fun startCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val dir = File(FilePathUtils.getImageDir(context), System.currentTimeMillis().toString() + ".jpg")
        val photoURI = PublicUtils.getUrifromFile(context, dir)
        mResultList.add(
            // 保存到列表中
            RsImage(
                photoURI,
                dir.absolutePath,
                dir.name,
                System.currentTimeMillis()
            ).apply {
                setCamera(true)
                mCameraImage = this
            }
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    //--- Permission 检测 ---
    private fun onCameraSelected() {
        // The camera is refused at the limit, because the shot would add one more image.
        if (mSelectionCount >= mMaxCount) {
            Toast.makeText(activity, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show()
            return
        }
        val perms =
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        // A false result stops here, and the PERMISSION_REQUEST_CAMERA branch of
        // onRequestPermissionsResult starts the camera once every requested permission is granted.
        if (!requestPermission(perms, PERMISSION_REQUEST_CAMERA)) {
            return
        }
        startCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful shot returns the whole list, new photo included, and finishes without
        // refreshing the grid.
        if (RESULT_OK == resultCode && CAMERA_REQUEST_CODE == requestCode) {
            val intent = Intent()
            intent.putParcelableArrayListExtra(RsImageSelector.EXTRA_RESULT, mResultList)
            activity?.setResult(RESULT_OK, intent)
            activity?.finish()
        } else if (CAMERA_REQUEST_CODE == requestCode) {
            // Any other result for the camera request drops the entry that startCamera added.
            mCameraImage?.let { mResultList.remove(it) }
            mCameraImage = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The loader starts only when the first result is a grant; on denial the media store
            // is never queried.
            REQUEST_STORAGE_READ_ACCESS_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activity?.supportLoaderManager?.initLoader(0, null, mLoaderCallback)
            }
            PERMISSION_REQUEST_CAMERA -> {
                var i = 0
                val count = permissions.size
                // The loop stops at the first denied permission and shows the camera or storage
                // rationale; other denied permissions are passed over, and the camera starts only
                // if the loop completes.
                while (i < count) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        when (permissions[i]) {
                            Manifest.permission.CAMERA -> {
                                showToast(R.string.permission_rationale_camera)
                                return
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                showToast(R.string.permission_rationale_write_storage)
                                return
                            }
                            else -> {
                            }
                        }
                    }
                    i++
                }
                startCamera()
            }
        }
    }

    override fun onDestroyView() {
        // The loader is destroyed before the view goes away. Pending background passes stop
        // once the cursor is closed.
        activity?.supportLoaderManager?.destroyLoader(0)     // 回收
        super.onDestroyView()
    }

    companion object {

        /**
         * Both request codes differ from the storage code 101, so onRequestPermissionsResult and
         * onActivityResult can tell the requests apart.
         */
        private const val CAMERA_REQUEST_CODE = 17

        private const val PERMISSION_REQUEST_CAMERA = 19

    }

}
