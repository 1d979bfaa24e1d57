/*
 * Passes a status code and a message to an error callback as one string; for example, code 404
 * with "Not Found" becomes "404: Not Found".
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

public final class MessageRunnable implements Runnable {
    public final SoundboardStore.ErrorCallback callback;
    public final int code;
    public final String message;

    public MessageRunnable(SoundboardStore.ErrorCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        callback.onError(code + ": " +
                message);
    }

}
