/*
 * Shows a cancelable URL dialog built from the link_input_dialog layout, whose add button passes
 * the entered text to an AddLinkDialogListener for the same activity.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class AddLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AddLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.url);
        builder.setView(R.layout.link_input_dialog);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.add, new AddLinkDialogListener(activity));
        builder.create().show();
        // This runs the static fab's own click listener right after the dialog is shown, without
        // waiting for any input.
        MainActivity.fab.callOnClick();
    }
}
