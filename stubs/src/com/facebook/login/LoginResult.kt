// Stand-in for Facebook's LoginResult (Facebook sign-in is not rebuilt).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>, val recentlyDeniedPermissions: Set<String>)
