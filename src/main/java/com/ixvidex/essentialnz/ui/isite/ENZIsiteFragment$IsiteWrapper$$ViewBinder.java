/*
 * ButterKnife binder for a row holder: bind finds the required address and phone text views in the
 * row and assigns them, throwing if either id is missing, and unbind sets both fields to null so
 * the holder no longer points at the row's views.
 */
package com.ixvidex.essentialnz.ui.isite;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZIsiteFragment$IsiteWrapper$$ViewBinder<T extends ENZIsiteFragment.IsiteWrapper> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.addressTextView = finder.castView(finder.findRequiredView(source, R.id.address_textview, "field 'addressTextView'"), R.id.address_textview, "field 'addressTextView'");
        target.callUsTextView = finder.castView(finder.findRequiredView(source, R.id.phone_textview, "field 'callUsTextView'"), R.id.phone_textview, "field 'callUsTextView'");
    }

    @Override public void unbind(T target) {
        target.addressTextView = null;
        target.callUsTextView = null;
    }
}
