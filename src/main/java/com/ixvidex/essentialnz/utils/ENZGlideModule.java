package com.ixvidex.essentialnz.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.ixvidex.essentialnz.R;

/**
 * Holds the app-wide Glide defaults, applied when Glide initializes.
 */
public class ENZGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {

        builder.l = new RequestOptions()
                .a(R.drawable.default_img_large)
                .b(R.drawable.default_img_large)
                .d()
                .b(DiskCacheStrategy.c)
                .f()
                .c(5000);

        builder.k = 6;
    }

    @Override
    public final boolean isManifestParsingEnabled() { return false; }
}
