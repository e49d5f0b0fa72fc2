/*
 * Holds the result of one upload batch. Each field joins the values of all items with commas, in
 * list order. The class implements RsJsonTag.
 */
package com.priletec.redvoice.module.fileupload;

import com.dorlevik.rssdk.bean.RsJsonTag;

public class FileUploadBean implements RsJsonTag {
    public String savePath;
    public String fileId;
    public String hrefUrl;
    public String fileName;

    @Override
    public String toString() {
        return "FileUploadBean{" +
                "savePath='" + savePath + '\'' +
                ", fileId='" + fileId + '\'' +
                ", hrefUrl='" + hrefUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
