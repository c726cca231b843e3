/*
 * Binds the fragment's mRecyclerView to the recycler_view view inside the inflated layout, and
 * clears it on unbind so no view reference is kept after the view is gone.
 */
package com.ixvidex.essentialnz.ui.destinations;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZDestinationsFragment$$ViewBinder<T extends ENZDestinationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description appears in the error that is raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
