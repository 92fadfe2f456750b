/*
 * Process-wide settings read by LoginActivity: whether the close button shows, and an optional
 * logo resource.
 */
package com.norrinor.login

object LoginLibConfig {

    var isModal: Boolean = false

    var logoResId: Int? = null

}
