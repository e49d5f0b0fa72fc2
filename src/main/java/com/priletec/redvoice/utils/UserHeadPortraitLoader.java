/*
 * Gives one shared loader that shows a user's avatar from its URL, with a default head image as
 * placeholder. The instance is created lazily, with a null check before and after locking on a
 * private monitor.
 */
package com.priletec.redvoice.utils;

import android.widget.ImageView;

import com.priletec.redvoice.R;
import com.priletec.rsbaselib.utils.EHRImageLoader;

/**
 * 用户头像加载工具类
 */
public class UserHeadPortraitLoader {

    private UserHeadPortraitLoader() {
    }

    private static final Object[] LOCK = new Object[0];

    private static UserHeadPortraitLoader instance;

    public static UserHeadPortraitLoader getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new UserHeadPortraitLoader();
                }
            }
        }
        return instance;
    }

    public void loadHeadPicture(ImageView imgView, String headUrl, String userName) {
        EHRImageLoader.Companion.loadImage(imgView, headUrl, R.mipmap.ic_default_head_pic_bg);
    }
}
