package nz.co.meldavia.android.background;

import android.os.Bundle;

import nz.co.meldavia.android.util.JSAArrayUtil;

/**
 * Generates an empty bundle for each index
 */
class BundleGenerator implements JSAArrayUtil.GenerationFunction {
    @Override
    public final Object generate(int index) {
        // Creates a new Bundle for each index, so jobs never share one instance.
        return new Bundle();
    }
}
