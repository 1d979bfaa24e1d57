package ac.soundboard;

import ac.soundboard.handlers.WidgetConfigItemListener;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

/**
 * The configuration screen for the {@link NewAppWidget NewAppWidget} AppWidget.
 */
public class NewAppWidgetConfigureActivity extends AppCompatActivity
{

	/**
	 * The platform's invalid widget id doubles as the marker for "no id was passed in".
	 */
	public static final int DEFAULT_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

	public int appWidgetId = DEFAULT_ID;
	public ListView listView;
	public SoundboardStore manager;
	/**
	 * When true, the next back press rebuilds the list instead of leaving the screen.
	 */
	public boolean reloadPending = false;

	@Override
	public final void onBackPressed()
	{
		if (reloadPending) populateList();
		else super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		this.manager = new SoundboardStore(this);
		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
		// Applied before setContentView so the inflated layout picks up this theme.
		setTheme(R.style.AppTheme_NoActionBar);
		setContentView(R.layout.new_app_widget_configure);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		/* Views */
		listView = findViewById(R.id.pressedBtn);

		// Find the widget id from the intent.
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null)
		{
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_ID);
		}

		// If this activity was started with an intent without an app widget ID, finish.
		if (appWidgetId == DEFAULT_ID)
		{
			finish();
		}

		populateList();
	}

	public final void populateList()
	{
		// Cleared before rebuilding, so a second back press leaves the screen.
		reloadPending = false;
		final ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getTitle());

		// One list entry per soundboard, showing its name
		final String[] names = new String[manager.soundboards.size()];
		// Entry i is the soundboard at index i, so a clicked position maps straight to the store's
		// list. An empty store gives an empty list.
		for (int i = 0; i < names.length; i++)
			names[i] = manager.soundboards.get(i).name;
		listView.setAdapter(new ArrayAdapter<>(NewAppWidgetConfigureActivity.this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new WidgetConfigItemListener(this));
	}

	@Override
	public final boolean onSupportNavigateUp()
	{
		onBackPressed();
		return true;
	}

	public static final class PreviewItem
	{
		public String name;
		public Bitmap icon;
		public File file;

		public PreviewItem(String name, Bitmap icon, File file)
		{
			this.name = name;
			this.icon = icon;
			this.file = file;
		}

	}

}
