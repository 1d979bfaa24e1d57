/*
 * Main screen that lists stored soundboards and takes in new ones from intents, shared files and
 * typed links. onCreate sets up the notification channel and night mode, then either starts the
 * audio storage pass or calls handleIntent. handleIntent creates the SoundboardStore that later
 * steps read through the loader field, routes each incoming URI through handleIncomingUri, wires
 * the floating buttons and binds SoundboardAdapter to the store's soundboard list. Loading work is
 * posted as runnables to the store's handler, and results come back through the callback objects
 * created here.
 */
package ac.soundboard;

import ac.soundboard.handlers.AddLinkClickListener;
import ac.soundboard.handlers.AuthenticatedFetchTask;
import ac.soundboard.handlers.DeleteSoundListener;
import ac.soundboard.handlers.ErrorDialogCallback;
import ac.soundboard.handlers.ExpandToggleClickListener;
import ac.soundboard.handlers.FabToggleListener;
import ac.soundboard.handlers.ItemPlayClickListener;
import ac.soundboard.handlers.MainActivityTask;
import ac.soundboard.handlers.MainSettingsMenuListener;
import ac.soundboard.handlers.MultiCallback;
import ac.soundboard.handlers.OpenSoundboardClickListener;
import ac.soundboard.handlers.OptimizeAudioStorageTask;
import ac.soundboard.handlers.SoundboardEventHandler;
import ac.soundboard.handlers.SoundboardTask;
import ac.soundboard.handlers.StreamLoadRunnable;
import ac.soundboard.handlers.ZipImportClickListener;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Static so that SoundboardAdapter, a static nested class, can read its height when placing
	 * the spacer; it is assigned in handleIntent, which must run before any row is bound.
	 */
	public static FloatingActionButton     fab;
	/**
	 * Created in handleIntent; handleIncomingUri, loadUrl and setupList all read it, so none of
	 * them may run before that.
	 */
	public        SoundboardStore          loader;
	public        ListView                 listView;
	public        boolean                  fabMenuOpen = false;
	public final  ActivityResultLauncher<String[]> pickerLauncher;
	
	public MainActivity()
	{
		// Registered in the constructor because androidx requires result launchers to be
		// registered before the activity is started.
		this.pickerLauncher = registerForActivityResult(
				new ActivityResultContracts.OpenDocument(), new MultiCallback(this, 0)
							   );
	}
	
	@SuppressLint("ApplySharedPref")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel is deleted and recreated on every launch, so its settings always return
			// to low importance.
			getSystemService(NotificationManager.class).deleteNotificationChannel("download_notification");
			NotificationChannel notificationChannel = new NotificationChannel("download_notification", "Notifications",
					NotificationManager.IMPORTANCE_LOW
			);
			getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
		}
		
		// The preference is stored as a string; the default "-1" is parsed to an int and passed as
		// the night mode.
		AppCompatDelegate.setDefaultNightMode(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("theme_preference", String.valueOf(-1))));
		
		setTheme(R.style.AppTheme_NoActionBar);
		
		setContentView(R.layout.activity_main);
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		
		SharedPreferences settings = getSharedPreferences("Soundboards_storage", MODE_PRIVATE);
		// A missing STORAGE_VER counts as 1; any other value sends the stored audio through the
		// optimizing pass below.
		int storageVer = settings.getInt("STORAGE_VER", 1);
		
		// In this branch onCreate does not call handleIntent, so the loader, list and buttons are
		// not set up here; the non-cancellable dialog and the ongoing notification go to
		// OptimizeAudioStorageTask on a new thread.
		if(storageVer != 1) {
			NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "download_notification");
			mBuilder.setContentTitle("Audio Storage Update");
			mBuilder.setContentText("Optimizing audio storage");
			
			mBuilder.setOngoing(true);
			mBuilder.setSmallIcon(R.drawable.ic_baseline_campaign_24);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Audio Storage Update");
			dialogBuilder.setMessage("Optimizing audio storage");
			dialogBuilder.setView(R.layout.storage_update_dialog);
			dialogBuilder.setCancelable(false);
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
			ProgressBar fileProgress = (ProgressBar) dialog.findViewById(R.id.progress_bar);
			new Thread(new OptimizeAudioStorageTask(this, fileProgress, mBuilder, mNotifyManager, dialog)).start();
		} else
		{
			handleIntent();
		}
	}
	/**
	 * Dispatches one URI by scheme: a file outside the app's data directory becomes a FileProvider
	 * content URI, a content URI has its modification time read and is loaded as a stream, http
	 * and https go through loadUrl with empty credentials, and any other scheme is ignored.
	 */
	public final void handleIncomingUri(Uri uri) {
		final SoundboardStore loader;
		
		switch (uri.getScheme())
		{
			case "file":
				// Files inside the app's own data directory are skipped instead of imported.
				if (isInsideAppData(new File(uri.getPath()))) break;
				uri = FileProvider.getUriForFile(this, this.getString(R.string.provider), new File(uri.getPath()));
				// the file is then handled like a content URI
			case "content":
			{
				loader = this.loader;
				long lastModified = 0L;
				Cursor cursor = loader.context.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null)
				{
					try
					{
						if (cursor.moveToFirst())
						{
							try
							{
								// last_modified is tried first; if reading it throws,
								// date_modified is tried, and if that also throws, or the cursor
								// is null or empty, the stream loads with 0.
								lastModified = cursor.getLong(cursor.getColumnIndex("last_modified"));
							}
							catch (Exception e)
							{
								try
								{
									lastModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
								}
								catch (Exception ignored) {}
							}
						}
					}
					finally
					{
						cursor.close();
					}
				}
				// The runnable gets the final URI, so a converted file URI arrives as its content
				// URI.
				loader.handler.post(new StreamLoadRunnable(
						loader,
						uri,
						lastModified,
						new MultiCallback(this, 1),
						new SoundboardEventHandler(this, 0),
						new MultiCallback(this, 2)
										));
				break;
			}
			case "http":
			case "https":
				loadUrl(uri.toString(), "", "");
				break;
		}
	}
	/**
	 * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
	 * trailing separator stops a sibling directory from matching: with a data directory of
	 * /data/data/ac.soundboard, the path /data/data/ac.soundboardx/a.zip does not start with
	 * /data/data/ac.soundboard/.
	 */
	private boolean isInsideAppData(File file)
	{
		try
		{
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as inside, so handleIncomingUri skips it.
			return true;
		}
	}
	public final void loadUrl(String url, String username, String password)
	{
		try
		{
			if (!url.toLowerCase().matches("^\\w+://.*")) url = "http://" + url;
			final SoundboardStore loader = this.loader;
			loader.handler.post(new AuthenticatedFetchTask(
					loader, new URL(url), username, password, new SoundboardEventHandler(this, 1),
					new MultiCallback(this, 4), new ErrorDialogCallback(this, url)
						   ));
		}
		catch (MalformedURLException e)
		{
			// A URL that still fails to parse only prints a stack trace, and no task is posted.
			e.printStackTrace();
		}
	}
	public final void handleIntent()
	{
		// Must come first, because handleIncomingUri reads the loader field.
		loader = new SoundboardStore(this);
		if (getIntent().getAction().equals(Intent.ACTION_VIEW))
		{
			Uri uri = getIntent().getData();
			
			handleIncomingUri(uri);
		}
		else if (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE))
		{
			// From API 16 shared URIs are read from the clip data for single and multiple sends
			// alike; older versions read EXTRA_STREAM, as a list for SEND_MULTIPLE and as one URI
			// for SEND.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				for(int i = 0; i < getIntent().getClipData().getItemCount(); i++) {
					handleIncomingUri(getIntent().getClipData().getItemAt(i).getUri());
				}
			} else if (getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE))
			{
				for(Parcelable uri : getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
					handleIncomingUri((Uri) uri);
				}
			} else if (getIntent().getAction().equals(Intent.ACTION_SEND))
			{
				Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				
				handleIncomingUri(uri);
			}
		}
		
		listView = (ListView) findViewById(R.id.soundboard_list);
		
		fab = (FloatingActionButton) findViewById(R.id.fab);
		FloatingActionButton fab1 = (FloatingActionButton) findViewById(R.id.fabLink);
		FloatingActionButton fab2 = (FloatingActionButton) findViewById(R.id.fabFile);
		
		View[] fabs = {
				fab1,
				fab2
		};
		
		// Each secondary button starts gone, fully transparent and shifted down by its height. The
		// loop variable shadows the static fab field.
		for (View fab : fabs)
		{
			fab.setVisibility(View.GONE);
			fab.setTranslationY(fab.getHeight());
			fab.setAlpha(0f);
		}
		
		fab.setOnClickListener(new FabToggleListener(this, fab1, fab2));
		
		fab1.setOnClickListener(new AddLinkClickListener(this));
		
		fab2.setOnClickListener(new ZipImportClickListener(this));
		
		// The adapter is bound before SoundboardTask is posted, and it holds the store's
		// soundboards list itself, not a copy.
		setupList();
		
		final SoundboardStore loader = this.loader;
		loader.handler.post(new SoundboardTask(loader, new MultiCallback(this, 3), new MainActivityTask(this, 1), 1));
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(getString(R.string.settings))
				.setIcon(R.drawable.ic_baseline_settings_24)
				.setOnMenuItemClickListener(new MainSettingsMenuListener(this))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	public final void setupList()
	{
		listView.setAdapter(new SoundboardAdapter(this, loader.soundboards));
	}
	
	/**
	 * Binds each Soundboard to a recycled row showing its name and icon, with an update button
	 * enabled only when the board has a URL and a row menu whose listeners get the row position
	 * and holder.
	 */
	public static final class SoundboardAdapter extends ArrayAdapter<SoundboardStore.Soundboard>
	{
		public static final int                                   defaultIndex = 0;
		public              Context                               context;
		/**
		 * The same list that is given to ArrayAdapter, so reads here see the adapter's data.
		 */
		public              ArrayList<SoundboardStore.Soundboard> items;
		/**
		 * When false, rows hide their menu button and their buttons get no new listeners.
		 */
		public              boolean                               menuEnabled;
		
		public SoundboardAdapter(Context context, ArrayList<SoundboardStore.Soundboard> soundboards)
		{
			super(context, R.layout.soundboard_list_element, soundboards);
			this.context = context;
			this.items = soundboards;
			menuEnabled = true;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// A row is inflated only when no recycled view is given; its child views are looked up
			// once and kept in a ViewHolder stored as the view's tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				{
					convertView = inflater
							.inflate(R.layout.soundboard_list_element, parent, false);
				}
				holder.root = (LinearLayoutCompat) convertView.findViewById(R.id.listElement);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.listImage);
				holder.nameView = (TextView) convertView.findViewById(R.id.listName);
				holder.menuButton = (ImageButton) convertView.findViewById(R.id.listMenu);
				holder.deleteButton = (ImageButton) convertView.findViewById(R.id.listElemDel);
				holder.updateButton = (ImageButton) convertView.findViewById(R.id.listElemUpd);
				holder.spacer = (Space) convertView.findViewById(R.id.spacer);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String name = items.get(position).name;
			
			holder.updateButton.setEnabled(items.get(position).url != null);
			
			holder.nameView.setText(name);
			holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(items.get(position).iconFile.getAbsolutePath()));
			
			// Listeners are created anew on each bind, so a recycled row never keeps the position
			// of the item it showed before.
			holder.root.setOnClickListener(new OpenSoundboardClickListener(this, position));
			
			// Estimates the list height as 60 dp per row and compares it with the space above the
			// floating button; only the last row of a list that would reach under the button shows
			// the spacer. Example: density 2 and 10 rows give 1200 px, while a 1000 px parent
			// minus a 112 px button and 16 px padding leaves 872, so row 9 shows it.
			if (items.size() * 60 * context.getResources().getDisplayMetrics().density > (parent.getHeight() - fab.getHeight() - fab.getPaddingBottom()) && position == items.size() - 1)
			{
				holder.spacer.setVisibility(View.VISIBLE);
			}
			// A recycled row may still show the spacer of the last row.
			else
			{
				holder.spacer.setVisibility(View.GONE);
			}
			
			if (menuEnabled)
			{
				
				holder.menuButton
						.setOnClickListener(
								new ExpandToggleClickListener(this, holder)
										   );
				
				holder.updateButton
						.setOnClickListener(
								new ItemPlayClickListener(this, position, holder)
										   );
				
				holder.deleteButton
						.setOnClickListener(
								new DeleteSoundListener(this, name, position, holder)
										   );
			}
			else
			{
				holder.menuButton.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		
		public static final class ViewHolder
		{
			public ImageView          thumbnail;
			public ImageButton        menuButton;
			public ImageButton        updateButton;
			public ImageButton        deleteButton;
			public TextView           nameView;
			public LinearLayoutCompat root;
			public boolean            selected;
			public Space              spacer;
		}
		
	}
}
