/*
 * Handles the dialog's add button by reading the linkinput field and loading each line as its own
 * URL through the activity, with empty credentials.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class AddLinkDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AddLinkDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        // The text is split on newlines, so "a\nb" gives two loads and a trailing newline adds
        // nothing, but an empty field still yields one empty string, which is loaded too.
        String[] urls = ((EditText) ((Dialog) dialog).findViewById(R.id.linkinput))
                .getText().toString().split("\n");
        for (String url : urls) {
            activity.loadUrl(url, "", "");
        }
    }
}
