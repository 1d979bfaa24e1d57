/*
 * Context-menu action that shares the sound at the captured position through a send chooser as
 * audio/mp3, first checking write storage permission on Android 6 through 9.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SoundboardActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class ShareSoundMenuListener implements MenuItem.OnMenuItemClickListener {
    public final SoundboardActivity activity;
    public final int position;

    public ShareSoundMenuListener(SoundboardActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SoundboardActivity activity = this.activity;
        int position = this.position;
        // Below Android 6 the permission is granted at install, and from Android 10 on it is not
        // checked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Without the permission nothing is shared on this click: the request goes out
                // with code 123, and the click is still reported as handled.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                return true;
            }
        }
        Uri soundUri = activity.getSoundUri(position, false);
        // When getSoundUri returns null, no intent is sent, but true is still returned.
        if (soundUri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, soundUri);
            intent.setType("audio/mp3");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
        }
        return true;
    }
}
