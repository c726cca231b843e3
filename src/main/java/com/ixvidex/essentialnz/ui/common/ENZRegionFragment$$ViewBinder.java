/*
 * Binds mRecyclerView to the required view R.id.recycler_view when ButterKnife.bind runs, so a
 * layout without that id fails at bind time, and sets the field back to null on unbind.
 */
package com.ixvidex.essentialnz.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZRegionFragment$$ViewBinder<T extends ENZRegionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
