// Stand-in for the Facebook SDK's error (no Facebook SDK here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
