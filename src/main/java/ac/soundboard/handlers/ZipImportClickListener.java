/*
 * Opens the document picker, limited to zip files, through the activity's pickerLauncher, then
 * clicks the static fab so its own listener runs as well.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;

import android.view.View;

public final class ZipImportClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ZipImportClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickerLauncher.launch(new String[]{"application/zip"}, null);
        MainActivity.fab.callOnClick();
    }
}
