/*
 * Uploads a list of files one at a time and reports one combined result. uploadPic stores the list
 * and count, then upload handles the current path: paths containing "http" are recorded without a
 * request, and others go through executeUpload, which compresses images, posts the file and parses
 * the reply. Each success decrements mPicCount and calls upload for the next entry, so an item
 * starts only after the previous reply. The four buffers collect comma-terminated values, and the
 * trailing comma is cut before the bean reaches onFileUploadSuccess. A failure stops the chain and
 * reports the zero-based index of the failed item.
 */
package com.priletec.redvoice.module.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.priletec.redvoice.http.MHttpClient;
import com.priletec.redvoice.utils.FileUtils;
import com.priletec.rsbaselib.http.IHttpDownUploadRespListener;
import com.priletec.rsbaselib.utils.ImageUtils;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.utils.FilePathUtils;
import com.dorlevik.rssdk.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileUploadHelper {

	private Context mContext = null;
	/**
	 * The four buffers are new for each batch. Every item appends a value and a comma to each of
	 * them, so they stay aligned position by position, with empty entries where an item has no
	 * value.
	 */
	private StringBuffer mFullImgUrl = null;
	private StringBuffer mSaveImgUrl = null;
	private StringBuffer mFileId = null;
	private StringBuffer mFileName = null;
	/**
	 * Counts the items still to handle. The current index is size - mPicCount, so with 3 paths it
	 * goes 0, 1, 2 while this counts 3, 2, 1.
	 */
	private int mPicCount;
	private List<String> mImgPathList = null;
	/**
	 * Clearing works on the caller's own map object, and it is cleared on every ending path.
	 */
	private Map<String, String> mParamsMap = null;
	private OnFileUploadListener mListener = null;
	private OnProgressChange mOnProgressChange = null;

	/**
	 * One bean per helper. Each batch overwrites the same object before handing it to the
	 * listener.
	 */
	private FileUploadBean mFileUploadBean;

	public interface OnFileUploadListener {
        void onFileUploadSuccess(FileUploadBean fileUploadBean);

        /**
         * Receives the zero-based index of the item that failed.
         */
        void onFileUploadFailure(int index);
    }

    public interface OnProgressChange {
		/**
		 * progress is the one-based number of the item just handled, and total is the list size.
		 */
		void onProgressChange(int progress, int total);
	}

	public FileUploadHelper(Context context, OnFileUploadListener l) {
		mContext = context;
		mListener = l;
		mFileUploadBean = new FileUploadBean();
	}

	public FileUploadHelper(Context context, OnFileUploadListener l, OnProgressChange onProgressChange) {
		mContext = context;
		mListener = l;
		mOnProgressChange = onProgressChange;
		mFileUploadBean = new FileUploadBean();
	}

	public void uploadPic(String imgPath) {
		uploadPic(imgPath, null);
	}

	public void uploadPic(String imgPath, Map<String, String> paramsMap) {
		List<String> list = new ArrayList<String>();
		list.add(imgPath);
		uploadPic(list, paramsMap);
	}

	public void uploadPic(List<String> imgPathList) {
		uploadPic(imgPathList, null);
	}

	/**
	 * State lives in fields, so a call made while a batch is running replaces that batch's buffers
	 * and count.
	 */
	public void uploadPic(List<String> imgPathList, Map<String, String> paramsMap) {

		mParamsMap = paramsMap;

		// A null or empty list reports success at once with the bean as it stands: blank on a new
		// helper, or the previous batch's values.
		if (imgPathList == null || imgPathList.size() == 0) {

			cleanParamsMap();

			// 图片为空
			mListener.onFileUploadSuccess(mFileUploadBean);
			return;
		}
		

		mFullImgUrl = new StringBuffer();
		mSaveImgUrl = new StringBuffer();
		mFileId = new StringBuffer();
		mFileName = new StringBuffer();

		mImgPathList = imgPathList;
		mPicCount = mImgPathList.size();

		// The index here is size - size = 0, so the first path goes first.
		upload(mImgPathList.get(mImgPathList.size() - mPicCount));
	}

	private void upload(String imgPath) {

		// A path containing "http" counts as already uploaded. It gets no request, its URL goes to
		// hrefUrl, the ImageUtils.cutOurPicUrl form goes to savePath, and fileId and fileName get
		// empty entries.
		if (imgPath.contains("http")) {

            if (mOnProgressChange != null) {
                mOnProgressChange.onProgressChange(mImgPathList.size() - mPicCount + 1, mImgPathList.size());
            }

			mFullImgUrl.append(imgPath).append(",");
			String saveUrl = ImageUtils.cutOurPicUrl(imgPath);
			mSaveImgUrl.append(saveUrl).append(",");
			mFileId.append(",");
			mFileName.append(",");

			mPicCount = mPicCount - 1;

			// At zero the trailing comma is dropped, so "a,b," becomes "a,b".
			if (mPicCount == 0) {

				// 正常结束

                mFileUploadBean.hrefUrl = mFullImgUrl.substring(0, mFullImgUrl.length() - 1);
                mFileUploadBean.savePath = mSaveImgUrl.substring(0, mSaveImgUrl.length() - 1);
                mFileUploadBean.fileId = mFileId.substring(0, mFileId.length() - 1);
				mFileUploadBean.fileName = mFileName.substring(0, mFileName.length() - 1);

				cleanParamsMap();

                mListener.onFileUploadSuccess(mFileUploadBean);
            }else {
				// The next item runs in the same call stack, so a run of http paths recurses once
				// per path.
				upload(mImgPathList.get(mImgPathList.size() - mPicCount));
			}

        } else {
			executeUpload(imgPath);
		}
	}

	private void executeUpload(String filePath) {

        // The suffix decides whether the file is compressed and whether onFinish later deletes the
        // temporary copy.
        final String type = FileUtils.getFileSuffix(filePath);

        File mSaveFile = null;
        File file = new File(filePath);

        // 1. 判断文件是否存在
        if (!file.exists()) {
            cleanParamsMap();
            // A missing file fails the current index before any request is sent, and the chain
            // stops.
            mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);
            return;
        }

        mSaveFile = file;

        // 2. 判断是否为压缩类型
        if (type.startsWith("image")) {

            // The compressed copy goes to the image directory under a millisecond timestamp name,
            // and onFinish removes it after the reply.
            File saveFile = new File(FilePathUtils.getImageDir(mContext), System.currentTimeMillis() + ".jpg");

            mSaveFile = ImageUtils.compressAndSaveImage(filePath, saveFile.getAbsolutePath(), 720, 1280, 50);
            if (mSaveFile == null) {
                cleanParamsMap();
                mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);
                return;
            }
        }

        // 3. 上传
        HttpRequest.Builder reqBuilder = new HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=selectAttachmentUpload");

        // 上传类型, 包含点
        String fileType = filePath.lastIndexOf(".") < 0 ? "" : filePath.substring(filePath.lastIndexOf("."));
        // fileType above keeps the dot, so "/a/b.png" gives ".png". A path with no dot gives an
        // empty type.
        reqBuilder.addParams("fileType", fileType);

        // 自定义字段
        if (mParamsMap != null && mParamsMap.size() > 0) {

            // Each entry of the extra map becomes a string field of one JSON object sent with the
            // request.
            JSONObject jsonObject = new JSONObject();
            for (String key : mParamsMap.keySet()) {

                JsonUtils.optPut(jsonObject, key, mParamsMap.get(key));
            }
            reqBuilder.setJsonParams(jsonObject.toString());
        }

            // Images send their compressed copy and other files send the original.
            reqBuilder.addFileParams("fj_file", mSaveFile);

		// A final copy of the file so the listener can delete it in onFinish.
		final File finalMSaveFile = mSaveFile;

		MHttpClient.upload(mContext, reqBuilder, new IHttpDownUploadRespListener() {
			@Override
			public void onSuccess(String result) {
				RsLog.d("附件上传成功. result = " + result);

                if (mOnProgressChange != null) {
                    // Progress is reported before the reply is checked, so it fires even when the
                    // item then fails.
                    mOnProgressChange.onProgressChange(mImgPathList.size() - mPicCount + 1, mImgPathList.size());
                }

                JSONObject jsonObject = JsonUtils.toJson(result);
                JSONObject jsonObject2 = jsonObject.optJSONObject("result");

				String savePath;
				String fileId;
				String fileName;
				String hrefUrl;

				// 返回数据中没有 result 字段
				if (jsonObject2 == null) {
                    // Without a "result" object, the fields are read from the top level and
                    // hrefUrl is a fixed base address plus savePath. An empty savePath, id or
                    // fileName fails the item.
                    savePath = jsonObject.optString("herfUrl");
					fileId = jsonObject.optString("id");
					fileName = jsonObject.optString("fileName");
					hrefUrl = "https://files.example/uploadfile" + savePath;

					if (TextUtils.isEmpty(savePath) ||
							TextUtils.isEmpty(fileId) ||
							TextUtils.isEmpty(fileName)) {
						RsLog.d("附件上传返回数据异常.");
						cleanParamsMap();

						// 上传失败
						mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);
						onFinish();
						return;
					}

				} else {
                    // With a "result" object, the top-level state must be the string "1", or the
                    // item fails.
                    String state = jsonObject.optString("state");
                    if (!"1".equals(state)) { // 1成功
                        RsLog.d("附件上传返回数据异常. state = " + state);
                        cleanParamsMap();
                        // 上传失败
                        mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);
                        onFinish();
                        return;
                    }
                    savePath = jsonObject2.optString("savePath");
                    fileId = jsonObject2.optString("fileId");
                    fileName = jsonObject2.optString("fileName");
                    hrefUrl = jsonObject2.optString("hrefUrl");
                }


				// Only the nested reply can reach this with an empty hrefUrl, because the flat
				// branch always prefixes it.
				if (!TextUtils.isEmpty(hrefUrl)) {

					mFullImgUrl.append(hrefUrl).append(",");
					mSaveImgUrl.append(savePath).append(",");
					mFileId.append(fileId).append(",");
					mFileName.append(fileName).append(",");

					mPicCount = mPicCount - 1;
					if (mPicCount == 0) {
						// 正常结束
						mFileUploadBean.hrefUrl = mFullImgUrl.substring(0, mFullImgUrl.length() - 1);
						mFileUploadBean.savePath = mSaveImgUrl.substring(0, mSaveImgUrl.length() - 1);
						mFileUploadBean.fileId = mFileId.substring(0, mFileId.length() - 1);
						mFileUploadBean.fileName = mFileName.substring(0, mFileName.length() - 1);

						cleanParamsMap();

						// 上传成功
						mListener.onFileUploadSuccess(mFileUploadBean);
					} else {
						// The next item starts inside this callback, before onFinish deletes this
						// item's temporary file.
						upload(mImgPathList.get(mImgPathList.size() - mPicCount));
					}

				} else {
					cleanParamsMap();

					// 上传失败
					mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);
				}

                // onFinish runs on every exit of the callback.
                onFinish();

			}

			@Override
			public void onError(RsHttpError e) {
				RsLog.d("附件上传异常.", e);

				// A network error fails the current index, and onFinish still removes the
				// temporary image.
				cleanParamsMap();

				// 上传失败
				mListener.onFileUploadFailure(mImgPathList.size() - mPicCount);

                onFinish();
            }

            @Override
            public void onProgress(long bytesDone, long bytesTotal, String itemName) {

            }

            // 删除压缩后的临时图片
            public void onFinish() {

				// Only image types produced a temporary copy, so originals of other types are
				// never deleted.
				if (type.startsWith("image")) {
					if (finalMSaveFile.exists()) {
						finalMSaveFile.delete();
					}
				}
			}
		});

	}

	/**
	 * After a batch ends, either way, a map passed by the caller is left empty.
	 */
	private void cleanParamsMap() {
		if (mParamsMap != null) {
			mParamsMap.clear();
		}
	}

	private void lg(String msg) {
		RsLog.d(msg);
	}
}
