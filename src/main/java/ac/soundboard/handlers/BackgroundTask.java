package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import androidx.emoji2.text.EmojiCompatInitializer;

import java.net.HttpURLConnection;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * kind selects both the work and the slot types. kind 0 reports a wrong content type; any other
 * kind sets up EmojiCompat with an executor.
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
        switch (kind) {
            case 0:
                SoundboardStore downloader = (SoundboardStore) first;
                SoundboardStore.ErrorCallback errorHandler = (SoundboardStore.ErrorCallback) second;
                HttpURLConnection con = (HttpURLConnection) third;
                // The message ends with the raw Content-Type header, which appears as "null" when
                // the header is absent.
                errorHandler.onError(downloader.context.getString(R.string.incorrect_mime_message) +
                        con.getHeaderField("Content-Type"));
                return;
            default:
        }
        EmojiCompatInitializer.b_2 initializerV19 = (EmojiCompatInitializer.b_2) first;
        androidx.emoji2.text.d_2.h_2 result = (androidx.emoji2.text.d_2.h_2) second;
        ThreadPoolExecutor executor = (ThreadPoolExecutor) third;
        try {
            androidx.emoji2.text.d_2.c_2 emojiCompat = androidx.emoji2.text.c_2.a(initializerV19.a);

            if (emojiCompat == null) {
                throw new RuntimeException(
                        "EmojiCompat font provider not available on this device.");
            }

            androidx.emoji2.text.i_2.b_2 helper = (androidx.emoji2.text.i_2.b_2) emojiCompat.a_5;
            // The executor is assigned while holding helper.d.
            synchronized (helper.d) {
                helper.f = executor;
            }
            emojiCompat.a_5.a(new androidx.emoji2.text.e(result, executor));
        } catch (Throwable t) {
            result.a(t);
            executor.shutdown();
        }
    }
}
