/*
 * Plays a queue of sounds from one kind of source (files, descriptors, raw resources, paths,
 * assets or URIs) one after another on its own player, and returns a token that names the queue.
 * Each player sits in the players map under its token. A completion listener advances the queue
 * index, then loads and starts the next item. It releases the player through release once the
 * queue runs out or loading fails. Several queues can play at once, each with its own token.
 */
package nz.co.meldavia.android.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JSASoundBox {

	public interface OnCompletionListener {

	}

	/**
	 * Tokens compare and hash by key alone, so they serve as map keys for the players.
	 */
	public static class SoundToken {

		protected int key;

		@Override
		public boolean equals(Object o) {
			return o instanceof SoundToken ? ((SoundToken)o).key == this.key : false;
		}

		@Override
		public int hashCode() {
			return this.key;
		}

	}

	public static class QueuedMediaPlayer extends JSAStatefulMediaPlayer {

		File[] files;
		FileDescriptor[] fileDescriptors;
		int[] rawResourceIds;
		String[] filePaths;
		String[] assetPaths;
		Uri[] uris;

		/**
		 * Position in the queue of the item now playing; play starts it at -1.
		 */
		int index;

		Context context;

		protected QueuedMediaPlayer() {}

	}

	static class QueueCompletionListener implements MediaPlayer.OnCompletionListener {

		JSASoundBox.SoundToken soundToken;
		JSASoundBox soundBox;

		@Override
		public void onCompletion(MediaPlayer stateful) {
			JSASoundBox box = this.soundBox;
			JSASoundBox.SoundToken token = this.soundToken;

			try {
				// A token no longer in the map, as after release, makes this a no-op.
				JSASoundBox.QueuedMediaPlayer statefulMediaPlayer = box.players.get(token);
				if (statefulMediaPlayer != null) {
					// With two files, the first call raises index to 0 and plays file 0. The next
					// completion plays file 1, and the third finds 2 <= 2 and releases. An empty
					// queue is released on the first call.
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
						// reset returns the player to idle so a new data source can be set after
						// the previous item.
						statefulMediaPlayer.reset();
						if (statefulMediaPlayer.files != null) {
							FileInputStream in = new FileInputStream(statefulMediaPlayer.files[statefulMediaPlayer.index]);
							try {
								// MediaPlayer lets the caller close the descriptor after
								// setDataSource returns, so the stream is closed here.
								statefulMediaPlayer.setDataSource(in.getFD());
							} finally {
								in.close();
							}
						} else if (statefulMediaPlayer.fileDescriptors != null) {
							statefulMediaPlayer.setDataSource(statefulMediaPlayer.fileDescriptors[statefulMediaPlayer.index]);
						} else if (statefulMediaPlayer.rawResourceIds != null) {
							AssetFileDescriptor fd = statefulMediaPlayer.context.getResources().openRawResourceFd(statefulMediaPlayer.rawResourceIds[statefulMediaPlayer.index]);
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
						// prepare blocks until the item is ready. An IOException from it or from
						// opening the source drops to the catch and releases the queue.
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

	/**
	 * Holds each active player until release removes it.
	 */
	Map<SoundToken, QueuedMediaPlayer> players;

	private int nextKey;

	public JSASoundBox() {
		super();
		players = new HashMap<>();
	}

	public final SoundToken playFiles(File... files) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.files = files;
		return play(player);
	}

	public final SoundToken playFileDescriptors(FileDescriptor... fileDescriptors) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.fileDescriptors = fileDescriptors;
		return play(player);
	}

	public final SoundToken playRawResources(Context context, int... rawResourceIds) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.context = context;
		player.rawResourceIds = rawResourceIds;
		return play(player);
	}

	public final SoundToken playFilePaths(String... filePaths) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.filePaths = filePaths;
		return play(player);
	}

	public final SoundToken playAssets(Context context, String... assetPaths) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.context = context;
		player.assetPaths = assetPaths;
		return play(player);
	}

	public final SoundToken playUris(Context context, Uri... uris) {
		QueuedMediaPlayer player = new QueuedMediaPlayer();
		player.context = context;
		player.uris = uris;
		return play(player);
	}

	/**
	 * Keeps the player under a new token and installs the completion listener that plays its queue
	 * item by item. The queue starts as if an item before the first had just completed.
	 */
	private SoundToken play(QueuedMediaPlayer player) {
		SoundToken token = new SoundToken();
		// Pre-incremented, so the first token gets key 1.
		token.key = ++nextKey;
		players.put(token, player);
		QueueCompletionListener listener = new QueueCompletionListener();
		listener.soundBox = this;
		listener.soundToken = token;
		player.setOnCompletionListener(listener);
		// The listener's increment turns -1 into 0, so the first item loads through the same code
		// as every later one.
		player.index = -1;
		listener.onCompletion(player);
		return token;
	}

	final void release(SoundToken token) {
		// A null token is rejected. An unknown or already released token finds nothing in the map
		// and is ignored, so releasing twice does nothing more.
		if (token == null) throw new IllegalArgumentException();

		MediaPlayer mediaPlayer = this.players.remove(token);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

}
