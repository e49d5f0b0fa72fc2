/*
 * Queries MediaStore for JPEG and PNG images with a nonzero size, newest first, and groups them
 * into folders by parent directory; a source path narrows the query to stored paths containing
 * that text. Creating the object starts the loader at once, and the cursor arrives in
 * onLoadFinished, which hands it to handleRsImages for a walk on a background task. With more than
 * 800 rows, the first walk stops after 800, a copy of that first page goes to the listener, and a
 * second walk continues from row 800. mAllImages and mImageFolders are shared by both walks and
 * keep growing, so the final callback receives every folder found.
 */
package com.priletec.rsbaselib.ui.imageselector

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.priletec.rsbaselib.R
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.ui.imageselector.bean.RsFolder
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage
import java.io.File

/**
 * @description 本地图片加载
 *
 * [sourcePath]：图片源路径，
 *              为空时加载全部，否则加载指定目录下的图片。
 */
class ImageDataSource(
    activity: FragmentActivity,
    imageDataLoadedListener: ImageDataLoadedListener,
    sourcePath: String? = null
) : LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Rows in the first page; a cursor with at most this many rows is walked in one pass.
     */
    private val mRsImagePageSize: Int = 800 // 每页的图片数量
    /**
     * Loader id seen in onCreateLoader, used later to destroy that loader once the full walk is
     * done.
     */
    private var mLoaderId = 0
    private var LOADER_ALL = 0 // 加载所有图片
    private val LOADER_CATEGORY = 1 // 加载指定目录图片
    /**
     * Other methods index this array by position: 0 path, 1 name, 2 date added, 3 MIME type, 4
     * size, 5 id.
     */
    private val IMAGE_PROJECTION = arrayOf( // 查询的字段
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT
    )

    private val mActivity: FragmentActivity
    private val mImageDataLoadedListener: ImageDataLoadedListener
    private val mImageSourcePath: String? // 图片源路径
    private val mAllImages: ArrayList<RsImage> = ArrayList() // 将所有图片包装为文件夹数据
    /**
     * Every folder produced so far across both walks, with the all-images folder at index 0;
     * getFolderByPath also searches this list.
     */
    private val mImageFolders: ArrayList<RsFolder> = ArrayList()

    init {
        mActivity = activity
        mImageDataLoadedListener = imageDataLoadedListener
        mImageSourcePath = sourcePath

        val loaderManager = LoaderManager.getInstance(mActivity)
        // A null or empty source path loads every image; otherwise the path reaches onCreateLoader
        // in the args Bundle under "sourcePath".
        if (mImageSourcePath.isNullOrEmpty()) {
            loaderManager.initLoader(LOADER_ALL, null, this)
        } else {
            loaderManager.initLoader(
                LOADER_CATEGORY,
                Bundle().apply { putString("sourcePath", mImageSourcePath) },
                this
            )
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        mLoaderId = id

        // The trailing space lets the optional path clause below be appended directly; size > 0
        // drops zero-byte entries.
        var selection: String =
            (IMAGE_PROJECTION[4] + ">0 AND (" + IMAGE_PROJECTION[3] + "=? OR " + IMAGE_PROJECTION[3] + "=?) ")
        val selectionArgs = arrayListOf("image/jpeg", "image/png")
        if (LOADER_CATEGORY == id && args != null) {
            val sourcePath = args.getString("sourcePath")
            if (!sourcePath.isNullOrEmpty()) {
                // 路径作为查询参数传入，避免拼接到 SQL 中
                val wherePath = "AND " + IMAGE_PROJECTION[0] + " like ?"
                selection += wherePath
                // The % wildcards let LIKE match anywhere in the stored path, so "Camera" matches
                // any path containing that text, not only one directory.
                selectionArgs.add("%$sourcePath%")
            }
        }
        RsLog.d("selection = $selection")

        // Sorting by date added, descending, makes the first accepted image in each folder that
        // folder's cover.
        return CursorLoader(
            mActivity,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            IMAGE_PROJECTION,
            selection,
            selectionArgs.toTypedArray(),
            IMAGE_PROJECTION[2] + " DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // An empty result returns without calling the listener, so neither callback fires.
        if (data == null || data.count <= 0) {
            RsLog.d("图库数据加载为空.")
            return
        }

        RsLog.d("data.count = " + data.count)

        // 是否加载全部
        val isLoadAll = data.count <= mRsImagePageSize
        data.moveToFirst()
        handleRsImages(isLoadAll, data)
    }

    /**
     * Walks the cursor from its current position on a background task and builds folders;
     * isAllLoading decides whether the walk runs to the end or stops at the page size.
     */
    private fun handleRsImages(isAllLoading: Boolean, data: Cursor) {
        if (data.isClosed) {
            RsLog.d("Cursor已关闭.")
            return
        }

        val startTime = System.currentTimeMillis() / 1000
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<RsFolder>>() {
            override fun doInBackground(vararg params: Any?): ArrayList<RsFolder> {
                val performData = ArrayList<RsFolder>()
                try {
                // The do-while reads a row before moving, so the cursor must already sit on a
                // valid row, which onLoadFinished and onPostExecute arrange before calling.
                do {
                    val path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]))
                    val name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]))
                    val dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]))
                    val id = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[5]))
                    val contentUri: Uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )

                    // Rows whose file is missing on disk or whose display name is empty are
                    // skipped entirely.
                    if (fileExist(path) && !TextUtils.isEmpty(name)) {
                        val image = RsImage(contentUri, path, name, dateTime)

                        // 给全部的图片建一个虚拟文件夹
                        if (mAllImages.size == 0) {
                            // Created only for the first accepted image; its images list is
                            // mAllImages itself, so it keeps growing as later rows are added,
                            // including in the second walk.
                            val folder = RsFolder()
                            folder.name = mActivity.getString(R.string.mis_folder_all)
                            folder.path = "/sdcard"
                            folder.cover = image
                            folder.images = mAllImages
                            folder.isSelected = true
                            performData.add(0, folder)

                            mImageFolders.add(0, folder)
                        }

                        // 所有的图片
                        mAllImages.add(image)

                        // 根据父路径分类存放图片
                        val imageFile = File(path)
                        val imageParentFile = imageFile.parentFile
                        if (imageParentFile != null && imageParentFile.exists()) {
                            val imageParentPath =
                                imageParentFile.absolutePath // 根据图片文件夹路径将图片分类
                            // Folders created in the first walk are found again here, so the
                            // second walk appends to them instead of making duplicates.
                            var availableFolder = getFolderByPath(imageParentPath)
                            if (availableFolder == null) {
                                availableFolder = RsFolder()
                                availableFolder.path = imageParentPath
                                availableFolder.name = imageParentFile.name
                                availableFolder.cover = image

                                val images = ArrayList<RsImage>()
                                images.add(image)
                                availableFolder.images = images
                                // performData only gets folders that are new in this walk, while
                                // mImageFolders gets all of them.
                                performData.add(availableFolder)

                                mImageFolders.add(availableFolder)
                            } else {
                                availableFolder.images?.add(image)
                            }
                        }
                    }

                    if (data.isClosed) {
                        RsLog.d("Cursor已关闭，退出循环.")
                        break
                    }
                } while (if (isAllLoading) data.moveToNext() else {
                        data.moveToNext()
                        // After row 799 the move lands on position 800, the test fails, and
                        // exactly 800 rows have been walked.
                        data.position < mRsImagePageSize
                    })
                } catch (e: RuntimeException) {
                    // An exception thrown after the cursor was closed ends the walk quietly and
                    // returns what was built so far; any other exception propagates.
                    if (!data.isClosed) {
                        throw e
                    }
                }

                // Times are whole seconds, so short walks log 0.
                val endTime = System.currentTimeMillis() / 1000
                RsLog.d("isAllLoading = " + isAllLoading + ", costTime = " + (endTime - startTime))
                return performData
            }

            override fun onPostExecute(result: ArrayList<RsFolder>) {
                // If the cursor was closed before this point, no callback is made.
                if (data.isClosed) {
                    RsLog.d("Cursor已关闭.")
                    return
                }

                if (isAllLoading) {
                    RsLog.d("mAllImages.size = " + mAllImages.size)
                    mImageDataLoadedListener.onImageLoadFinished(mImageFolders)
                    // Uses the id recorded in onCreateLoader.
                    LoaderManager.getInstance(mActivity).destroyLoader(mLoaderId)
                } else {
                    RsLog.d("加载剩余的照片.")
                    // The first page is copied before the second walk goes on changing the same
                    // folders.
                    mImageDataLoadedListener.onImageLoadedFirstPage(snapshotOf(result))
                    // Resumes at the first row the first walk did not visit; count is above 800 on
                    // this branch, so that row exists.
                    data.moveToPosition(mRsImagePageSize)
                    handleRsImages(true, data)
                }
            }

            private fun fileExist(path: String): Boolean {
                return !TextUtils.isEmpty(path) && File(path).exists()
            }

            private fun getFolderByPath(path: String): RsFolder? {
                if (mImageFolders.size > 0) {
                    // Returns the first folder whose path is exactly equal, or null.
                    val folders = mImageFolders.filter { TextUtils.equals(it.path, path) }
                    if (folders.iterator().hasNext()) {
                        return folders.iterator().next()
                    }
                }
                return null
            }
        })
    }

    // 首页数据交给界面前复制一份，后台继续加载时不会修改界面持有的列表
    private fun snapshotOf(folders: ArrayList<RsFolder>): ArrayList<RsFolder> {
        val copies = ArrayList<RsFolder>()
        for (folder in folders) {
            val copy = RsFolder()
            copy.name = folder.name
            copy.path = folder.path
            copy.cover = folder.cover
            // Only the list is new; the cover and RsImage objects are shared with the originals.
            copy.images = folder.images?.let { ArrayList(it) }
            copy.isSelected = folder.isSelected
            copies.add(copy)
        }
        return copies
    }

    /**
     * Nothing held here is cleared on reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        RsLog.d("onLoaderReset.")

    }

}
