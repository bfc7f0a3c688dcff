// Stand-in for Facebook Login's behaviour setting (no Facebook app here, so no behaviour to choose).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
