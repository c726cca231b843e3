/*
 * Covers the util helpers: file handling (directories, copy, zip, numbered names, size text,
 * recursive delete), collection filtering and mapping, MD5 hex, choosing between location fixes,
 * and a dialog that prints a database table. File tests work inside the application's cache
 * directory. The dialog test uses an in-memory database and runs the main looper so the second
 * dialog appears.
 */
package nz.co.meldavia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JSAUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileUtilCopiesZipsAndFindsFreeNames() throws Exception {
        // Creates, or reuses, a "files" directory under the cache directory and returns it.
        File dir = JSAFileUtil.getOrCreateDirectory(app.getCacheDir().getPath(), "files");
        File a = new File(dir, "a.txt");
        JSAFileUtil.writeString(a, "kea");
        File b = new File(dir, "b.txt");
        JSAFileUtil.copyFile(a, b);
        File zip = new File(app.getCacheDir(), "all.zip");
        // Both files hold "kea" after the copy, so the zip should contain two identical payloads.
        JSAFileUtil.zipFiles(Arrays.asList(a, b), zip);

        List<String> entries = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        // getNextEntry positions the stream at the next entry, and readAll then reads only up to
        // that entry's end.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            entries.add(entry.getName() + "=" + new String(readAll(in), "UTF-8"));
        }
        in.close();
        // Entries use the bare file names, appear in the order given, and keep their content.
        assertEquals(Arrays.asList("a.txt=kea", "b.txt=kea"), entries);

        // With img001.png present, the next free name for prefix "img" and extension "png" is
        // expected to be img002.png.
        JSAFileUtil.writeString(new File(dir, "img001.png"), "");
        assertEquals("img002.png", JSAFileUtil.nextAvailableFile(dir, "img", "png").getName());
        // 1536 bytes is 1.5 × 1024, shown with one decimal and the KB unit.
        assertEquals("1.5 KB", JSAFileUtil.formatSize(1536));
        // The directory still holds three files at this point, and the call is expected to remove
        // them all and report true.
        assertTrue(JSAFileUtil.deleteRecursively(dir));
    }

    /**
     * Reads one byte at a time until -1, which for a ZipInputStream marks the end of the current
     * entry.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1; ) out.write(n);
        return out.toByteArray();
    }

    @Test
    public void arrayUtilFiltersMapsAndDeduplicates() {
        // A mutable list, because removeDuplicates changes it in place.
        List<String> items = new ArrayList<>(Arrays.asList("b", "a", null, "b", "c"));
        JSAArrayUtil.removeDuplicates(items);
        // The first "b" is dropped and the later one kept, so each value keeps its last
        // occurrence, and the single null survives.
        assertEquals(Arrays.asList("a", null, "b", "c"), items);

        // Only the null is removed, and the order is kept.
        assertEquals(Arrays.asList("a", "b", "c"), JSAArrayUtil.filterCollection(items, new JSAFilterUtil.NonNullFilterFunction<String>()));
        List<Integer> numbers = JSAArrayUtil.mapAll(Arrays.asList("-1", "0", "4"), new JSAFilterUtil.StringToIntegerMapFunction());
        // "-1", "0" and "4" map to -1, 0 and 4; the positive filter excludes zero as well as
        // negatives, leaving [4].
        assertEquals(Arrays.asList(4), JSAArrayUtil.filterCollection(numbers, new JSAFilterUtil.PositiveFilterFunction<Integer>()));
        // mapIndexed passes zero-based indexes, giving "0:x" and "1:y", which joinCollection joins
        // with "," and no trailing separator.
        assertEquals("0:x,1:y", JSAArrayUtil.joinCollection(JSAArrayUtil.mapIndexed(new String[] {"x", "y"},
                new JSAArrayUtil.MapIndexedFunction<String, String>() {
                    @Override
                    public String apply(String item, int index) {
                        return index + ":" + item;
                    }
                }), ","));
    }

    @Test
    public void hashUtilGivesTheMd5HexDigest() throws Exception {
        // The expected digest of "abc" is 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", JSAHashUtil.md5Hex("abc"));
    }

    @Test
    public void locationUtilPrefersNewerFixesOnlyFromTheSameProviderWhenLessAccurate() {
        Location current = new Location("gps");
        current.setAccuracy(20);
        current.setTime(1000000);
        Location newerWorse = new Location("gps");
        newerWorse.setAccuracy(120);
        newerWorse.setTime(1060000);
        Location otherProvider = new Location("network");
        otherProvider.setAccuracy(120);
        otherProvider.setTime(1060000);

        // The newer fix is 60 s later (1,060,000 − 1,000,000 ms) and 100 m less accurate (120 vs
        // 20), yet it wins because it comes from the same provider.
        assertEquals(newerWorse, JSALocationUtil.chooseBetterLocation(current, newerWorse));
        // The same time and accuracy from the "network" provider lose to the current gps fix.
        assertEquals(current, JSALocationUtil.chooseBetterLocation(current, otherProvider));
    }

    @Test
    public void printTableDialogPrintsTheChosenTable() {
        // Passing null to create gives an in-memory database that lives only as long as this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE bird (name TEXT, wings INTEGER)");
        db.execSQL("INSERT INTO bird VALUES ('kiwi', 2)");

        AlertDialog tables = (AlertDialog) JSAPrintDatabaseTableUtil.createPrintTableDialog(app, db);
        tables.show();
        // The first dialog lists table names; the test clicks the item whose text is "bird".
        shadowOf(tables).clickOnItem(Arrays.asList(shadowOf(tables).getItems()).indexOf("bird"));
        shadowOf(Looper.getMainLooper()).idle();

        // The table's contents open as a new dialog titled with the table's name.
        AlertDialog content = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("bird", shadowOf(content).getTitle().toString());
        // findText picks the text view that holds the column header "name", and its text must also
        // contain the row value "kiwi".
        TextView text = findText(content.getWindow().getDecorView());
        assertTrue(text.getText().toString(), text.getText().toString().contains("kiwi"));
    }

    /**
     * Depth-first search for the first TextView whose text contains "name". It returns null when
     * no view in the tree matches.
     */
    private static TextView findText(android.view.View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("name")) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
