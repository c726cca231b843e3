package nz.co.meldavia.android.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JSAImageUtil {

    /**
     * Loads the given bitmap file into memory.
     * <p>
     * You can then assign it to an ImageView using the ImageView.setImageBitmap(Bitmap) method.
     *
     * @return A bitmap representing the image file
     * @throws IOException
     *      If we cannot find the image file
     */
    public static Bitmap loadBitmap(File imageFile) throws IOException {
        Bitmap bitmap;
        // Null when the file cannot be decoded as an image.
        bitmap = decodeFile( imageFile );
        return bitmap;
    }

    /**
     * Decodes the given file into a bitmap, closing the file stream afterwards.
     */
    private static Bitmap decodeFile(File bitmapFile) throws IOException {
        if (bitmapFile == null) {
            throw new IllegalArgumentException();
        }
        Bitmap bitmap;
        FileInputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 1 decodes at full resolution, so the whole image is held in memory.
            options.inSampleSize = 1;

            options.inDither = true;

            inputStream = new FileInputStream( bitmapFile );
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } finally {
            if (inputStream != null) {
                try {
                    // A close failure is ignored, since the bitmap is already decoded.
                    inputStream.close();
                } catch ( IOException e ) {}
            }
        }
        return bitmap;
    }

    // HELPER METHODS

    /**
     * Sets the transparency of the given ImageView. Alpha must be in range 0-255!
     */
    @SuppressLint("NewApi")
    public static void setViewAlpha(ImageView imageView, int alphaValue) {
        if (imageView == null) {
            throw new IllegalArgumentException();
        }
        // setImageAlpha exists only from API 16, which the SuppressLint depends on. Both calls
        // take 0 to 255.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setAlpha(alphaValue);
        } else {
            imageView.setImageAlpha(alphaValue);
        }
    }

}
