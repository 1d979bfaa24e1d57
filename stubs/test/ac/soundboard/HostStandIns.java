/*
 * Stand-ins for host parts that Robolectric lacks: the media store's audio table, media info and
 * playback speed for MediaPlayer, and BitmapFactory.decodeFile of a missing path, which under
 * native graphics creates an empty file there (a device never does): here the path stays missing
 * and decodes to null. Registered by the start and by tests (install() and the shadows that
 * robolectric.properties names), never by the app.
 */
package ac.soundboard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

public class HostStandIns extends ContentProvider
{
	/** Rows of the audio table; a row's id is its index plus one. */
	public final ArrayList<ContentValues> rows = new ArrayList<>();
	
	/** Registers the media store and gives each played file a duration of its size at 128 kbit/s. */
	public static HostStandIns install()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String path = Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getPath();
			return new ShadowMediaPlayer.MediaInfo((int) Math.max(1, new File(path).length() / 16), 0);
		});
		return Robolectric.setupContentProvider(HostStandIns.class, MediaStore.AUTHORITY);
	}
	
	/** Keeps the playback speed that the app sets. */
	@Implements(MediaPlayer.class)
	public static class Playback extends ShadowMediaPlayer
	{
		public PlaybackParams params = new PlaybackParams().setSpeed(1);
		
		@Implementation
		protected PlaybackParams getPlaybackParams()
		{
			return params;
		}
		
		@Implementation
		protected void setPlaybackParams(PlaybackParams params)
		{
			this.params = params;
		}
	}
	
	/** Decodes a file only where it exists; legacy graphics keep their own shadow. */
	@Implements(value = BitmapFactory.class, shadowPicker = Icons.Picker.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
	public static class Icons extends ShadowNativeBitmapFactory
	{
		@Implementation
		protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts)
		{
			return new File(pathName).exists() ? reflector(Original.class).decodeFile(pathName, opts) : null;
		}
		
		@ForType(BitmapFactory.class)
		interface Original
		{
			@Static
			@Direct
			Bitmap decodeFile(String pathName, BitmapFactory.Options opts);
		}
		
		public static class Picker extends GraphicsShadowPicker<Object>
		{
			public Picker()
			{
				super(ShadowBitmapFactory.class, Icons.class);
			}
		}
	}
	
	@Override
	public boolean onCreate()
	{
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		// The app's selections are "column=?" terms joined by AND, one argument each.
		String[] terms = selection == null ? new String[0] : selection.split(" AND ");
		rows:
		for (int i = 0; i < rows.size(); i++)
		{
			for (int t = 0; t < terms.length; t++)
				if (!selectionArgs[t].equals(rows.get(i).getAsString(terms[t].substring(0, terms[t].indexOf('='))))) continue rows;
			Object[] row = new Object[projection.length];
			for (int c = 0; c < row.length; c++)
				row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : rows.get(i).get(projection[c]);
			cursor.addRow(row);
		}
		return cursor;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + (rows.size() + 1)).getPath());
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}
	
	public ContentValues row(Uri uri)
	{
		return rows.get((int) ContentUris.parseId(uri) - 1);
	}
	
	@Override
	public String getType(Uri uri)
	{
		return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
