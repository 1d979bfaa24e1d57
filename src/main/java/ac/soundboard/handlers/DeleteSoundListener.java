/*
 * Handles the delete action on one row of the soundboard list. It asks for confirmation naming the
 * sound; yes passes the adapter and the row position to PlayDialogClickListener, and no only
 * dismisses.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeleteSoundListener implements View.OnClickListener {

    public final MainActivity.SoundboardAdapter adapter;
    public final String soundName;
    public final int position;
    public final MainActivity.SoundboardAdapter.ViewHolder holder;

    public DeleteSoundListener(MainActivity.SoundboardAdapter adapter, String soundName, int position, MainActivity.SoundboardAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.soundName = soundName;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(R.string.confirm);
        // For a sound named Bell, the message is the localized prefix, a space, then "Bell?".
        final String message = adapter.context.getString(R.string.delete_confirm_message) + " " + soundName + "?";
        builder.setMessage(message);
        // A single shared dismiss listener serves the no button of every such dialog.
        builder.setNegativeButton(R.string.no, DismissDialogClickListener.INSTANCE);
        builder.setPositiveButton(R.string.yes, new PlayDialogClickListener(adapter, position));
        builder.create().show();
        // Runs after the dialog is shown, so the row's menu closes while the
        // confirmation is open.
        holder.menuButton.callOnClick();
    }
}
