/*
 * Butter Knife binder that finds the required recycler_view in the source and assigns it to the
 * fragment's mRecyclerView, throwing if the view is missing; unbind clears that field again.
 */
package com.ixvidex.essentialnz.ui.nearme;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.ixvidex.essentialnz.R;

public class ENZNearMeFragment$$ViewBinder<T extends ENZNearMeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
