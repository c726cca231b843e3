/*
 * Checks that an image loader runs a background job to find the file for an item and shows the
 * decoded image in an ImageView. FindFileJob maps the item string to a file in the cache
 * directory. The test first writes a 3×2 PNG there, then starts the load. It then pumps the main
 * looper until a drawable appears and checks the drawable's size.
 */
package nz.co.meldavia.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import nz.co.meldavia.android.background.JSABackgroundJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSAImageLoaderTest {

    /** Finds the image file named by the item. */
    public static class FindFileJob extends JSABackgroundJob.SimpleBackgroundJob<File> {
        @Override
        public File execute(Context context, Bundle data, Handler handler) {
            // The item arrives as a serializable under "item". If the key is missing, the cast
            // gives null and the File constructor throws NullPointerException.
            return new File(context.getCacheDir(), (String) data.getSerializable("item"));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loaderDecodesTheJobsFileIntoTheImageView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "fern.png"));
        // Width and height differ, so the final asserts would catch an image whose sides came back
        // swapped.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView imageView = new ImageView(context);

        JSAImageLoader<String, File> loader = new JSAImageLoader.FileImageLoader<>(context, FindFileJob.class, 2);
        loader.load("fern.png", imageView, new JSAImageLoader.FileImageViewImageLoadHandler<String>());
        // Polls up to 250 times at 20 ms, about 5 s in all. Each round idles the main looper so
        // that work posted back to it can run. The loop stops as soon as a drawable is set.
        for (int i = 0; i < 250 && imageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The cast expects the loader to set a BitmapDrawable; any other drawable fails the test
        // with ClassCastException.
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }
}
