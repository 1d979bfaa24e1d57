package ac.soundboard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider
{
	public static MediaPlayer mediaPlayer;
	
	/**
	 * Widget settings are stored as JSON under appwidget_<id>.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// Construct the RemoteViews object
		
		NewAppWidgetConfigureActivity.PreviewItem item = SoundboardStore.GSON.fromJson(
				context.getSharedPreferences("ac.soundboard.NewAppWidget", Context.MODE_PRIVATE)
						.getString("appwidget_" + appWidgetId, null),
				NewAppWidgetConfigureActivity.PreviewItem.class
							  );
		// With no stored item the widget is left unchanged.
		if (item == null) return;
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
		views.setTextViewText(R.id.appwidget_text, item.name);
		views.setImageViewBitmap(R.id.appwidget_image, item.icon);
		
		Intent intent = new Intent(context, NewAppWidget.class);
		
		File file = item.file;
		// The file path travels in the action, e.g. PLAY:/path/to/sound, and onReceive strips the
		// prefix to recover it. Distinct actions also keep the PendingIntents for different files
		// from being treated as equal.
		intent = intent.setAction(new StringBuilder("PLAY:").append(file.getAbsolutePath()).toString());
		views.setOnClickPendingIntent(R.id.appwidget_view, PendingIntent.getBroadcast(context, 0, intent, 0));
		
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds)
		{
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds)
	{
		// When the user deletes the widget, delete the preference associated with it.
		for (int appWidgetId : appWidgetIds)
		{
			
			// The key format must match appwidget_<id> in updateWidget.
			context.getSharedPreferences("ac.soundboard.NewAppWidget", Context.MODE_PRIVATE)
					.edit()
					.remove("appwidget_" + appWidgetId)
					.apply();
		}
	}
	
	@Override
	public final void onEnabled(Context context)
	{
		// Enter relevant functionality for when the first widget is created
	}
	
	@Override
	public final void onDisabled(Context context)
	{
		// Enter relevant functionality for when the last widget is disabled
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action.startsWith("PLAY:")) {
			// A player still held from an earlier tap is stopped and released before a new one is
			// created.
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(
					context,
					Uri.fromFile(
							new File(action.substring("PLAY:".length()))
								)
											 );
			// MediaPlayer.create returns null when the file cannot be opened, and then nothing
			// plays.
			if(mediaPlayer != null) mediaPlayer.start();
		}
		// Still needed so widget update and delete broadcasts reach onUpdate and onDeleted.
		super.onReceive(context, intent);
	}
	
}
