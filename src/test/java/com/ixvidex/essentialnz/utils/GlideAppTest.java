/*
 * Starts the home screen and checks that Glide.with returns the generated request type. It then
 * waits for the image request attached to a row's ImageView to fail and compares the drawable
 * shown with default_img_large.
 */
package com.ixvidex.essentialnz.utils;

import static com.ixvidex.essentialnz.TestApp.startHome;
import static com.ixvidex.essentialnz.TestApp.waitFor;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.ixvidex.essentialnz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {

    /** Glide hands out the generated GlideRequests; with no image server, a Top 10 row's image fails and shows the placeholder art. */
    @Test
    public void failedLoadShowsPlaceholder() throws Exception {
        Activity home = startHome();
        assertTrue(Glide.with(home) instanceof GlideRequests);

        // findViewById returns the first item_imageview in the hierarchy, so only one row's image
        // is checked.
        ImageView image = home.findViewById(R.id.item_imageview);
        // Glide keeps its request in the view's tag, so the wait lasts until that tag is a failed
        // Request.
        waitFor(() -> image.getTag() instanceof Request && ((Request) image.getTag()).isFailed());
        assertTrue(((Request) image.getTag()).isFailed());
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // object that shares the resource's state.
        assertSame(ContextCompat.getDrawable(home.getApplicationContext(), R.drawable.default_img_large).getConstantState(), image.getDrawable().getConstantState());
    }
}
