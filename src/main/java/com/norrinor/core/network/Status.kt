package com.norrinor.core.network

/**
 * The state of a [Resource].
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
