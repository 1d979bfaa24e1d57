/*
 * Builds the long-press menu for one clip: it stores the position as the activity's selectedIndex,
 * titles the menu with the clip's file name, and adds share and notification-sound entries whose
 * listeners capture that same position.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SoundboardActivity;
import ac.soundboard.SoundboardStore;

import android.view.ContextMenu;
import android.view.View;

public final class SoundboardContextMenuCreator implements View.OnCreateContextMenuListener {
    public final SoundboardActivity activity;
    public final int position;
    public final SoundboardStore.Soundboard.AudioClip item;

    public SoundboardContextMenuCreator(SoundboardActivity activity, int position, SoundboardStore.Soundboard.AudioClip item) {
        this.activity = activity;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        SoundboardActivity activity = this.activity;
        int position = this.position;
        SoundboardStore.Soundboard.AudioClip item = this.item;
        // selectedIndex is set as soon as the menu is built, before any entry is picked, so it
        // keeps the last clip long-pressed even if the menu is dismissed.
        activity.selectedIndex = position;
        contextMenu.setHeaderTitle(item.fileName);
        (contextMenu.add(R.string.share))
                .setOnMenuItemClickListener(new ShareSoundMenuListener(activity, position));
        (contextMenu.add(R.string.set_as_notification_sound))
                .setOnMenuItemClickListener(new NotificationSoundMenuListener(activity, position));
    }
}
