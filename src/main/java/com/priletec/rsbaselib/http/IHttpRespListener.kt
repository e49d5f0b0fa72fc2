/*
 * Callback contract for a request, which ends in either a result string or an RsHttpError.
 */
package com.priletec.rsbaselib.http

import com.dorlevik.http.error.RsHttpError

interface IHttpRespListener {

    fun onSuccess(result: String)

    fun onError(error: RsHttpError)

}
