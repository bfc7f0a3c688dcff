// Stand-in for Facebook Login's authentication (OpenID) token (no Facebook service here); the login stand-in gives none.
package com.facebook;

public final class AuthenticationToken {
    private final String token;

    public AuthenticationToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
