/*
 * Handles the first step of widget setup. Tapping a soundboard on the configure screen turns the
 * same list into that board's clips and shows the board name with an up arrow in the action bar.
 * It also sets reloadPending and installs WidgetSoundSelectListener for the next tap.
 */
package ac.soundboard.handlers;

import ac.soundboard.NewAppWidgetConfigureActivity;
import ac.soundboard.SoundboardStore;

import androidx.appcompat.app.ActionBar;

public final class WidgetConfigItemListener implements android.widget.AdapterView.OnItemClickListener {

    public final NewAppWidgetConfigureActivity activity;

    public WidgetConfigItemListener(NewAppWidgetConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        final NewAppWidgetConfigureActivity activity = this.activity;
        // position indexes manager.soundboards directly, so the list must show the soundboards in
        // that same order.
        final SoundboardStore.Soundboard sound = activity.manager.soundboards.get(position);
        activity.reloadPending = true;
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(sound.name);
        // Switch the list from soundboards to the sounds of the chosen soundboard
        final String[] items = new String[sound.audioClips.size()];
        // Item i shows clip i's file name, so positions in the new list match audioClips indices,
        // which WidgetSoundSelectListener relies on.
        for (int i = 0; i < sound.audioClips.size(); ++i) {
            items[i] = sound.audioClips.get(i).fileName;
        }
        activity.listView.setAdapter(new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.listView.setOnItemClickListener(new WidgetSoundSelectListener(activity, sound));
    }
}
