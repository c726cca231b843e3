/*
 * Shows a browsable list of the files and folders in a directory, letting the user step into
 * folders and confirm either a file or the folder being shown. Once inflated, it looks up its
 * child views, then reloadList fills the adapter from currentDirectory and refresh updates the
 * title and which of the list, empty view and button are visible. The action field controls what
 * is listed and what the button returns: with 2 only folders are listed and the button returns
 * currentDirectory; with 1 the button appears once a file is selected and returns that file; with
 * any other value the button stays hidden and does nothing. The filename filter and the name sort
 * apply to every listing.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

/**
 * Must be inflated from a layout whose children include android:id/list and android:id/button1;
 * android:id/text1 (title) and android:id/empty are optional and are skipped when absent.
 */
public class JSAFilePicker extends LinearLayout {

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Field to store the current action to perform
    protected int action;

    // Field to store the ListView
    protected ListView listView;

    // Field to store the ListAdapter
    protected FilePickerArrayAdapter adapter;

    // Field to store the TextView used for the title
    protected TextView titleView;

    // Field to store the button
    protected View button;

    // Field to store the empty view
    protected View emptyView;

    // Field to store the row layout;
    protected int rowLayout;

    // Field to store the file image
    protected int fileImage;

    // Field to store the directory image
    protected int directoryImage;

    // Field to store the listener
    protected Listener listener;

    // Field to store the pattern filter
    protected Pattern fileFilterPattern;

    // Field to store the highest directory to browse to
    protected File highestDirectory;

    // Field to store the current directory
    protected File currentDirectory;


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected JSAFilePicker() {
        super(null);
    }

    /**
     * Starts in the external storage directory, with the platform's one-line row.
     */
    public JSAFilePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both fields start at the same external storage folder; navigation only ever changes
        // currentDirectory.
        this.highestDirectory = this.currentDirectory = Environment.getExternalStorageDirectory();
        this.rowLayout = android.R.layout.simple_list_item_1;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so they are looked up and the first listing is
        // loaded here rather than in the constructor.
        super.onFinishInflate();

        // Wrap the views
        this.titleView = (TextView) this.findViewById(android.R.id.text1);
        this.listView = (ListView) this.findViewById(android.R.id.list);
        this.button = this.findViewById(android.R.id.button1);
        this.emptyView = this.findViewById(android.R.id.empty);

        // check for integrity
        if (this.listView == null || this.button == null) {
            throw new RuntimeException("android:id/list and com.example.project:id/button must be included in the layout");
        }

        // Single choice means at most one row shows as checked, which matches the one-file
        // selection used by refresh and onConfirmClicked.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClicked();
            }
        });

        // reloadList must run before refresh, because refresh reads adapter.selectionMixin when
        // action is 1, and the adapter stays null until reloadList creates it.
        this.reloadList(false);
        this.refresh();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters and Setters
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setAction(int action) {
        this.action = action;

        // The action changes both the filter and the button rule, so the listing is reloaded and
        // visibility is worked out again. This needs listView, so it only works after
        // onFinishInflate.
        this.reloadList(false);
        this.refresh();
    }

    public void setFileImage(int fileImage) {
        this.fileImage = fileImage;

        // force is true because the images and row layout reach the adapter only through its
        // constructor, so a new adapter has to be built for them to take effect.
        this.reloadList(true);
    }

    public void setDirectoryImage(int directoryImage) {
        this.directoryImage = directoryImage;

        this.reloadList(true);
    }

    public void setRow(int row) {
        this.rowLayout = row;

        this.reloadList(true);
    }

    public File getHighestDirectory() {
        return this.highestDirectory;
    }

    public File getCurrentDirectory() {
        return this.currentDirectory;
    }

    public Pattern getFileFilterPattern() {
        return this.fileFilterPattern;
    }

    public void setFileFilterPattern(Pattern fileFilterPattern) {
        // A reload happens only for a non-null Pattern that is a different object from the current
        // one. Passing null keeps the old filter, while an equal but separate Pattern still
        // reloads.
        if (fileFilterPattern != null && fileFilterPattern != this.fileFilterPattern) {
            this.fileFilterPattern = fileFilterPattern;

            this.reloadList(false);
            this.refresh();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Custom Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void refresh() {
        // Get all the files
        File[] files = this.currentDirectory.listFiles(new FilePickerFilenameFilter());
        // listFiles returns null when the folder cannot be listed, and that case is handled here
        // the same way as a folder with no entries that pass the filter.
        boolean empty = files == null || files.length == 0;

        // Update the title
        if (this.titleView != null) {
            this.titleView.setText(this.currentDirectory.getAbsolutePath());
        }

        // Update the lists visible state
        this.listView.setVisibility((empty && this.emptyView != null) ? View.GONE : View.VISIBLE);

        // Update the EmptyView visible state
        if (this.emptyView != null) {
            // The empty view is shown exactly when the listing is empty. Together with the line
            // above, this hides the list only when an empty view exists to take its place; with no
            // empty view, an empty list stays visible.
            this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        // Update the buttons visible state (action 2 always shows it, action 1 only with a selection)
        this.button.setVisibility((this.action == 2 || (this.action == 1 && this.adapter.selectionMixin.getSelectedPosition() != -1)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the adapter only if none exists yet or force is set. It then replaces the adapter's
     * items with the filtered, name-sorted contents of currentDirectory and clears any checked row
     * and selection.
     */
    private void reloadList(boolean force) {
        // Create the adapter
        if (this.adapter == null || force) {
            this.adapter = new FilePickerArrayAdapter(this.getContext(), this.rowLayout, this.fileImage, this.directoryImage);

            this.listView.setAdapter(this.adapter);
        }


        // Get all files
        List<File> files = JSAArrayUtil.toArrayList(this.currentDirectory.listFiles(new FilePickerFilenameFilter()));
        boolean empty = files.size() == 0;

        if (!empty) {
            // Sort the files
            Collections.sort(files, new FileComparator());
        }

        // Disable selection
        if (this.listView.getCheckedItemPosition() != -1) {
            // Unchecks the old row so its highlight is not carried over to whichever entry lands
            // at the same position in the new listing.
            this.listView.setItemChecked(this.listView.getCheckedItemPosition(), false);
        }

        // Add the files
        this.adapter.clear();
        // Also resets the adapter's own selection, which refresh and onConfirmClicked read to
        // decide whether a file is chosen.
        this.adapter.clearSelection();

        if (!empty) {
            this.adapter.addItems(files);
        }
    }

    /**
     * A folder becomes currentDirectory and its contents are loaded, which also clears the
     * selection. A file instead toggles the adapter's selection and checks its row. refresh runs
     * in both cases so the title and button follow the change.
     */
    protected final void onItemClicked(int position) {
        File file = (File) this.adapter.getItem(position);

        if (file.isDirectory()) {
            this.currentDirectory = file;
            this.reloadList(false);
        } else {
            this.adapter.toggleSelection(position);

            // Select the item in the view
            this.listView.setItemChecked(position, true);
        }

        this.refresh();
    }

    protected final void onConfirmClicked() {
        // Acts for action 1 with a listener and a selected file, and for action 2 with a listener,
        // which gets the directory being shown.
        if (this.listener != null && this.action == 1 && this.adapter != null && this.adapter.selectionMixin.getSelectedPosition() != -1) {
            // Resolve the selected file
            this.listener.onFileSelected((File) this.adapter.getItem(this.adapter.selectionMixin.getSelectedPosition()));
        } else if (this.listener != null && this.action == 2) {
            // Returns the folder itself, since in this mode the list holds only folders and no
            // single row is chosen.
            this.listener.onFileSelected(this.currentDirectory);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Subclasses, Interfaces and Comparators
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface Listener {
        /**
         * Called only from onConfirmClicked, with either the selected file or the current folder,
         * depending on the action.
         */
        void onFileSelected(File file);
    }

    public static class FileComparator implements Comparator {

        protected FileComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;

            // Compares lower-cased names in the default locale, with folders and files mixed
            // together; for example "Alpha" sorts before "b.txt" even though an upper-case letter
            // would otherwise come first.
            return file1.getName().toLowerCase(Locale.getDefault()).compareTo(file2.getName().toLowerCase(Locale.getDefault()));
        }

    }

    /**
     * This is an inner class, so it reads action and fileFilterPattern from the picker that
     * created it each time a name is tested.
     */
    public class FilePickerFilenameFilter implements FilenameFilter {

        protected FilePickerFilenameFilter() {
        }

        @Override
        public boolean accept(File dir, String filename) {
            File file = new File(dir, filename);

            // In action 2 only folders pass, so a file is never offered.
            if ((action == 2) && (!file.isDirectory())) {
                return false;
            } else if (!file.isDirectory() && fileFilterPattern != null) {
                // matches() has to cover the whole absolute path, not just the name: for example
                // ".*\.txt" accepts "/sdcard/a.txt", but "txt" alone accepts nothing.
                return fileFilterPattern.matcher(file.getAbsolutePath()).matches();
            }

            // Folders always pass, whatever the pattern, so browsing deeper stays possible.
            return true;
        }

    }

    /**
     * Holds the row's views: the android:id/icon image is optional, and the android:id/text1 text
     * is required.
     */
    public static class FilePickerRowWrapper extends JSACustomRowWrapper {

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Fields
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Field to store the image of the row
        protected ImageView mImageView;

        // Field to store the text view of the row
        protected TextView mTextView;


        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Constructor
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        public FilePickerRowWrapper(View root) {
            super(root);

            // Wrap the views
            this.mImageView = (ImageView) root.findViewById(android.R.id.icon);
            this.mTextView = (TextView) root.findViewById(android.R.id.text1);

            // check for integrity
            if (this.mTextView == null) throw new RuntimeException("com.example.project:id/textview must be included in the layout");
        }

    }

    /**
     * Binds each File to a row, using the directory or file image for the icon and the file's name
     * for the text.
     */
    public static class FilePickerArrayAdapter extends JSACustomArrayAdapter {

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Fields
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Field to store the res id of the file image
        protected int fileImage;

        // Field to store the res id of the directory image
        protected int directoryImage;


        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Methods
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        protected final void bindRowItem(JSACustomRowWrapper wrapper, Object data) {
            final FilePickerRowWrapper row = (FilePickerRowWrapper) wrapper;
            final File file = (File) data;

            // Set the image
            if (row.mImageView != null) {
                // Chooses the image resource by whether the entry is a folder; rows without an
                // icon view skip this step.
                row.mImageView.setImageResource((file.isDirectory() ? this.directoryImage : this.fileImage));
            }

            // Set the text
            row.mTextView.setText(file.getName());
        }


        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Constructor
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        public FilePickerArrayAdapter(Context context, int row, int fileImage, int dirImage) {
            // Starts with no items; reloadList adds the listing after it builds the adapter.
            super(FilePickerRowWrapper.class, context, row, (List) null);

            // Set the images
            this.fileImage = fileImage;
            this.directoryImage = dirImage;
        }

    }

}
