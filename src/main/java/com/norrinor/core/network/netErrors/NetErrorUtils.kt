package com.norrinor.core.network.netErrors

import android.content.Context
import com.norrinor.core.exceptions.InvalidInputException
import com.norrinor.core.extensions.toNetworkException
import com.norrinor.core.models.EnjError
import com.norrinor.core.network.error.EnjNetworkException

object NetErrorUtils {

    /**
     * The error to show for [throwable]: the server's own message, the message of invalid input,
     * or else the message of [type].
     */
    @JvmStatic
    fun parseError(throwable: Throwable, type: APIErrorType, context: Context): EnjError =
            when (val error = throwable.toNetworkException()) {
                is EnjNetworkException -> error.error
                is InvalidInputException -> EnjError(message = context.getString(error.messageRes))
                else -> EnjError(message = context.getString(type.message))
            }
}
