/*
 * Runs work chosen by kind, casting its three untyped slots to match; for kind 0 they are the
 * store, its error callback and the HTTP connection.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import java.net.HttpURLConnection;

/**
 * kind selects both the work and the slot types. kind 0 reports a wrong content type.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        // Any kind other than 0 returns without doing anything.
        switch (kind) {
            case 0:
                SoundboardStore downloader = (SoundboardStore) first;
                SoundboardStore.ErrorCallback errorHandler = (SoundboardStore.ErrorCallback) second;
                HttpURLConnection con = (HttpURLConnection) third;
                // The Content-Type header is appended right after the resource text, and no
                // separator is added here, so the resource string decides the spacing.
                errorHandler.onError(downloader.context.getString(R.string.incorrect_mime_message) +
                        con.getHeaderField("Content-Type"));
                return;
            default:
        }
    }
}
