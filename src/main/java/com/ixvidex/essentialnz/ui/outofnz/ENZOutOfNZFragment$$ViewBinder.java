/*
 * Wires the fragment's OK button for ButterKnife. bind requires the ok_button view and attaches a
 * debouncing listener that calls target.onOkClick. unbind is empty because no view fields are
 * held.
 */
package com.ixvidex.essentialnz.ui.outofnz;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvidex.essentialnz.R;

public class ENZOutOfNZFragment$$ViewBinder<T extends com.ixvidex.essentialnz.ui.outofnz.ENZOutOfNZFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ok_button, "method 'onOkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.onOkClick();
        }
      });
  }

  @Override public void unbind(T target) { }
}
