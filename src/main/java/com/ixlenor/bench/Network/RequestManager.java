package com.ixlenor.bench.Network;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps one RequestProxy built from the given context. doRequest and getMRequestProxy return the
 * same object, which setMRequestProxy can replace.
 */
public final class RequestManager {

    private RequestManager instance;
    @NotNull
    private RequestProxy mRequestProxy;

    public RequestManager(@NotNull Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        mRequestProxy = new RequestProxy(context);
    }

    @NotNull
    public final RequestProxy doRequest() {
        return mRequestProxy;
    }

    @NotNull
    public final RequestManager getInstance() {

        synchronized(this) {
            if (instance == null) {
                // fails like an uninitialized lateinit property
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            return instance;
        }
    }

    /**
     * The first call builds the instance from the context. Taking the lock again inside
     * getInstance is fine because Java monitors are reentrant on the same thread.
     */
    @NotNull
    public final RequestManager getInstance(@NotNull Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        synchronized(this) {
            if (instance == null) {
                instance = new RequestManager(context);
            }
            return getInstance();
        }
    }

    @NotNull
    public final RequestProxy getMRequestProxy() {
        return mRequestProxy;
    }

    public final void setMRequestProxy(@NotNull RequestProxy requestProxy) {

        Intrinsics.checkNotNullParameter(requestProxy, "<set-?>");
        this.mRequestProxy = requestProxy;
    }
}
