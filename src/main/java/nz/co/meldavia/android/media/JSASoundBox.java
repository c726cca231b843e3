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
		token.key = ++nextKey;
		players.put(token, player);
		JSASoundBox$1 listener = new JSASoundBox$1();
		listener.soundBox = this;
		listener.soundToken = token;
		player.setOnCompletionListener(listener);
		player.index = -1;
		listener.onCompletion(player);
		return token;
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
