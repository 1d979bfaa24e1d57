/*
 * Runnable with two jobs chosen by kind, and each job reads the three untyped fields differently.
 * Kind 0 updates a row's menu button: target is the adapter, view is the button and callback is
 * the row holder. The icon shows close while the row is selected and the more-options dots
 * otherwise. Any other kind walks the store's soundboards, starts a download for each one with a
 * source URL, then posts the callback runnable to the main thread.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.content.res.AppCompatResources;

import java.net.URL;
import java.util.ArrayList;

public final class SoundboardTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object view;
    public final Object callback;

    public SoundboardTask(Object target, Object view, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Although default comes first in the switch, it still matches only kinds other than
            // 0.
            default: {
                // Checks every soundboard with a source URL for updates, then runs the callback on the main thread
                SoundboardStore manager = (SoundboardStore) target;
                // A copy is walked, since an update replaces its board in the list.
                for (SoundboardStore.Soundboard soundboard : new ArrayList<>(manager.soundboards)) {
                    URL url = soundboard.url;
                    if (url != null) {
                        // Each download wraps view, cast to SoundboardCallback, in a
                        // DownloadCallback, which imports only copies newer than the local one.
                        soundboard.store.download(url, soundboard.authStr, new DownloadCallback(soundboard, (SoundboardStore.SoundboardCallback) view), null, null);
                    }
                }
                // Posting to the main looper lets the callback touch views even when this task
                // runs on a background thread.
                new Handler(Looper.getMainLooper()).post((Runnable) callback);
                break;
            }
            case 0: {
                MainActivity.SoundboardAdapter adapter = (MainActivity.SoundboardAdapter) target;
                View view = (View) this.view;
                MainActivity.SoundboardAdapter.ViewHolder holder = (MainActivity.SoundboardAdapter.ViewHolder) callback;
                ((ImageButton) view).setImageDrawable(AppCompatResources.getDrawable(adapter.getContext(), holder.selected ? R.drawable.ic_baseline_close_24 : R.drawable.ic_baseline_more_vert_24));
                break;
            }
        }
    }
}
