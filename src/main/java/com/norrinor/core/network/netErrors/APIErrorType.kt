package com.norrinor.core.network.netErrors

import androidx.annotation.StringRes
import com.norrinor.core.R

/**
 * The kind of request that failed, with the message shown when the server gave none.
 */
enum class APIErrorType(@StringRes val message: Int) {
    LOGIN(R.string.error_login)
}
