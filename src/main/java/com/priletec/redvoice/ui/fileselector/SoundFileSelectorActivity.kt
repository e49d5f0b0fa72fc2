/*
 * Lists recorded sound files and opens the tapped one in SoundDecordActivity. onCreate triggers
 * onRefreshListView, which below Android 13 first asks for READ_EXTERNAL_STORAGE using LOADER_ID
 * as the request code; a granted result comes back through resultForRequestPermissions and reruns
 * the refresh. The refresh reads every record from SoundRecordDbManager on a background task,
 * turns each into a FileItem with a seconds timestamp and a K/MB size label, and hands the list to
 * the adapter when done. mLoaderCallback builds the same kind of items from a MediaStore audio
 * cursor, newest first, and onDestroy destroys the loader under LOADER_ID.
 */
package com.priletec.redvoice.ui.fileselector

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.ui.SoundDecordActivity
import com.priletec.redvoice.ui.base.RTBaseRecyclerViewActivity
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

import java.io.File
import java.io.Serializable
import java.text.DecimalFormat

/**
 * 录音文件选择
 *
 */
class SoundFileSelectorActivity : RTBaseRecyclerViewActivity<FileItem>() {
    /**
     * Doubles as the permission request code and the loader id, so resultForRequestPermissions and
     * onDestroy depend on this one value.
     */
    private val LOADER_ID = 0X31

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onRefreshListView()
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.soundfile_selector_item_layout
    }

    override fun onRVBindItemViewHolder(
        holder: EHRRVBaseVieHolder,
        viewPosition: Int,
        realPosition: Int,
        data: FileItem
    ) {
        val nameTV: TextView = holder.itemView.findViewById(R.id.soundfile_selector_item_name_tv)
        val dateTV: TextView = holder.itemView.findViewById(R.id.soundfile_selector_item_date_tv)
        val sizeTV: TextView = holder.itemView.findViewById(R.id.soundfile_selector_item_size_tv)

        nameTV.text = data.name
        // time is stored in seconds, so it is scaled back to milliseconds before formatting.
        dateTV.text = TimeUtils.timestampToDateStr(data.time * 1000, "yyyy-MM-dd HH:mm:ss")
        sizeTV.text = data.sizeStr

    }

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        // Pull-to-refresh is off; the list reloads only from onCreate or after a permission grant.
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun onRefreshListView() {
        // On Android 13 and later the check is skipped; below it, a refused or pending request
        // returns early and the reload waits for resultForRequestPermissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), LOADER_ID)) {
            return
        }
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<FileItem>>() {
            override fun onPostExecute(result: java.util.ArrayList<FileItem>) {
                notifyDataSetChanged4Adapter(result)
            }


            override fun doInBackground(vararg params: Any?): java.util.ArrayList<FileItem>? {

                val allFiles: MutableList<FileItem> = ArrayList<FileItem>()

                var soundRecordList = SoundRecordDbManager().quertAllSoundRecord()
                if (soundRecordList.isEmpty()) {
                    // An empty list is still returned to onPostExecute and passed to the adapter.
                    return allFiles as java.util.ArrayList<FileItem>
                }
                //加载数据成功，添加数据
                val df = DecimalFormat("0.00")
                soundRecordList.forEach({
                    val fileItem = FileItem()
                    // A record with a null sound_file_name throws here and aborts the whole
                    // background task.
                    fileItem.name = it.sound_file_name!!
                    fileItem.path = it.sound_file_loc_path
                    // c_date is divided by 1000 to store seconds, matching the multiply by 1000 in
                    // onRVBindItemViewHolder.
                    fileItem.time = it.c_date / 1000
                    // File.length() gives 0 for a missing file, which shows as 0.00K.
                    fileItem.size = File(it.sound_file_loc_path).length()
                    val size = fileItem.size / 1024.0
                    // Size is in KB first and switches to MB only above 1024 KB: 3,145,728 bytes
                    // is 3072 KB and shows 3.00MB, while 512,000 bytes shows 500.00K.
                    if (size > 1024) {
                        fileItem.sizeStr = df.format(size / 1024.0) + "MB"
                    } else {
                        fileItem.sizeStr = df.format(size) + "K"
                    }
                    allFiles.add(fileItem)
                })
                return allFiles as java.util.ArrayList<FileItem>
            }


        })

    }

    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        if (hasPermission) {
            // Only a granted request carrying this activity's own code reloads; a denial does
            // nothing more here.
            if (LOADER_ID == requestCode) {
                onRefreshListView()
            }
        }
    }

    override fun onRVItemClick(view: View?, position: Int) {
        super.onRVItemClick(view, position)
        var fileItem = getRVAdapter().getItem(position)
        RsLog.d("item = ${fileItem}")
        val it = Intent(this, SoundDecordActivity::class.java)
        // The whole item goes under EXTRA.DATA; the cast throws ClassCastException if FileItem is
        // not Serializable at runtime.
        it.putExtra(EXTRA.DATA, fileItem as Serializable)
        startActivity(it)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID)
    }

    private val mLoaderCallback: LoaderManager.LoaderCallbacks<Cursor> =
        object : LoaderManager.LoaderCallbacks<Cursor> {
            //查询的列
            private val FILE_PROJECTION = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Audio.Media._ID
            )

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                var fileUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

                val cursor = CursorLoader(
                    this@SoundFileSelectorActivity,
                    fileUri,
                    FILE_PROJECTION,
                    null,
                    null,
                    FILE_PROJECTION[2] + " DESC", //按时间降序查询
                )
                return cursor
            }


            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                if (data == null) {
                    return
                }
                if (data.count <= 0) {
                    return
                }
                RsLog.d("data.count = ${data.count}")
                // The do-while reads the current row before advancing, so the cursor must sit on
                // the first row; the count check above guarantees one exists.
                data.moveToFirst()

                AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<FileItem>>() {
                    override fun onPostExecute(result: java.util.ArrayList<FileItem>?) {
                        // If the cursor was closed while the task ran, the result is dropped.
                        if (data.isClosed) {
                            return
                        }
                        notifyDataSetChanged4Adapter(result)
                    }

                    override fun doInBackground(vararg params: Any?): java.util.ArrayList<FileItem> {
                        val allFiles: MutableList<FileItem> = ArrayList<FileItem>()

                        val df = DecimalFormat("0.00")
                        do {
                            val path =
                                data.getString(data.getColumnIndexOrThrow(FILE_PROJECTION[0]))
                            val name =
                                data.getString(data.getColumnIndexOrThrow(FILE_PROJECTION[1]))
                            val time =
                                data.getLong(data.getColumnIndexOrThrow(FILE_PROJECTION[2]))
                            val size = data.getLong(data.getColumnIndex(FILE_PROJECTION[4]))
                            val id = data.getLong(data.getColumnIndex(FILE_PROJECTION[5]))
                            var uri: Uri =
                                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,id);
                            val fileItem = FileItem()
                            fileItem.name = name
                            fileItem.path = path
                            // DATE_ADDED is already in seconds, so it is stored unconverted.
                            fileItem.time = time
                            fileItem.size = size
                            val iSize = size / 1024.0
                            if (iSize > 1024) {
                                fileItem.sizeStr = df.format(iSize / 1024.0) + "MB"
                            } else {
                                fileItem.sizeStr = df.format(iSize) + "K"
                            }
                            fileItem.uri = uri
                            allFiles.add(fileItem)
                        } while (!data.isClosed && data.moveToNext())
                        return allFiles as java.util.ArrayList<FileItem>
                    }
                })
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {
                RsLog.d("onLoaderReset.")
            }
        }
}
