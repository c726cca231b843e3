package nz.co.meldavia.android.util;

class JSALocationUtil$StreetViewCameraAngleJavascriptInterface$2 implements Runnable {
    /**
     * run has no body, so posting this task changes nothing.
     */
    @Override
    public void run() {
    }
}
