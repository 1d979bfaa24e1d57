/*
 * Handles a login dialog's positive button by loading the stored URL through the activity with the
 * username and password from the two text fields, then dismissing the dialog.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;

import com.google.android.material.textfield.TextInputEditText;

public final class LoginDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public LoginDialogListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        String url = this.url;
        // tmp is reused for both fields, so the username has to be turned into a String before tmp
        // is reassigned to the password's text.
        Editable tmp = ((TextInputEditText) ((Dialog) dialog).findViewById(R.id.username_text))
                .getText();
        //noinspection ConstantConditions
        String un = tmp.toString();
        tmp = ((TextInputEditText) ((Dialog) dialog).findViewById(R.id.password_text))
                .getText();
        //noinspection ConstantConditions
        activity.loadUrl(url, un, tmp.toString());
        dialog.dismiss();
    }
}
