package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;
import ac.soundboard.SoundboardStore.ErrorCallback;
import ac.soundboard.SoundboardStore.SoundboardCallback;

/**
 * Implements a <code>Runnable</code> object for importing
 * a soundboard from a binary array. The stored <code>byte[]</code>
 * value is passed to the attached <code>SoundboardStore</code>
 * for import without a <code>MessageCallback</code>.
 *
 * @see PlaybackDispatchRunnable
 */
public final class AudioPlaybackRunnable implements Runnable {

    /**
     * The <code>SoundboardStore</code> that imports the data.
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
     * The path value passed to the import.
     */
    public final String path;

    /**
     * The name value passed to the import.
     */
    public final String name;

    /**
     * The <code>SoundboardCallback</code> passed to the import.
     */
    public final SoundboardCallback listener;

    /**
     * The <code>ErrorCallback</code> passed to the import.
     */
    public final ErrorCallback resultCallback;

    /**
     * The reload flag passed to the import.
     */
    public final boolean forceReload;

    /**
     * Declares a new <code>AudioPlaybackRunnable</code>
     * targeting the specified <code>SoundboardStore</code>.
     *
     * @param owner the <code>SoundboardStore</code> that imports
     *              <code>bytes</code>
     * @param bytes the data to import
     * @param off the offset passed to the import
     * @param path the path value passed to the import
     * @param attr the name value passed to the import
     * @param ref the <code>SoundboardCallback</code> passed to the import
     * @param l2 the <code>ErrorCallback</code> passed to the import
     * @param forceReload the reload flag passed to the import
     */
    public AudioPlaybackRunnable(SoundboardStore owner, byte[] bytes, long off, String path, String attr,
                          SoundboardCallback ref, ErrorCallback l2, boolean forceReload) {

        this.owner = owner;
        // The array is kept by reference, so changes the caller makes to it before run are seen by
        // the import.
        this.bytes = bytes;
        offset = off;
        this.path = path;
        name = attr;
        this.listener = ref;
        this.resultCallback = l2;
        this.forceReload = forceReload;

    }

    /**
     * Imports <code>bytes</code> into the parent
     * <code>SoundboardStore</code> <code>owner</code>.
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

        // The MessageCallback slot is null and the final flag is true, unlike StreamLoadRunnable,
        // which passes its MessageCallback and false. The import runs on whichever thread calls
        // run; when PlaybackDispatchRunnable posts this, that is the store's handler thread.
        owner.importZip(bytes, offset, path, name, listener, null, resultCallback, forceReload, true);

    }

}
