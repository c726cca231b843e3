/*
 * Draws an activity's decor view into an ARGB bitmap of a given size, then saves it as a PNG or
 * counts its colours.
 */
package com.ixvidex.essentialnz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Renders an activity's decor view into a PNG under target/screenshots. */
final class Screenshots {
  private Screenshots() {}

  /**
   * Measuring and laying out at exactly w by h makes the picture that size whatever the window's
   * size; a repeated name overwrites its file.
   */
  static File capture(Activity activity, String name, int w, int h) throws IOException {
    View root = activity.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screenshots");
    dir.mkdirs();
    File out = new File(dir, name + ".png");
    try (FileOutputStream fos = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    }
    return out;
  }

  /**
   * Draws without measure or layout, so it uses the last layout; it samples every fourth pixel
   * both ways, e.g. 480 by 800 gives 120 × 200 = 24000 samples.
   */
  static int distinctColors(Activity activity, int w, int h) {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    java.util.HashSet<Integer> colors = new java.util.HashSet<>();
    for (int y = 0; y < h; y += 4) for (int x = 0; x < w; x += 4) colors.add(bitmap.getPixel(x, y));
    return colors.size();
  }
}
