package com.norrinor.core.extensions

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.norrinor.core.models.EnjError
import com.norrinor.core.network.error.EnjNetworkException
import retrofit2.HttpException
import rx.Observable

/**
 * An HTTP error whose body is the server's {"code", "message"} becomes an [EnjNetworkException];
 * any other error is returned as it is.
 */
fun Throwable.toNetworkException(): Throwable {
    val body = (this as? HttpException)?.response()?.errorBody()?.string() ?: return this
    val error = try {
        Gson().fromJson(body, EnjError::class.java)
    } catch (e: JsonParseException) {
        null
    }
    return if (error != null && error.code.isNotEmpty()) EnjNetworkException(error) else this
}

fun <T> Observable<T>.mapNetworkErrors(): Observable<T> =
        onErrorResumeNext { Observable.error<T>(it.toNetworkException()) }
