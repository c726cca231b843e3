/*
 * ButterKnife binder that finds the required recycler_view in the given source, casts it into the
 * fragment's mRecyclerView field, and sets that field back to null on unbind.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZDestinationViewFragment$$ViewBinder<T extends ENZDestinationViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the view is absent, and the field name in the message
    // identifies what was missing.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
