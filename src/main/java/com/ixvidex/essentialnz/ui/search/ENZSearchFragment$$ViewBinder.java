/*
 * Wires the search fragment's views from a layout source: it looks up the search text field and
 * the suggestions list by id and stores them in the fragment's fields. It also routes the field's
 * after-text-changed and touch events to the fragment's onTextChanged and onTouched methods. bind
 * must run before those fields are used. unbind only clears the two fields and leaves the
 * listeners attached to the view.
 */
package com.ixvidex.essentialnz.ui.search;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

/**
 * Field and method binding for ButterKnife.
 */
public class ENZSearchFragment$$ViewBinder<T extends ENZSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // The same view serves the field and both listeners; findRequiredView fails with this
    // description in its message if the layout has no search_textview.
    view = finder.findRequiredView(source, R.id.search_textview, "field 'mSearchView', method 'onTextChanged', and method 'onTouched'");
    target.mSearchView = finder.castView(view, R.id.search_textview, "field 'mSearchView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        // Only afterTextChanged forwards, passing the Editable as the CharSequence the fragment
        // expects; the other two callbacks do nothing.
        target.onTextChanged((CharSequence) finder.castParam(s, "afterTextChanged", 0, "onTextChanged", 0));
      }
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment's return value decides whether the touch is consumed, and onTouched returns
        // false, so the EditText still handles it.
        return target.onTouched(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.suggestions_list, "field 'mSuggestionsListView'");
    target.mSuggestionsListView = finder.castView(view, R.id.suggestions_list, "field 'mSuggestionsListView'");
  }

  @Override public void unbind(T target) {
    target.mSearchView = null;
    target.mSuggestionsListView = null;
  }
}
