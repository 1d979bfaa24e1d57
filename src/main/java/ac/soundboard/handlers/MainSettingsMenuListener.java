/*
 * Handles the settings item of the main screen's menu. It starts SettingsActivity, using the held
 * MainActivity as the launching context, and returns true so the menu treats the click as handled.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.SettingsActivity;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Menu item that opens SettingsActivity; the click is always consumed.
 */
public final class MainSettingsMenuListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainSettingsMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Context ctx = activity;
        ctx.startActivity(new Intent(ctx, SettingsActivity.class));
        return true;
    }
}
