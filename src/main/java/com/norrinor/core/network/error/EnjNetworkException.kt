package com.norrinor.core.network.error

import com.norrinor.core.models.EnjError

/**
 * An error the server explained with its body {"code", "message"}.
 */
class EnjNetworkException(val error: EnjError) : RuntimeException(error.message) {

    fun code() = error.code
}
