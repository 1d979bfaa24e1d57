/*
 * Hands import settings to a MessageCallback. The run method wraps the data and callbacks in a
 * PlaybackDispatchRunnable and gives it, along with path, to listener.onMessage. When that
 * runnable runs, it posts an AudioPlaybackRunnable to the store's handler, which calls importZip.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;
import ac.soundboard.SoundboardStore.ErrorCallback;
import ac.soundboard.SoundboardStore.MessageCallback;
import ac.soundboard.SoundboardStore.SoundboardCallback;

public final class SoundLoadTask implements Runnable {
	public final SoundboardStore owner;
	public final MessageCallback listener;
	public final String path;
	public final byte[] data;
	public final long timestamp;
	public final String title;
	public final String artist;
	public final SoundboardCallback resultListener;
	public final ErrorCallback resultCallback;
	public final boolean forceReload;

	/**
	 * listener is called in run without a null check, so it must not be null.
	 */
	public SoundLoadTask(SoundboardStore owner, MessageCallback listener, String path, byte[] data, long timestamp,
				  String title, String artist, SoundboardCallback resultListener,
				  ErrorCallback resultCallback, boolean forceReload) {
		this.owner = owner;
		this.listener = listener;
		this.path = path;
		this.data = data;
		this.timestamp = timestamp;
		this.title = title;
		this.artist = artist;
		this.resultListener = resultListener;
		this.resultCallback = resultCallback;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		SoundboardStore owner = this.owner;
		MessageCallback listener = this.listener;
		String path = this.path;
		byte[] data = this.data;
		long timestamp = this.timestamp;
		String   title = this.title;
		String  artist = this.artist;
		SoundboardCallback resultListener = this.resultListener;
		ErrorCallback     resultCallback = this.resultCallback;
		boolean         forceReload = this.forceReload;
		// Arguments shift roles here: timestamp becomes the import offset, title the path value
		// and artist the name value. This task's own path goes only to onMessage, so a title of
		// "a" reaches importZip as its path argument.
		listener.onMessage(path, new PlaybackDispatchRunnable(
				owner, data, timestamp, title, artist, resultListener, resultCallback, forceReload));
	}
}
