/*
 * Speed menu entry handler that passes the captured position, the whole menu and the clicked item
 * to SoundboardActivity.onSpeedSelected, then returns true so the click counts as handled.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.view.Menu;
import android.view.MenuItem;

public final class SoundboardMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final SoundboardActivity activity;
    public final int position;
    public final Menu menu;

    public SoundboardMenuItemListener(SoundboardActivity activity, int position, Menu menu) {
        this.activity = activity;
        this.position = position;
        this.menu = menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SoundboardActivity.onSpeedSelected(activity, position, menu, menuItem);
        return true;
    }
}
