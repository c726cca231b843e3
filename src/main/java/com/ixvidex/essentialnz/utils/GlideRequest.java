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
   * Mutates this builder and returns it for chaining. When getMutableOptions() is already a
   * GlideOptions the call is made on it directly; otherwise a new GlideOptions is first built from
   * requestOptions. Either way the result is stored back in requestOptions. Each option method
   * below follows this pattern.
   */
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> dontAnimate() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
    } else {
      requestOptions = new GlideOptions().withOptions(requestOptions).dontAnimate();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> dontTransform() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).dontTransform();
    } else {
      requestOptions = new GlideOptions().withOptions(requestOptions).dontTransform();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> fitCenter() {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).fitCenter();
    } else {
      requestOptions = new GlideOptions().withOptions(requestOptions).fitCenter();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> signature(@NonNull Key key) {
    if (getMutableOptions() instanceof GlideOptions) {
      requestOptions = ((GlideOptions) getMutableOptions()).signature(key);
    } else {
      requestOptions = new GlideOptions().withOptions(requestOptions).signature(key);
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
  public final GlideRequest<TranscodeType> apply(@NonNull RequestOptions options) {
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  /**
   * Casts the copy from super.clone(); the same cast rule applies.
   */
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
      return (GlideRequest<TranscodeType>) super.clone();
  }

  /**
   * Package-private, so instances come from classes in this package, such as GlideRequests.
   */
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
      super(glide, requestManager, transcodeClass, context);
  }
}
