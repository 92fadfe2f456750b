// Stand-in for Facebook's FacebookCallback (Facebook sign-in is not rebuilt).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
