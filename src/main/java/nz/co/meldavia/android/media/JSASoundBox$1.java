package nz.co.meldavia.android.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

class JSASoundBox$1 implements MediaPlayer.OnCompletionListener {

    JSASoundBox.SoundToken soundToken;
    JSASoundBox soundBox;

    @Override
    public void onCompletion(MediaPlayer stateful) {
        JSASoundBox box = this.soundBox;
        JSASoundBox.SoundToken token = this.soundToken;

        // Runs when one item finishes. It either loads the next item from whichever source array
        // is set or releases the player.
        try {
            JSASoundBox.QueuedMediaPlayer statefulMediaPlayer = box.players.get(token);
            if (statefulMediaPlayer != null) {
                // The index moves first, so it now names the item about to play. With three files,
                // finishing index 2 makes it 3, and the player is released.
                statefulMediaPlayer.index += 1;

                boolean shouldReleasePlayer;
                // release once any queued source has been played through
                if (statefulMediaPlayer.files != null && statefulMediaPlayer.files.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else if (statefulMediaPlayer.fileDescriptors != null && statefulMediaPlayer.fileDescriptors.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else if (statefulMediaPlayer.rawResourceIds != null && statefulMediaPlayer.rawResourceIds.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else if (statefulMediaPlayer.filePaths != null && statefulMediaPlayer.filePaths.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else if (statefulMediaPlayer.assetPaths != null && statefulMediaPlayer.assetPaths.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else if (statefulMediaPlayer.uris != null && statefulMediaPlayer.uris.length <= statefulMediaPlayer.index) {
                    shouldReleasePlayer = true;
                } else {
                    // After playback completes, the player must go back to idle before
                    // setDataSource is accepted.
                    statefulMediaPlayer.reset();
                    if (statefulMediaPlayer.files != null) {
                        // The descriptor only has to stay open for the setDataSource call, so the
                        // stream is closed right after.
                        FileInputStream in = new FileInputStream(statefulMediaPlayer.files[statefulMediaPlayer.index]);
                        try {
                            statefulMediaPlayer.setDataSource(in.getFD());
                        } finally {
                            in.close();
                        }
                    } else if (statefulMediaPlayer.fileDescriptors != null) {
                        statefulMediaPlayer.setDataSource(statefulMediaPlayer.fileDescriptors[statefulMediaPlayer.index]);
                    } else if (statefulMediaPlayer.rawResourceIds != null) {
                        AssetFileDescriptor fd = statefulMediaPlayer.context.getResources().openRawResourceFd(statefulMediaPlayer.rawResourceIds[statefulMediaPlayer.index]);
                        // The offset and length pick this resource out of the packaged file.
                        // Passing only the descriptor would read from its start.
                        try {
                            statefulMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        } finally {
                            fd.close();
                        }
                    } else if (statefulMediaPlayer.filePaths != null) {
                        statefulMediaPlayer.setDataSource(statefulMediaPlayer.filePaths[statefulMediaPlayer.index]);
                    } else if (statefulMediaPlayer.assetPaths != null) {
                        AssetFileDescriptor fd = statefulMediaPlayer.context.getAssets().openFd(statefulMediaPlayer.assetPaths[statefulMediaPlayer.index]);
                        try {
                            statefulMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        } finally {
                            fd.close();
                        }
                    } else if (statefulMediaPlayer.uris != null) {
                        statefulMediaPlayer.setDataSource(statefulMediaPlayer.context, statefulMediaPlayer.uris[statefulMediaPlayer.index]);
                    }
                    // prepare is synchronous, so it blocks this callback until the next item is
                    // ready.
                    statefulMediaPlayer.prepare();
                    statefulMediaPlayer.start();
                    shouldReleasePlayer = false;
                }

                if (shouldReleasePlayer) {
                    box.release(token);
                }
            }
        } catch (IOException e) {
            box.release(token);
        }

    }

}
