/*
 * ButterKnife binder for the fragment: bind finds the required recycler_view in the source and
 * casts it into mRecyclerView, failing if the view is absent, and unbind clears the field.
 */
package com.ixvidex.essentialnz.ui.isite;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZIsiteFragment$$ViewBinder<T extends ENZIsiteFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
