package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder whose chained methods return GlideRequest and whose options are GlideOptions.
 *
 * @param <TranscodeType> The type of resource that will be delivered.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Mutates this builder and returns it for chaining. When a() is already a GlideOptions the call
   * is made on it directly; otherwise a new GlideOptions is first built from b. Either way the
   * result is stored back in b. Each with* method below follows this pattern.
   */
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> withOptionEnabled() {
    if (a() instanceof GlideOptions) {
      b = ((GlideOptions) a()).d(true);
    } else {
      b = new GlideOptions().withOptions(b).d(true);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> withNullDrawable() {
    if (a() instanceof GlideOptions) {
      b = ((GlideOptions) a()).b((Drawable) null);
    } else {
      b = new GlideOptions().withOptions(b).b((Drawable) null);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> withZeroValue() {
    if (a() instanceof GlideOptions) {
      b = ((GlideOptions) a()).e(0);
    } else {
      b = new GlideOptions().withOptions(b).e(0);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> withKey(@NonNull Key key) {
    if (a() instanceof GlideOptions) {
      b = ((GlideOptions) a()).c(key);
    } else {
      b = new GlideOptions().withOptions(b).c(key);
    }
    return this;
  }

  /**
   * These overrides only narrow the return type. The cast throws ClassCastException if the
   * superclass returns a builder that is not a GlideRequest.
   */
  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> a(@NonNull RequestOptions options) {
    return (GlideRequest<TranscodeType>) super.a(options);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> a(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.a(transitionOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> a(@Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.a(requestListener);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> a(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.a(thumbnailRequest);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> a(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.a(string);
  }

  /**
   * Casts the copy from super.b(); the same cast rule applies.
   */
  @Override
  @CheckResult
  public Object clone() throws CloneNotSupportedException {
      return (GlideRequest) super.b();
  }

  /**
   * Package-private, so instances come from classes in this package, such as GlideRequests.
   */
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
  }
}
