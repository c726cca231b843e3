/*
 * A RequestOptions subclass in which each overridden setter hands off to a with* method. That
 * method calls the superclass version and casts the result to GlideOptions. The casts hold only
 * while the superclass returns this object or another GlideOptions.
 */
package com.ixvidex.essentialnz.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

final public class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions placeholder(@DrawableRes int resourceId) {
        // withDrawableResource calls RequestOptions.placeholder directly through super. Calling
        // placeholder without super there would loop back into this override forever.
        return withDrawableResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions placeholder(@Nullable Drawable drawable) {
        return withDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions apply(@NonNull RequestOptions other) {
        return withOptions(other);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions signature(@NonNull Key key) {
        return withKey(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions onlyRetrieveFromCache(boolean flag) {
        return withBooleanOption(flag);
    }

    /**
     * Sets onlyRetrieveFromCache through the superclass, so the override above does not call
     * itself.
     */
    @CheckResult
    @NonNull
    public final GlideOptions withBooleanOption(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    public final GlideOptions clone() {
        // The result is a GlideOptions only if super.clone() returns one; otherwise this cast throws.
        return (GlideOptions) super.clone();
    }

    /**
     * Each of the with* methods below calls the superclass method, never its own override, which
     * is what keeps the override/helper pairs from recursing.
     */
    @CheckResult
    @NonNull
    public final GlideOptions withDrawableResource(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideOptions withDrawable(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideOptions withKey(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    public final GlideOptions withOptions(@NonNull RequestOptions other) {
        return (GlideOptions) super.apply(other);
    }
}
