// Stand-in for Facebook's access token (Facebook sign-in is not rebuilt): the token of the signed-in Facebook account, set only by a
// test's own call to setCurrentAccessToken.
package com.facebook

class AccessToken(val token: String, val applicationId: String, val userId: String) {

    companion object {
        @JvmStatic
        var currentAccessToken: AccessToken? = null
    }
}
