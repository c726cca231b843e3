/*
 * Drives a MediaPlayer from an optional SeekBar and keeps the bar in step with playback. Touching
 * the bar pauses playback; releasing it seeks to the matching position and resumes if the player
 * was playing. A ticker then refreshes the bar, and listeners get an isPlaying property event on
 * each pause, resume or stop. The bar starts disabled.
 */
package nz.co.meldavia.android.media;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.runnable.JSATickerRunnable;

public class JSAMediaPlayerMixin implements JSAICompositeEventListener<JSAPropertyChangeEvent> {
	
	protected SeekBar seekBar;
	protected boolean wasPlaying;
	protected boolean seekable;
	
	protected MediaPlayer player;
	protected JSATickerRunnable ticker;

	protected JSACompositeEventListener<JSAPropertyChangeEvent> listeners =
			new JSACompositeEventListener<JSAPropertyChangeEvent>();
	
	public JSAMediaPlayerMixin(SeekBar seekBar) {
		this.seekBar = seekBar;
		this.player = new MediaPlayer();
		if (this.seekBar != null) {
			this.seekBar.setEnabled(false);
			this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					onSeekStop();
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					onSeekStart();
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
			});
		}
	}
	
	protected final void onSeekStart() {
		// Read before pausing, so onSeekStop knows to resume.
		this.wasPlaying = this.getPlayer().isPlaying();
		// Pausing happens only when seekable is true, but wasPlaying is recorded either way.
		if (this.seekable && this.wasPlaying) {
			this.player.pause();
			this.getTicker().stop();
			this.listeners.onEvent(new JSAPropertyChangeEvent("isPlaying", false));
		}
	}
	
	protected final void onSeekStop() {
		int duration = this.player.getDuration(); // don't seek unless duration has been set
		if (duration != 0) {
			// Scales bar progress to milliseconds in double arithmetic, since duration times
			// progress can pass the int limit: 3,600,000 ms at progress 500 of 1000 seeks to
			// 1,800,000.
			int seek = (int)((double)duration * this.seekBar.getProgress() / this.seekBar.getMax());
			this.player.seekTo(seek);
			if (!this.player.isPlaying() && this.wasPlaying) {
				this.getPlayer().start();
				// Playback that ends on its own goes through stopPlayback, which stops the ticker
				// and rewinds the bar.
				this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayback();
					}
				});
				this.getTicker().start();
				this.listeners.onEvent(new JSAPropertyChangeEvent("isPlaying", true));
			}
		}
	}

	private MediaPlayer getPlayer() {
		if (this.player != null) {
			return this.player;
		}
		this.player = new MediaPlayer();
		return this.player;
	}
	
	protected final void stopPlayback() {
		this.getTicker().stop();
		this.listeners.onEvent(new JSAPropertyChangeEvent("isPlaying", false));
		// Leaves the bar alone while the user holds it; otherwise updateSeekBar sets the maximum
		// to 1000 before progress goes back to 0.
		if (this.seekBar != null && !this.seekBar.isPressed()) {
			this.updateSeekBar();
			this.seekBar.setProgress(0);
		}
	}
	
	private JSATickerRunnable getTicker() {
		if (this.ticker != null) {
			return this.ticker;
		}
		this.ticker = new JSATickerRunnable(100L) {
			@Override
			public final void onTick() { JSAMediaPlayerMixin.this.onTick(); }
		};
		return this.ticker;
	}
	
	protected final void onTick() {
		// Skipping a pressed bar keeps ticks from moving the thumb under the user's finger.
		if (this.player.isPlaying() && this.seekBar != null && !this.seekBar.isPressed()) {
			this.updateSeekBar();
		}
	}
	
	private void updateSeekBar() {
		if (this.seekBar != null) {
			this.seekBar.setMax(1000);
			// Progress is in thousandths of the duration: 30,000 ms of 120,000 ms gives 250.
			int p = (int)Math.round((double)this.player.getCurrentPosition() / this.player.getDuration() * 1000);
			this.seekBar.setProgress(p);
		}
	}
	
}
