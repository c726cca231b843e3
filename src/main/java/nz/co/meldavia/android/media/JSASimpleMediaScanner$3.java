package nz.co.meldavia.android.media;

import java.io.File;

import nz.co.meldavia.android.util.JSAArrayUtil;

final class JSASimpleMediaScanner$3 implements JSAArrayUtil.MapFunction {
    @Override
    public final Object apply(Object value) {
        // Maps each File to its absolute path. Any other element type throws ClassCastException.
        return ((File) value).getAbsolutePath();
    }
}
