/*
 * Imported soundboards are kept in two places: each board's metadata is a JSON string in the
 * "Soundboards" shared preferences under the board's name, and its clips and icon are files in a
 * folder of that name under the app's external files directory. The constructor rebuilds the
 * sorted board list from those preferences. download fetches a zip over HTTP, follows redirects
 * itself, and passes the open connection to a callback. importZip unpacks an archive, writes the
 * files and metadata, and then swaps the board into the list on the main thread.
 */
package ac.soundboard;

import filenames.FileNames;
import ac.soundboard.handlers.ActionRunnable;
import ac.soundboard.handlers.BackgroundTask;
import ac.soundboard.handlers.MessageRunnable;
import ac.soundboard.handlers.SoundLoadTask;
import ac.soundboard.handlers.ViewRunnable;
import streams.StreamUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SoundboardStore {

	/**
	 * Reads and writes boards and widget items as JSON. A File is read back through its
	 * constructor, so it keeps its absolute path, and a Bitmap travels as Base64 PNG.
	 */
	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(File.class, new TypeAdapter<File>() {
				@Override
				public void write(JsonWriter out, File file) throws IOException {
					out.value(file.getPath());
				}

				@Override
				public File read(JsonReader in) throws IOException {
					return new File(in.nextString());
				}
			}.nullSafe())
			.registerTypeAdapter(Bitmap.class, new TypeAdapter<Bitmap>() {
				@Override
				public void write(JsonWriter out, Bitmap bitmap) throws IOException {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
					// NO_WRAP keeps the Base64 text on one line, and read decodes it with the same
					// flag.
					out.value(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
				}

				@Override
				public Bitmap read(JsonReader in) throws IOException {
					byte[] png = Base64.decode(in.nextString(), Base64.NO_WRAP);
					// decodeByteArray returns null when the bytes are not a decodable image, so a
					// bad string becomes a null bitmap and not an exception.
					return BitmapFactory.decodeByteArray(png, 0, png.length);
				}
			}.nullSafe())
			.create();

	// Kept sorted by name after every add
	public final ArrayList<Soundboard> soundboards = new ArrayList<Soundboard>() {
		// Only this add re-sorts, using Soundboard.compareTo, so boards added any other way can
		// leave the list out of order. It always reports true.
		@Override
		public final boolean add(Soundboard soundboard) {
			super.add(soundboard);
			Collections.sort(soundboards);
			return true;
		}
	};
	
	public final Context context;
	public final SharedPreferences preferences;
	public final Handler handler;

	public SoundboardStore(Context context) {
		this.context = context;
		// Mode 0 is MODE_PRIVATE.
		preferences = context.getSharedPreferences("Soundboards", 0);
		HandlerThread soundLoadThread = new HandlerThread("HandlerThread");
		// The thread must be started before getLooper, which waits until the looper exists. Work
		// posted to handler then runs off the main thread.
		soundLoadThread.start();
		handler = new Handler(soundLoadThread.getLooper());

		// Every stored preference value is taken to be a board. Values that are not valid JSON, or
		// that lack a "manifest" object, are logged and skipped.
		for(Map.Entry<String, ?> soundboardEntry : preferences.getAll().entrySet()) {
			try {
				soundboards.add(new Soundboard(new JSONObject(soundboardEntry.getValue().toString())));
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a directory that is
	 * not empty.
	 */
	public static void deleteRecursively(File file) {
		if(file.isDirectory()) {
			for(File childFile : file.listFiles()) {
				deleteRecursively(childFile);
			}
		}
		file.delete();
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		// Canonical paths resolve ".." and symlinks. The trailing separator means that a sibling
		// such as "/x/files2" does not match base "/x/files", and that a name of "." or ".." is
		// rejected.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	public final void importZip(byte[] zip, long lastModified, String url, String authStr,
						   SoundboardCallback<Soundboard> confirmCallback, MessageCallback confirmReplaceCallback,
						   ErrorCallback<String> errorCallback, boolean urlFromManifest, boolean forceOverwrite) {
		ZipInputStream zipStream = null;
		try {
			zipStream = new ZipInputStream(new ByteArrayInputStream(zip));
			// lastModified is in seconds (download divides by 1000), and it becomes the board's
			// stored lastUpdate.
			JSONObject soundboardData = new JSONObject().put("lastUpdate", lastModified);
			Map<String, byte[]> audioClips = new HashMap<>();
			// The temp file starts empty, so a non-zero length later shows that the archive held
			// an icon.png.
			File iconFile = File.createTempFile("icon" + new Random().nextInt(), ".png", context.getCacheDir());
			for(ZipEntry entry; (entry = zipStream.getNextEntry()) != null;) {
				if(entry.getName().startsWith("audio/") && entry.getName().endsWith("mp3")) {
					// Reading from zipStream stops at the end of the current entry, so this
					// captures just this clip.
					audioClips.put(FileNames.toKey(entry.getName()), StreamUtils.readBytes(zipStream));
				} else if(entry.getName().equals("icon.png")) {
					try(FileOutputStream iconOut = new FileOutputStream(iconFile)) {
						StreamUtils.copy(zipStream, iconOut, false);
					}
				} else if(entry.getName().equals("manifest.json")) {
					soundboardData.put("manifest", new JSONObject(StreamUtils.readText(new InputStreamReader(zipStream)).toString()));
				} 
			}
			// If the archive has no manifest.json, getJSONObject throws here and the catch block
			// reports the error. The two checks below call errorCallback on the current thread
			// instead of posting it.
			if(!soundboardData.getJSONObject("manifest").has("name")) {
				if(errorCallback != null) {
					errorCallback.onError(context.getString(R.string.no_name_error));
				}
			} else if(audioClips.isEmpty()) {
				if(errorCallback != null) {
					errorCallback.onError(context.getString(R.string.no_audio_error));
				}
			} else {
				String soundboardName = soundboardData.getJSONObject("manifest").getString("name");
				File filesDir = new File(String.valueOf(context.getExternalFilesDir(null)));
				if(!isInsideDir(filesDir, new File(filesDir, soundboardName))) {
					if(errorCallback != null) {
						errorCallback.onError(context.getString(R.string.no_name_error));
					}
					return;
				}
				JSONObject existingSoundboard = new JSONObject(preferences.getString(soundboardName, "{}"));
				// The default of lastModified - 1 makes a board with no stored entry count as
				// older, so a first import always proceeds. For example, with stored 1000 and
				// incoming 1000, the import goes to the replace prompt unless forceOverwrite is
				// set.
				if(existingSoundboard.optLong("lastUpdate", lastModified - 1) < lastModified || forceOverwrite) {
					// Wiping the old folder first stops clips that are missing from the new
					// archive from lingering.
					deleteRecursively(new File(context.getExternalFilesDir(null), soundboardName));
					JSONObject audioNames = new JSONObject();
					for(Map.Entry<String, byte[]> audioClip : audioClips.entrySet()) {
						// The stored file name is the key's hash code, and audioNames maps that
						// file name back to the display name that the Soundboard constructor
						// reads.
						File audioFile = new File(context.getExternalFilesDir(null) + "/" + soundboardName + "/audio", audioClip.getKey().hashCode() + ".mp3");
						audioNames.put(audioFile.getName(), FileNames.toDisplayName(audioClip.getKey()));
						audioFile.getParentFile().mkdirs();
						StreamUtils.copy(new ByteArrayInputStream(audioClip.getValue()), new FileOutputStream(audioFile), true);
					}
					soundboardData.put("audioNames", audioNames);
					if(iconFile.length() > 0) {
						StreamUtils.copyFile(new FileInputStream(iconFile), new FileOutputStream(new File(context.getExternalFilesDir(null) + "/" + soundboardName, "icon.png")));
					}
					if(url != null && urlFromManifest) {
						// The URL is stored only when the caller marks it as final. Otherwise the
						// board keeps any URL it already had.
						soundboardData.put("URL", url);
					} else if(existingSoundboard.has("URL")) {
						soundboardData.put("URL", existingSoundboard.getString("URL"));
					}
					// A null authStr removes the key in org.json, so the board falls back to the
					// "Og==" default when it is read back.
					soundboardData.put("authStr", authStr);
					preferences.edit().putString(soundboardName, soundboardData.toString()).apply();
					Soundboard soundboard = new Soundboard(soundboardData);
					// The list backs the main screen's rows, so it changes on the main thread, where the
					// new board takes the place of an older one of the same name.
					new Handler(Looper.getMainLooper()).post(() -> {
						soundboards.removeIf(old -> old.name.equals(soundboard.name));
						soundboards.add(soundboard);
					});
					if(confirmCallback != null) {
						// This is posted to the same main looper after the list update, so it runs
						// once the new board is in the list.
						new Handler(Looper.getMainLooper()).post(new ViewRunnable(confirmCallback, soundboard, 0));
					}
				} else if(confirmReplaceCallback != null) {
					// The stored board is as new or newer, so the archive bytes and every argument
					// go to SoundLoadTask on the main thread. If confirmReplaceCallback is null,
					// the import silently does nothing.
					new Handler(Looper.getMainLooper()).post(new SoundLoadTask(this, confirmReplaceCallback,
							soundboardName, zip, lastModified, url,  authStr, confirmCallback, errorCallback, urlFromManifest));
				}  
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			if(errorCallback != null) {
				new Handler(Looper.getMainLooper()).post(() -> errorCallback.onError(e.toString()));
			}
		} finally {
			try {
				// Catching Throwable also covers a failed close.
				zipStream.close();
			} catch (Throwable ignored) {
			}
		}
	}	

	/**
	 * The request runs on the calling thread, and Android rejects network use on the main thread.
	 * permanentURL is null on the first call and carries the URL to store through temporary
	 * redirects.
	 */
	public final void download(URL url, String authStr, ZipDownloadCallback confirmDownloadCallback, ErrorCallback<String> errorCallback, URL permanentURL) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Redirects are followed below, so that the URL to store can be chosen.
			connection.setInstanceFollowRedirects(false);
			// Credentials go only to the asked URL's host, and never from a secure link to a plain one.
			if(permanentURL == null || keepsCredentials(permanentURL, url))
				connection.setRequestProperty("Authorization", "Basic " + authStr);
			// getResponseCode sends the request and reads the status.
			final int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			switch(responseCode) {
			case HttpURLConnection.HTTP_OK:
				// The header must equal "application/zip" exactly, so a value with a charset
				// parameter is treated as an error.
				if("application/zip".equals(connection.getHeaderField("Content-Type"))) {
					URL downloadedUrl = permanentURL == null ? url : permanentURL;
					confirmDownloadCallback.onZipDownloaded(connection, downloadedUrl, authStr,
							new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(
									String.valueOf(connection.getHeaderField("Last-Modified"))).getTime() / 1000, permanentURL == null);
				} else if(errorCallback != null){
					new Handler(Looper.getMainLooper()).post(new BackgroundTask(this, errorCallback, connection, 0));
				}
				break;
			// Temporary redirects keep the requested URL as the one to store
			case HttpURLConnection.HTTP_MULT_CHOICE:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case 307:
				// Location may be relative and is resolved against the current URL. The first URL
				// is passed on as the one to store and to check credentials against.
				download(new URL(url, connection.getHeaderField("Location")), authStr, confirmDownloadCallback, errorCallback, permanentURL == null ? url : permanentURL);
				break;
			// Permanent redirects let the new location be stored
			case HttpURLConnection.HTTP_MOVED_PERM:
			case 308:
				URL location = new URL(url, connection.getHeaderField("Location"));
				// permanentURL becomes null, so the new location becomes storable. Credentials
				// follow it only if keepsCredentials allows it, and otherwise they are replaced
				// with the "Og==" default.
				download(location, keepsCredentials(permanentURL == null ? url : permanentURL, location) ? authStr : "Og==", confirmDownloadCallback, errorCallback, null);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				if(errorCallback != null) {
					new Handler(Looper.getMainLooper()).post(new ActionRunnable(errorCallback, 1));
				}
				break;
			default:
				if(errorCallback != null) {
					new Handler(Looper.getMainLooper()).post(new MessageRunnable(errorCallback, responseCode, responseMessage));
				}
				break;
			}
			connection.disconnect();
		} catch (ParseException | IOException e) {
			e.printStackTrace();
			if(errorCallback != null) {
				new Handler(Looper.getMainLooper()).post(() -> errorCallback.onError(e.toString()));
			}
		}
	}

	private static boolean keepsCredentials(URL from, URL to) {
		return from.getAuthority().equalsIgnoreCase(to.getAuthority()) && (from.getProtocol().equals(to.getProtocol()) || to.getProtocol().equals("https"));
	}



	public final class Soundboard implements Comparable<Soundboard> {

		/**
		 * The store that holds this board. Transient, so it stays out of the board's JSON.
		 */
		public final transient SoundboardStore store = SoundboardStore.this;

		public final String name;
		public final String lowVolumeMessage;
		public final URL url;
		public final String authStr;
		public final long lastUpdate;
		public final File iconFile;
		public final File audioDir;
		public final ArrayList<AudioClip> audioClips = new ArrayList<>();

		/**
		 * A missing "manifest" object throws here, which is why the store constructor skips such
		 * entries.
		 */
		public Soundboard(JSONObject metaData) throws JSONException {
			name = metaData.getJSONObject("manifest").optString("name");
			lowVolumeMessage = metaData.getJSONObject("manifest").optString("lowvolmsg", context.getString(R.string.lowvolmsg));
			URL url;
			try {
				// optString gives "" for a missing key, which fails to parse, so the board gets a
				// null url.
				url = new URL(metaData.optString("URL"));
			} catch(MalformedURLException e) {
				url = null;
			}
			this.url = url;
			authStr = metaData.optString("authStr", "Og==");
			lastUpdate = metaData.optLong("lastUpdate");
			iconFile = new File(context.getExternalFilesDir(null) + "/" + name + "/icon.png");
			audioDir = new File(context.getExternalFilesDir(null) + "/" + name + "/audio");
			// Clips are rebuilt from the files on disk, not from the JSON. A file with no
			// audioNames entry gets an empty display name, and a missing "audioNames" object
			// throws only when the folder holds files.
			for(File audioClip : audioDir.isDirectory() ? audioDir.listFiles() : new File[0]) {
				audioClips.add(new AudioClip(audioClip, metaData.getJSONObject("audioNames").optString(audioClip.getName())));
			}
			Collections.sort(audioClips);
		}

		@Override
		public int compareTo(Soundboard another) {
			// NFD splits accented letters into a base letter plus a combining mark, so "éclair"
			// sorts among words starting with "e". Comparison is by UTF-16 code unit, so it is
			// case-sensitive and "Zebra" precedes "apple".
			return Normalizer.normalize(name, Normalizer.Form.NFD).compareTo(Normalizer.normalize(another.name, Normalizer.Form.NFD));
		}

		public final class AudioClip implements Comparable<AudioClip> {

			public File file;
			public String fileName;
			public String safeName;

			public AudioClip(File file, String fileName) {
				this.file = file;
				this.fileName = fileName;
				// Anything outside ASCII letters, digits and underscore becomes "_", and then runs
				// of underscores collapse. For example, "Hi, there!" becomes "Hi__there_" and then
				// "Hi_there_", and "Café" becomes "Caf_".
				safeName = fileName.replaceAll("[^a-zA-Z0-9_]", "_").replaceAll("[_]{2,}", "_");
			}
			
			@Override
			public int compareTo(AudioClip another) {
				return Normalizer.normalize(fileName, Normalizer.Form.NFD).compareTo(Normalizer.normalize(another.fileName, Normalizer.Form.NFD));
			}
		}
	}

	public interface ErrorCallback<T> {
		void onError(T errorMessage);
	}

	public interface SoundboardCallback<T> {
		void onError(T argument);
	}

	public interface ZipDownloadCallback {
		/**
		 * lastUpdate is in seconds, and urlFromManifest is true only when no temporary redirect
		 * was taken.
		 */
		void onZipDownloaded(URLConnection connection, URL finalURL, String authStr, long lastUpdate, boolean urlFromManifest);
	}

	public interface MessageCallback {
		public void onMessage(String message, Runnable callback);
	}
}
