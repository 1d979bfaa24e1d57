package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;

import android.view.View;

import androidx.appcompat.app.d_2;

public final class AddLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AddLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the URL input dialog, whose Add button passes the text to AddLinkDialogListener, then
     * clicks MainActivity.fab.
     */
    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        d_2.a_2 builder = new d_2.a_2(activity);
        builder.e(R.string.url);
        builder.f(R.layout.link_input_dialog);
        builder.a.k = true;
        builder.c(R.string.add, new AddLinkDialogListener(activity));
        builder.a().show();
        MainActivity.fab.callOnClick();
    }
}
