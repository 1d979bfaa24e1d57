package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

import android.graphics.Typeface;

import androidx.appcompat.app.AlertDialog;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataListReader;
import androidx.emoji2.text.MetadataRepo;

import java.nio.ByteBuffer;

/**
 * Kind 0 dismisses an AlertDialog and 1 reports an unauthorized error. Any other kind loads emoji
 * font metadata.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            case 1:
                SoundboardStore.ErrorCallback errorDialogCallback = (SoundboardStore.ErrorCallback) this.target;
                // Sends the marker ErrorDialogCallback checks for, which opens the login dialog.
                errorDialogCallback.onError("_UNAUTHORIZED_");
                break;
            default: {
                // Loads the emoji font and reports the resulting metadata or the failure to the callback
                final FontRequestEmojiCompatConfig.FontRequestMetadataLoader loader = (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) this.target;
                Object lock;
                lock = loader.d;
                // With no registered callback nobody waits for the result, so loading is skipped.
                synchronized (lock) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    i0.l_2 fontInfo = loader.d();
                    int resultCode = fontInfo.e;
                    if (resultCode == 2) {
                        Object lock2;
                        lock2 = loader.d;
                        synchronized (lock2) {
                        }
                    }
                    // Any nonzero result throws into the catch below, which reports it through
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        // Every trace section opened here is closed in a finally, so the nesting
                        // stays balanced even when building throws.
                        h0.c_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = e0.e.a.b(loader.a_5, new i0.l_2[]{fontInfo}, 0);
                        ByteBuffer buffer = e0.m_2.e(loader.a_5, fontInfo.a);
                        // Both the typeface and the raw font buffer are needed to build the repo.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        } else {
                            try {
                                h0.c_2.a("EmojiCompat.MetadataRepo.create");
                                metadataRepo = new MetadataRepo(typeface, MetadataListReader.a(buffer));
                            } finally {
                                h0.c_2.b();
                            }
                        }
                    } finally {
                        h0.c_2.b();
                    }
                    // The callback is read under the same lock and may be null by now. In that
                    // case the loaded repo is dropped.
                    synchronized (loader.d) {
                        EmojiCompat.MetadataRepoLoaderCallback initCallback = loader.h;
                        if (initCallback != null) {
                            initCallback.onLoaded(metadataRepo);
                        }
                    }
                    // Called on both success and failure paths.
                    loader.b();
                } catch (Throwable throwable) {
                    synchronized (loader.d) {
                        EmojiCompat.MetadataRepoLoaderCallback initCallback = loader.h;
                        if (initCallback != null) {
                            initCallback.onFailed(throwable);
                        }
                    }
                    loader.b();
                }
            }
        }
    }
}
