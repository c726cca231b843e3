package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * An extension of RequestManager that creates GlideRequest requests.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Applies the given options, wrapping them in {@link GlideOptions} first when they are not already.
   *
   * @param requestOptions Some valid {@link RequestOptions} that will be applied to all subsequent loads as defaults.
   */
  @Override
  protected final void setRequestOptions(@NonNull RequestOptions requestOptions) {
    if (requestOptions instanceof GlideOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new GlideOptions().apply(requestOptions));
    }
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public final GlideRequest<File> downloadOnly() {
    return (GlideRequest<File>) super.downloadOnly();
  }

  /**
   * Every builder made here is a GlideRequest with this manager as its RequestManager. The casts
   * in load(String) and downloadOnly throw ClassCastException if the superclass returns any other
   * builder.
   */
  @Override
  @CheckResult
  @NonNull
  public final <TranscodeType> GlideRequest<TranscodeType> as(@NonNull Class<TranscodeType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass, context);
  }
}
