package com.norrinor.core.exceptions

import androidx.annotation.StringRes

/**
 * Input the user must correct; [messageRes] says what is wrong.
 */
class InvalidInputException(@StringRes val messageRes: Int) : Exception()
