/*
 * Pager adapter base with its own DataSetObservable, so listeners other than the pager can
 * register through addDataSetObserver. notifyDataSetChanged first updates the pager through the
 * superclass, then tells these extra observers.
 */
package nz.co.meldavia.android.widget.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;

public abstract class JSAPagerAdapter extends PagerAdapter {

    public abstract static class SimplePagerAdapter extends JSAPagerAdapter {

    }

    protected DataSetObservable dataSetObservable = new DataSetObservable();

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        dataSetObservable.notifyChanged();
    }

    public final void addDataSetObserver(DataSetObserver dataSetObserver){
        dataSetObservable.registerObserver(dataSetObserver);
    }

    public final void removeDataSetObserver(DataSetObserver dataSetObserver){
        dataSetObservable.unregisterObserver(dataSetObserver);
    }


}
