package nz.co.meldavia.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

public class JSASoundBox {

	public interface OnCompletionListener {

	}

	public static class SoundToken {

		protected int key;

		@Override
		public boolean equals(Object o) {
			// Tokens are equal by key alone, and the key is also the hash, so tokens work as map
			// keys.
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

		int index;

		Context context;

		protected QueuedMediaPlayer() {}

	}

	/**
	 * Holds one queued player per token.
	 */
	Map<SoundToken, QueuedMediaPlayer> players;

	public JSASoundBox() {
		super();
		players = new HashMap<>();
	}

	final void release(SoundToken token) {
		if (token == null) throw new IllegalArgumentException();

		// The entry is removed before stopping, so releasing the same token again does nothing. A
		// null token is rejected outright.
		MediaPlayer mediaPlayer = this.players.remove(token);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

}
