/*
 * Runs once a zip download has a connection. It reads the whole response body into a byte array
 * and passes it to SoundboardStore.importZip, along with the URL string, target path, size limit,
 * the three stored callbacks and the retry flag. If reading fails, the failure is printed and,
 * when there is an error handler, reported to it on the main thread.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import streams.StreamUtils;

public final class DownloadResponseListener implements SoundboardStore.ZipDownloadCallback {
    public final SoundboardStore downloader;
    public final SoundboardStore.SoundboardCallback callback;
    public final SoundboardStore.MessageCallback listener;
    public final SoundboardStore.ErrorCallback errorHandler;
    /**
     * The retry flag is only passed on to importZip, which decides what it means.
     */
    public final boolean retry;

    public DownloadResponseListener(SoundboardStore downloader,
                                    SoundboardStore.SoundboardCallback callback,
                                    SoundboardStore.MessageCallback listener,
                                    SoundboardStore.ErrorCallback errorHandler,
                                    boolean retry) {
        this.downloader = downloader;
        this.callback = callback;
        this.listener = listener;
        this.errorHandler = errorHandler;
        this.retry = retry;
    }

    @Override
    public void onZipDownloaded(URLConnection conn, URL url,
                                String path, long maxBytes, boolean recursive) {
        SoundboardStore downloader = this.downloader;
        SoundboardStore.SoundboardCallback callback = this.callback;
        SoundboardStore.MessageCallback listener = this.listener;
        SoundboardStore.ErrorCallback errorHandler = this.errorHandler;
        boolean retry = this.retry;
        try {
            // The body is fully read before importZip sees it, and maxBytes is applied only by
            // importZip because readBytes takes just the stream; the last importZip argument is
            // fixed at false here.
            downloader.importZip(StreamUtils.readBytes(conn.getInputStream()), maxBytes,
                    url.toString(), path, callback, listener, errorHandler, retry, false);
        } catch (IOException e) {
            // An IOException is printed and shown through the error handler.
            e.printStackTrace();
            // With a null handler the exception is only printed; otherwise the message is posted
            // through the main looper, so onError runs on the main thread.
            if (errorHandler != null)
                new Handler(Looper.getMainLooper()).post(() -> errorHandler.onError(e.toString()));
        }
    }
}
