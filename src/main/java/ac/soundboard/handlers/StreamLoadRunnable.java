package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;
import ac.soundboard.SoundboardStore.ErrorCallback;
import ac.soundboard.SoundboardStore.MessageCallback;
import ac.soundboard.SoundboardStore.SoundboardCallback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import streams.StreamUtils;

/**
 * Implements a <code>Runnable</code> object for importing
 * data from a <code>Uri</code>. The content of the
 * <code>Uri</code> is read into a <code>byte[]</code> and
 * passed to the attached <code>SoundboardStore</code>.
 * <p> An <code>IOException</code> while reading is
 * passed to the <code>ErrorCallback</code>.
 */
public final class StreamLoadRunnable implements Runnable {

    /**
     * The <code>SoundboardStore</code> that imports the data.
     */
    public final SoundboardStore owner;

    /**
     * The <code>Uri</code> whose content is imported.
     */
    public final Uri uri;

    /**
     * The offset passed to the import.
     */
    public final long offset;

    /**
     * The <code>SoundboardCallback</code> passed to the import.
     */
    public final SoundboardCallback listener;

    /**
     * The <code>MessageCallback</code> passed to the import.
     */
    public final MessageCallback errorListener;

    /**
     * The <code>ErrorCallback</code> passed to the import.
     */
    public final ErrorCallback errorCallback;

    /**
     * The reload flag passed to the import; always
     * <code>false</code> for this class.
     */
    public final boolean forceReload;

    /**
     * Declares a new <code>StreamLoadRunnable</code>
     * targeting the specified <code>SoundboardStore</code>.
     *
     * @param owner the <code>SoundboardStore</code>
     *             that imports <code>uri</code>
     * @param uri the <code>Uri</code> to read
     * @param off the offset passed to the import
     * @param ref the <code>SoundboardCallback</code>
     *            passed to the import
     * @param l1 the <code>MessageCallback</code>
     *           passed to the import
     * @param l2 the <code>ErrorCallback</code>
     *           passed to the import
     */
    public StreamLoadRunnable(SoundboardStore owner, Uri uri, long off,
                       SoundboardCallback ref, MessageCallback l1, ErrorCallback l2) {

        // All arguments are stored as given without checks; a null owner only fails once run is
        // called.
        this.owner = owner;
        this.uri = uri;
        offset = off;
        this.listener = ref;
        this.errorListener = l1;
        this.errorCallback = l2;
        // Stream imports never force a reload, while AudioPlaybackRunnable and
        // PlaybackDispatchRunnable take the flag from their caller.
        forceReload = false;

    }

    /**
     * Reads the content of <code>uri</code> through the content
     * resolver of the store's context and imports it into the
     * parent <code>SoundboardStore</code> <code>owner</code>.
     */
    @Override
    public void run() {

        SoundboardStore owner = this.owner;

        Uri uri = this.uri;

        long offset = this.offset;

        SoundboardCallback listener = this.listener;

        MessageCallback l1 = this.errorListener;

        ErrorCallback l2 = this.errorCallback;

        boolean forceReload = this.forceReload;

        try {

            // The whole content is read into memory before the import starts, so memory use grows
            // with the size of the content behind uri.
            InputStream input = owner.context.getContentResolver().openInputStream(uri);

            // No path or name is passed and the last flag is false. AudioPlaybackRunnable passes
            // true there and passes no MessageCallback, while this class passes l1.
            owner.importZip(StreamUtils.readBytes(input), offset, null, null, listener, l1, l2, forceReload, false);
            input.close();

        } catch (IOException ex) {

            // A failed open or read ends the run here, and l2 shows it.
            ex.printStackTrace();
            if (l2 != null)
                new Handler(Looper.getMainLooper()).post(() -> l2.onError(ex.toString()));

        }

    }

}
