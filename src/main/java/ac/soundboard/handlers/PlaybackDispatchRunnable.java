package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;
import ac.soundboard.SoundboardStore.ErrorCallback;
import ac.soundboard.SoundboardStore.SoundboardCallback;

/**
 * Implements a <code>Runnable</code> object that posts an
 * <code>AudioPlaybackRunnable</code> with the stored values
 * to the handler of the attached <code>SoundboardStore</code>.
 *
 * @see AudioPlaybackRunnable
 */
public final class PlaybackDispatchRunnable implements Runnable {

    /**
     * The <code>SoundboardStore</code> whose handler runs the import.
     */
    public final SoundboardStore owner;

    /**
     * The data to import.
     */
    public final byte[] bytes;

    /**
     * The offset passed to the import.
     */
    public final long offset;

    /**
     * The <code>SoundboardCallback</code> passed to the import.
     */
    public final SoundboardCallback listener;

    /**
     * The path value passed to the import.
     */
    public final String path;

    /**
     * The name value passed to the import.
     */
    public final String name;

    /**
     * The <code>ErrorCallback</code> passed to the import.
     */
    public final ErrorCallback resultCallback;

    /**
     * The reload flag passed to the import.
     */
    public final boolean forceReload;

    /**
     * Declares a new <code>PlaybackDispatchRunnable</code>
     * targeting the specified <code>SoundboardStore</code>.
     *
     * @param owner the <code>SoundboardStore</code> whose handler
     *              runs the import
     * @param bytes the data to import
     * @param off the offset passed to the import
     * @param path the path value passed to the import
     * @param attr the name value passed to the import
     * @param ref the <code>SoundboardCallback</code> passed to the import
     * @param l2 the <code>ErrorCallback</code> passed to the import
     * @param forceReload the reload flag passed to the import
     */
    public PlaybackDispatchRunnable(SoundboardStore owner, byte[] bytes, long off, String path,
                             String attr, SoundboardCallback ref, ErrorCallback l2, boolean forceReload) {

        this.owner = owner;
        // Stored by reference and passed on as is, so the import sees the array as it is at import
        // time, not at construction.
        this.bytes = bytes;
        offset = off;
        this.path = path;
        name = attr;
        this.listener = ref;
        this.resultCallback = l2;
        this.forceReload = forceReload;

    }

    /**
     * Posts an <code>AudioPlaybackRunnable</code> with the stored
     * values to the handler of <code>owner</code>.
     */
    @Override
    public void run() {
        SoundboardStore owner = this.owner;
        byte[] bytes = this.bytes;
        long offset = this.offset;
        String path = this.path;
        String name = this.name;
        SoundboardCallback listener = this.listener;
        ErrorCallback resultCallback = this.resultCallback;
        boolean forceReload = this.forceReload;
        // Posting moves the import onto the store's handler thread, whatever thread ran this, and
        // the import waits behind messages already queued there. Each run posts a fresh
        // AudioPlaybackRunnable, so running this twice imports twice.
        owner.handler.post(new AudioPlaybackRunnable(owner, bytes, offset, path, name, listener, resultCallback, forceReload));
    }
}
