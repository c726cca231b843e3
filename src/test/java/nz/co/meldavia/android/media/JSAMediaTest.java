/*
 * Tests the media helpers on Robolectric's media player shadow: a player that tolerates early
 * calls, a sound box that plays a queue of paths, a mixin linking a SeekBar to a player, and a
 * scanner wrapper. Before each test both sound paths are registered as 100 ms clips, so advancing
 * the main looper clock by 150 ms ends one clip. The scanner test installs a stub media provider
 * that answers each scan call with a content URI built from the file name.
 */
package nz.co.meldavia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JSAMediaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMedia() {
        for (String path : new String[]{"/sdcard/a.ogg", "/sdcard/b.ogg"}) {
            // MediaInfo(100, 0) gives a 100 ms duration and no preparation delay, so prepare
            // completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs what falls due; that is how the shadow
        // player reaches the end of a clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void statefulPlayerIgnoresAnEarlyStartAndReportsCompletion() throws Exception {
        JSAStatefulMediaPlayer player = new JSAStatefulMediaPlayer();
        final List<MediaPlayer> completed = new ArrayList<>();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed.add(mp);
            }
        });

        // start before any data source is set. The test expects this call to be ignored rather
        // than raise an error, with playback beginning at the later start.
        player.start();
        player.setDataSource("/sdcard/a.ogg");
        player.prepare();
        player.start();
        assertTrue(player.isPlaying());
        // 150 ms passes the 100 ms end of the clip, so completion fires once, with this player.
        advance(150);

        assertEquals(Arrays.<MediaPlayer>asList(player), completed);
        assertFalse(player.isPlaying());
    }

    @Test
    public void soundBoxPlaysItsQueueInOrderThenReleases() {
        JSASoundBox box = new JSASoundBox();
        JSASoundBox.SoundToken token = box.playFilePaths("/sdcard/a.ogg", "/sdcard/b.ogg");
        // players is keyed by the token the box returned, so the test can reach the player behind
        // this sound.
        MediaPlayer player = box.players.get(token);

        assertEquals(DataSource.toDataSource("/sdcard/a.ogg"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // After the first clip ends, the same player is switched to the second path and keeps
        // playing.
        advance(150);
        assertEquals(DataSource.toDataSource("/sdcard/b.ogg"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        advance(150);
        // Once the queue runs out, the player is removed from the map.
        assertTrue(box.players.isEmpty());
    }

    @Test
    public void mediaPlayerMixinSeeksWhereTheBarIsDropped() throws Exception {
        SeekBar bar = new SeekBar(context);
        JSAMediaPlayerMixin mixin = new JSAMediaPlayerMixin(bar);
        final List<Object> playing = new ArrayList<>();
        mixin.listeners.addListener(new JSAOnEventListener<JSAPropertyChangeEvent>() {
            @Override
            public void onEvent(JSAPropertyChangeEvent e) {
                playing.add(e);
            }
        }, false);
        mixin.seekable = true;
        mixin.player.setDataSource("/sdcard/a.ogg");
        mixin.player.prepare();
        mixin.player.start();
        // The mixin registered this listener on the bar when it was built; the test calls it
        // directly in place of real touches.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        // Touching the bar pauses playback, which produces the first isPlaying event, false.
        listener.onStartTrackingTouch(bar);
        assertFalse(mixin.player.isPlaying());
        bar.setMax(1000);
        bar.setProgress(500);
        // Half the bar's max maps to half the 100 ms clip: 500 / 1000 × 100 = 50 ms, the position
        // checked below.
        listener.onStopTrackingTouch(bar);
        // Idles without moving the clock, so whatever the release posted gets to run.
        advance(0);

        assertEquals(50, mixin.player.getCurrentPosition());
        assertTrue(mixin.player.isPlaying());
        // Exactly two isPlaying events: false on touch and true on release.
        assertEquals(Arrays.<Object>asList(new JSAPropertyChangeEvent("isPlaying", false), new JSAPropertyChangeEvent("isPlaying", true)), playing);
    }

    /** Stands in for the platform media provider that MediaScannerConnection asks to scan. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + new File(arg).getName()));
            return out;
        }

        /**
         * The test relies only on call; the remaining provider methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void mediaScannerReportsEveryScannedFileOnce() throws Exception {
        // Registering the stub under MediaStore.AUTHORITY routes the scanner's provider calls to
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        final List<String> result = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        JSASimpleMediaScanner.scan(context, Arrays.asList(new File("/sdcard/a.jpg"), new File("/sdcard/b.jpg")),
                new JSASimpleMediaScanner.SimpleMediaScannerConnectionClient() {
                    @Override
                    public void onScanCompleted(String[] paths, Uri[] uris) {
                        result.add(Arrays.toString(paths) + " " + Arrays.toString(uris));
                        done.countDown();
                    }
                });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // One callback covers both files, holding all paths and URIs, rather than one callback per
        // file.
        assertEquals(1, result.size());
        // Passing the line as the message prints it if the check fails. Only the first path and
        // the second URI are checked.
        assertTrue(result.get(0), result.get(0).contains("/sdcard/a.jpg") && result.get(0).contains("content://media/external/file/b.jpg"));
    }
}
