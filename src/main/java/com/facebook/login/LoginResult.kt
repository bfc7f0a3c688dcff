package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * A class to encapsulate the result from a Login Result.
 *
 * @constructor Creates a new LoginResult.
 * @property accessToken            The access token.
 * @property authenticationToken    The authentication token, or null.
 * @property recentlyGrantedPermissions The permissions that the user granted.
 * @property recentlyDeniedPermissions The permissions that the user denied.
 */

data class LoginResult @JvmOverloads constructor(
    val accessToken: AccessToken,
    val authenticationToken: AuthenticationToken? = null,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>)
