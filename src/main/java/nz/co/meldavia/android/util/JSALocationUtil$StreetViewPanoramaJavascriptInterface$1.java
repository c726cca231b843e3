package nz.co.meldavia.android.util;

class JSALocationUtil$StreetViewPanoramaJavascriptInterface$1 implements Runnable {
    /**
     * run has no body, so posting this task changes nothing.
     */
    @Override
    public void run() {
    }
}
