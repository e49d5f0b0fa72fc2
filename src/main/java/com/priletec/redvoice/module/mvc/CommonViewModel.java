/*
 * Base ViewModel for screens whose data comes over HTTP; subclasses implement requestDatas and the
 * listener callbacks and expose results through the mDatas LiveData.
 */
package com.priletec.redvoice.module.mvc;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.priletec.rsbaselib.http.IHttpRespListener;

/**
 * <p>
 * 功能描述：基类的ViewModel.
 */

public abstract class CommonViewModel<T> extends ViewModel implements IHttpRespListener {
    public MutableLiveData<T> mDatas = new MutableLiveData<>();
    public abstract void requestDatas(String... keys);
}
