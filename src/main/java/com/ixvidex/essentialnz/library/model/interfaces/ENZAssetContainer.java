package com.ixvidex.essentialnz.library.model.interfaces;

import com.ixvidex.essentialnz.library.model.ENZAsset;

import java.util.List;

/**
 * A model that holds images: an optional gallery and a single primary asset.
 */
public interface ENZAssetContainer {

    /**
     * The gallery assets in join order, or null when there is no gallery.
     */
    List<ENZAsset> getAssets();

    /**
     * The primary asset, or null.
     */
    ENZAsset getAsset();
}
