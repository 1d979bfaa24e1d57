/*
 * Handles the second step of widget setup. A tap on a clip saves it for the widget being
 * configured, redraws that widget, and closes the configure screen with RESULT_OK and the widget
 * id, which the home screen needs in order to keep the widget. The saved entry holds the clip
 * name, an icon bitmap and the audio file, stored as JSON in private preferences under a key built
 * from the widget id.
 */
package ac.soundboard.handlers;

import ac.soundboard.NewAppWidget;
import ac.soundboard.NewAppWidgetConfigureActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public final class WidgetSoundSelectListener implements AdapterView.OnItemClickListener {

    public final NewAppWidgetConfigureActivity activity;
    public final SoundboardStore.Soundboard sound;

    public WidgetSoundSelectListener(NewAppWidgetConfigureActivity activity, SoundboardStore.Soundboard sound) {
        this.activity = activity;
        this.sound = sound;
    }

    @Override
    public final void onItemClick(AdapterView a, View v, int position, long id) {
        final int appWidgetId = activity.appWidgetId;
        final SoundboardStore.Soundboard sound = this.sound;
        final String fileName = sound.audioClips.get(position).fileName;
        Bitmap icon;
        final File iconFile = sound.iconFile;
        // A soundboard without an icon file on disk gets a bundled drawable as its icon instead.
        if (iconFile.exists()) {
            icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
        } else {
            icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_baseline_campaign_100);
        }
        final File file = sound.audioClips.get(position).file;
        // For widget id 7 the key is "appwidget_7", so each widget keeps its own entry and
        // configuring it again overwrites that entry.
        activity.getSharedPreferences("ac.soundboard.NewAppWidget", android.content.Context.MODE_PRIVATE)
                .edit().putString("appwidget_" + appWidgetId, SoundboardStore.GSON.toJson(new NewAppWidgetConfigureActivity.PreviewItem(fileName, icon, file))).apply();
        final NewAppWidgetConfigureActivity baseContext = this.activity;
        // apply updates the in-memory preferences at once, so a read of the same preferences
        // during this update already sees the new entry.
        NewAppWidget.updateWidget(baseContext, AppWidgetManager.getInstance(baseContext), activity.appWidgetId);
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);
        activity.finish();
    }
}
