package nz.co.meldavia.android.util;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class JSALocationUtil$1 extends WebViewClient {
    Handler handler;

    @Override public final void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
        // Default handling runs first. handler must be set before any error arrives, as the
        // Runnable is posted to its thread.
        super.onReceivedError(view, errorCode, description, failingUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
