/*
 * Renames the audio files of each directory that AudioDirFilter accepts under the app's external
 * files folder. Each file gets the hash of its old name, and the new name is recorded with a
 * display name in that soundboard's JSON in the Soundboards preferences. Progress is shown on a
 * bar, in notification 1 and in the dialog message. At the end it shows completion, waits 1.5 s,
 * cancels the notification and posts the closing tasks to the UI thread.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import java.io.File;

import filenames.FileNames;

import org.json.JSONException;
import org.json.JSONObject;

public final class OptimizeAudioStorageTask implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final NotificationCompat.Builder notificationBuilder;
    public final NotificationManager notificationManager;
    public final AlertDialog progressDialog;

    public OptimizeAudioStorageTask(MainActivity activity, ProgressBar progressBar,
                                    NotificationCompat.Builder notificationBuilder,
                                    NotificationManager notificationManager,
                                    AlertDialog progressDialog) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        File[] dirs = activity.getExternalFilesDir(null)
                .listFiles(AudioDirFilter.DIRECTORY_FILTER);
        //noinspection ConstantConditions
        progressBar.setMax(dirs.length * 10);
        for (int i = 0; i < dirs.length; i++) {
            File[] mp3files = new File(dirs[i] + "/audio").listFiles(Mp3FileFilter.MP3_FILTER);
            // An audio entry that cannot be listed, such as a file, has nothing to rename.
            if (mp3files == null) mp3files = new File[0];
            // notification progress: current soundboard out of all soundboards
            notificationBuilder.setProgress(dirs.length, i, false);
            notificationManager.notify(1, notificationBuilder.build());
            String title = "Optimizing audio storage (" + dirs[i].getName() + ")";
            // The dialog's view is touched on the main thread, like the last steps below.
            activity.runOnUiThread(() -> progressDialog.setMessage(title));
            try {
                JSONObject audioNames = new JSONObject();
                //noinspection ConstantConditions
                for (int j = 0; j < mp3files.length; j++) {
                    // Integer math spreads each directory over its ten steps: for the third of 4
                    // files in directory 1, 1*10 + 2*10/4 = 15.
                    progressBar.setProgress(i * 10 + j * 10 / mp3files.length);
                    String oldName = mp3files[j].getName();
                    // String.hashCode can be negative, giving names such as -123.mp3, and two old
                    // names with equal hashes map to the same target path.
                    int hash = oldName.hashCode();
                    // the file is renamed after the hash of its name, the original name is kept in audioNames
                    //noinspection ConstantConditions
                    String newPathName = mp3files[j].getParentFile().getAbsolutePath() +
                            "/" + hash + ".mp3";
                    // Only files that were actually renamed are recorded, so audioNames maps each
                    // new file name to the display form of the old one.
                    if(mp3files[j].renameTo(new File(newPathName)))
                        audioNames.put(hash + ".mp3", FileNames.toDisplayName(oldName));
                }
                // The existing JSON entry, or {} when none exists, is read back and only its
                // audioNames key is replaced, so its other fields are kept.
                activity.getSharedPreferences("Soundboards", Context.MODE_PRIVATE)
                        .edit()
                        .putString(dirs[i].getName(),
                                new JSONObject(activity.getSharedPreferences("Soundboards", Context.MODE_PRIVATE)
                                        .getString(dirs[i].getName(), "{}"))
                                        .put("audioNames", audioNames)
                                        .toString())
                        .apply();
                // commit writes the version synchronously, and this happens after every directory
                // rather than once at the end.
                activity.getSharedPreferences("Soundboards_storage", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("STORAGE_VER", 1)
                        .commit();
            } catch (JSONException e) {
                // A JSON error skips saving this directory's entry, but files already renamed keep
                // their new names and the loop goes on.
                e.printStackTrace();
            }
        }
        notificationBuilder.setContentText("Optimization completed");
        // A maximum of 0 removes the progress bar from the notification while the completion text
        // is shown.
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify(1, notificationBuilder.build());
        activity.runOnUiThread(new OptimizeTask(progressBar, progressDialog, 0));
        try {
            // The pause leaves the completion state visible before the notification is cancelled;
            // an interrupt just ends the wait early.
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {

        }
        notificationManager.cancel(1);
        activity.runOnUiThread(new ActionRunnable(progressDialog, 0));
        activity.runOnUiThread(new MainActivityTask(activity, 0));
    }
}
