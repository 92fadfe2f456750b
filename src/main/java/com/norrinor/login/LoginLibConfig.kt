package com.norrinor.login

/**
 * Process-wide settings, off by default.
 */
object LoginLibConfig {

    var enabled: Boolean = false

    /**
     * Null means no id has been set.
     */
    var configId: Int? = null

}
