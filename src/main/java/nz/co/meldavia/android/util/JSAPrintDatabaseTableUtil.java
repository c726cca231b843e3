/*
 * Builds a debug dialog that lists a database's tables from sqlite_master. Picking one opens a
 * second dialog showing that table's rows, printed by JSADbBase.printTable into a monospaced text
 * view that scrolls both ways. The table query runs only on click, so the database must stay open
 * for as long as the list dialog can be used.
 */
package nz.co.meldavia.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.database.JSADbBase;

/**
 * A debug dialog that lists a database's tables and prints the chosen one's rows.
 */
public final class JSAPrintDatabaseTableUtil {

    /**
     * Passed to printTable along with COLUMN_SPACER to lay out each printed column.
     */
    private static final int COLUMN_WIDTH = 20;
    private static final int COLUMN_SPACER = 2;

    private JSAPrintDatabaseTableUtil() {
    }

    public static Dialog createPrintTableDialog(final Context context, final SQLiteDatabase database) {
        final List<String> tables = new ArrayList<>();
        // Only the type is filtered, so internal tables such as sqlite_sequence are listed as
        // well; the names are sorted alphabetically.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }

        return new AlertDialog.Builder(context)
                .setTitle(database.getPath())
                .setItems(tables.toArray(new String[tables.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createTableContentDialog(context, database, tables.get(which)).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static Dialog createTableContentDialog(Context context, SQLiteDatabase database, String table) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(bytes);
        // The name is quoted, with embedded quotes doubled, so names with spaces or quotes work;
        // for example, my"tab becomes "my""tab". All columns and rows are selected.
        Cursor cursor = database.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null);
        try {
            JSADbBase.printTable(table, cursor, stream, COLUMN_WIDTH, COLUMN_SPACER);
        } finally {
            cursor.close();
        }
        // Flushes the PrintStream so everything printTable wrote is in bytes before it is turned
        // into text.
        stream.flush();

        TextView textView = new TextView(context);
        textView.setTypeface(Typeface.MONOSPACE);
        // Makes the text selectable so the printed rows can be copied.
        textView.setTextIsSelectable(true);
        textView.setText(bytes.toString());
        // The text view sits in a horizontal scroller nested inside a vertical one, so wide rows
        // scroll sideways and long tables scroll down.
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(textView);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);

        return new AlertDialog.Builder(context)
                .setTitle(table)
                .setView(vertical)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
