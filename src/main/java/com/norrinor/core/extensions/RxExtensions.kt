/*
 * Rx helpers for network calls: scheduler shortcuts, and adapters that turn a Retrofit Call into a
 * Single or a Completable. A failed HTTP answer becomes an EnjNetworkException. Its error is read
 * from the body when that parses, or built from the status code and message otherwise.
 */
package com.norrinor.core.extensions

import com.google.gson.Gson
import com.norrinor.core.models.EnjError
import com.norrinor.core.network.error.EnjNetworkException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import rx.Completable
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Works on the io scheduler, answers on the main thread. */
fun <T> Single<T>.applySchedulers(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.applySchedulers(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.applyCompletableSchedulers(): Completable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Runs the call when subscribed: its body, or the server's error answer as an [EnjNetworkException]. */
fun <T> Call<T>.toSingle(): Single<T> = Single.fromCallable {
    val response = execute()
    // execute blocks on the subscribing thread, so pair this with applySchedulers to keep it off
    // the main thread.
    if (!response.isSuccessful) throw response.toNetworkException()
    response.body()
}

fun Call<*>.toCompletable(): Completable = toSingle().toCompletable()

/** The server's error answers as [EnjNetworkException]s. */
fun <T> networkObservable(single: Single<T>): Observable<T> =
        single.onErrorResumeNext { Single.error(it.toNetworkError()) }.toObservable()

fun networkCompletable(completable: Completable): Completable =
        completable.onErrorResumeNext { Completable.error(it.toNetworkError()) }

/**
 * Errors that are not HttpException, such as an EnjNetworkException thrown by toSingle, pass
 * through unchanged.
 */
private fun Throwable.toNetworkError(): Throwable = (this as? HttpException)?.response()?.toNetworkException() ?: this

/**
 * Reading errorBody consumes it, so this is done once. For example, a 404 whose body is not valid
 * JSON gives EnjError("http_404", message()), because runCatching turns the parse failure into
 * that fallback.
 */
private fun Response<*>.toNetworkException() = EnjNetworkException(
        errorBody()?.string()?.let { runCatching { Gson().fromJson(it, EnjError::class.java) }.getOrNull() }
                ?: EnjError("http_${code()}", message()))
