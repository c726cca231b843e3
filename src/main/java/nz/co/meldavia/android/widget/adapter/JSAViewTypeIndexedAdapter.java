/*
 * List adapter that also reports the view types it uses, as a list.
 */
package nz.co.meldavia.android.widget.adapter;

import android.widget.ListAdapter;

import java.util.List;

public interface JSAViewTypeIndexedAdapter extends ListAdapter {

    List<Integer> getViewTypes();
    
}
