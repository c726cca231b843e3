/*
 * Starts sharing flows: a prefilled tweet about a model, opened in the Twitter app or any web
 * handler, and the Facebook app's store page.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZModel;

import nz.co.meldavia.android.util.JSAIntentUtil;

public class ENZShareUtil {
    public static void shareOnTwitter(ENZModel model, Context context) {
        String tweetUrl = String.format(
                "https://twitter.com/intent/tweet?text=%s&url=%s",
                ENZApplication.getContext().getString(R.string.i_found_s_via_essential_new_zealand_travel_app, model.getLabel()),
                model.getFullUrl());
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
        twitterIntent.setData(Uri.parse(tweetUrl));
        twitterIntent.setPackage("com.twitter.android");
        // First tries an intent restricted to the Twitter package. If nothing in that package can
        // handle it, the code sends a plain VIEW intent with type text/html for the same URL.
        // startActivity throws ActivityNotFoundException if nothing handles that either.
        if (JSAIntentUtil.isIntentAvailable(context, twitterIntent)) {
            context.startActivity(twitterIntent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(tweetUrl), "text/html");
            context.startActivity(i);
        }
    }

    public static void openFacebookInMarket(Context context) {
        // Wraps the store URI in an untitled chooser so the user can pick which store app opens
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.facebook.katana"));
        context.startActivity(Intent.createChooser(intent, null));
    }
}
