/*
 * Sets app-wide Glide defaults. Each request starts with a placeholder and error image, a centre
 * crop, a five-second timeout and no transition animation, and only source data is cached on disk.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.ixvidex.essentialnz.R;

@GlideModule
public class ENZGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {

        builder.setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.drawable.default_img_large)
                .error(R.drawable.default_img_large)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .timeout(5000));

        builder.setLogLevel(Log.ERROR);
    }

    @Override
    public final boolean isManifestParsingEnabled() { return false; }
}
