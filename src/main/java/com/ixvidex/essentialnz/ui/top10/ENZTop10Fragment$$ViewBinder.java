/*
 * Finds the required recycler_view view in the given source and puts it in the fragment's
 * mRecyclerView, and unbind clears that field again.
 */
package com.ixvidex.essentialnz.ui.top10;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZTop10Fragment$$ViewBinder<T extends ENZTop10Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming field 'mRecyclerView' if the layout lacks this
    // id, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(final T target) {
    target.mRecyclerView = null;
  }
}
