/*
 * Shows one soundboard, read from a JSON intent extra, as a grid of cards that play its clips. It
 * adds an overlay volume bar, a playback speed menu, shake-to-play, and export of a clip for
 * sharing or as the notification sound. buildButtons lays the cards out in rows sized to the
 * screen width and caches them in buttonViews, so a configuration change can move them into new
 * rows. playSound and stopPlayback share mediaPlayer, timer and playingBar, so only one clip plays
 * at a time. Permission results come back through onRequestPermissionsResult, which reads
 * selectedIndex as the clip to export.
 */
package ac.soundboard;

import ac.soundboard.handlers.ActivityResultHandler;
import ac.soundboard.handlers.PlaybackPreparedListener;
import ac.soundboard.handlers.PlaySoundClickListener;
import ac.soundboard.handlers.RingtoneResultCallback;
import ac.soundboard.handlers.SettingsMenuListener;
import ac.soundboard.handlers.SoundboardCompletionListener;
import ac.soundboard.handlers.SoundboardContextMenuCreator;
import ac.soundboard.handlers.SoundboardMenuItemListener;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import streams.StreamUtils;

public class SoundboardActivity extends AppCompatActivity {
    /**
     * One card per clip, indexed like soundboard.audioClips. It is allocated on the first
     * buildButtons call and reused by every later rebuild.
     */
    public View[] buttonViews;
    public SeekBar volumeBar;
    public LinearLayoutCompat buttonContainer;
    public MediaPlayer mediaPlayer;
    /**
     * Card size in pixels, from 136 by 110 dp. buildButtons derives the column count from the
     * width.
     */
    public int buttonWidthPx, buttonHeightPx;
    public ProgressBar playingBar;
    public Toast toast;
    /**
     * playSound replaces this timer and stopPlayback cancels it. The initial instance lets
     * stopPlayback run before anything has played.
     */
    public Timer timer = new Timer();
    public int accentColor, textColor;
    public SoundboardStore.Soundboard soundboard;
    /**
     * Index of the clip to export when a permission request comes back.
     */
    public int selectedIndex;
    public boolean shakeToPlay;
    /**
     * The speed menu items use their index in this array as their id, and onSpeedSelected maps the
     * index back to a speed.
     */
    public final float[] speedOptions = new float[]{0.25f, 0.5f, 0.75f, 1, 1.25f, 1.5f, 1.75f, 2};
    public float speed = 1;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public ShakeListener shakeListener;
    /**
     * The result of the system write-settings screen goes to this launcher's callback. It is
     * registered as a field initializer because registerForActivityResult must be called before
     * the activity starts.
     */
    public final ActivityResultLauncher<Intent> writeSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RingtoneResultCallback(this));
    public final ActivityResultLauncher<Intent> preferencesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this));
    /**
     * Slides the bar up by its own height while fading it out, then sets it to GONE so it takes no
     * layout space. It is posted 2 s after the last volume change.
     */
    public final Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public final void run() {
            volumeBar.animate().translationY(-volumeBar.getHeight()).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    volumeBar.setVisibility(View.GONE);
                }
            });
        }
    };
    public static final int NO_FLAGS = 0;
    public AudioManager audioManager;

    /**
     * Checks run in order. On API 23 to 28 without storage permission, it only requests that
     * permission with code 100; the result handler then uses selectedIndex, not i. On API 23 and
     * later without the write-settings permission, it only opens that settings screen. Only when
     * both checks pass does it export the clip and set it as the notification sound.
     */
    public static void setNotificationSound(SoundboardActivity soundboardActivity, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(soundboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(soundboardActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(soundboardActivity)) {
            soundboardActivity.writeSettingsLauncher.launch(new Intent().setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + soundboardActivity.getApplicationContext().getPackageName())), null);
        } else {
            Uri sound = soundboardActivity.getSoundUri(i, true);
            // A failed export leaves the notification sound as it is.
            if (sound == null) return;
            RingtoneManager.setActualDefaultRingtoneUri(soundboardActivity,
                    RingtoneManager.TYPE_NOTIFICATION, sound);
            Toast
                    .makeText(soundboardActivity, soundboardActivity.getString(R.string.notificationsound), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * i indexes speedOptions. menu.getItem(0) is the speed submenu, because onCreateOptionsMenu
     * adds it first. For example, i = 5 gives speed 1.5 and a title ending in (1.5x).
     */
    public static void onSpeedSelected(SoundboardActivity soundboardActivity, int i, Menu menu, MenuItem elem) {
        elem.setChecked(true);
        soundboardActivity.speed = soundboardActivity.speedOptions[i];
        // mediaPlayer is set only while this board's clip plays. Otherwise the new speed
        // only takes effect at the next playSound.
        if (soundboardActivity.mediaPlayer != null) {
            soundboardActivity.mediaPlayer.setPlaybackParams(soundboardActivity.mediaPlayer.getPlaybackParams().setSpeed(soundboardActivity.speed));
        }
        menu.getItem(0).setTitle(soundboardActivity.getString(R.string.speed) + " (" + soundboardActivity.speed + "x)");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated afterwards use it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.soundboard_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        buttonWidthPx = dpToPx(136);
        buttonHeightPx = dpToPx(110);
        Intent intent = getIntent();
        soundboard = SoundboardStore.GSON.fromJson(intent.getStringExtra("SoundboardElement"), SoundboardStore.Soundboard.class);
        setTitle(soundboard.name);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        buttonContainer = findViewById(R.id.buttonContainer);

        // This must run before buildButtons, which reads textColor and accentColor. buttonViews is
        // still null here, so only the fields are set.
        applyPreferences();
        buildButtons();

        volumeBar = findViewById(R.id.volumeBar);
        if (soundboard.iconFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(soundboard.iconFile.getAbsolutePath());
            // Scales the icon to 40 dp tall and keeps its aspect ratio. Example: a 200 by 100
            // bitmap at density 2 becomes 80 px tall and 200 * 80 / 100 = 160 px wide.
            volumeBar.setThumb(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * dpToPx(40) / bitmap.getHeight(), dpToPx(40), false)));
        } else
            volumeBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_campaign_100, getTheme()));

        volumeBar.setVisibility(View.GONE);
        volumeBar.setAlpha(0);
        // Before the first layout, getHeight() is 0. The start listener in dispatchKeyEvent
        // applies the offset again when the bar is shown.
        volumeBar.setTranslationY(-volumeBar.getHeight());
        ViewCompat.setAccessibilityLiveRegion(volumeBar, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the stream volume. The setProgress calls made when volume keys
                // are pressed report fromUser as false, so they do not feed back into the volume.
                if (fromUser)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, the pending hide is cancelled so the bar stays on
                // screen.
                volumeBar.removeCallbacks(hideVolumeRunnable);
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                volumeBar.postDelayed(hideVolumeRunnable, 2000);
            }
        });
        // The bar's range matches the stream's volume steps, so its progress is the volume index
        // itself.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener = new ShakeListener();
        // ShakeListener casts this callback to reach the activity and its cards. The listener is
        // registered in onResume and removed in onPause.
        shakeListener.callback = new ActivityResultHandler(this);

        volumeBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from setNotificationSound. Code 123 leads to sharing the clip at
        // selectedIndex.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage access alone is not enough. The write-settings check still applies
                    // before the notification sound can be set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
                        writeSettingsLauncher.launch(new Intent().setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName())), null);
                    } else {
                        Uri sound = getSoundUri(selectedIndex, true);
                        // A failed export leaves the switch without changing the sound or showing
                        // the toast.
                        if (sound == null) break;
                        RingtoneManager.setActualDefaultRingtoneUri(SoundboardActivity.this,
                                RingtoneManager.TYPE_NOTIFICATION, sound);

                        Toast
                                .makeText(SoundboardActivity.this, getString(R.string.notificationsound), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            }
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With isRingtone false, this returns a FileProvider URI before Android 10 and
                    // a MediaStore URI from Android 10 on.
                    Uri uri = getSoundUri(selectedIndex, false);
                    if (uri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("audio/mp3");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
                    }
                }
            }
        }
    }

    /**
     * Exports clip i as an mp3 and returns a URI for it. From Android 10 on, the file goes into
     * MediaStore under Music/Soundboards/<board name>/. Before that, it is a file under external
     * storage. Returns null when an I/O error occurs, or when the older path finds no MediaStore
     * content URI for a ringtone export.
     */
    public final Uri getSoundUri(int i, boolean isRingtone) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                // The display name uses safeName, which also names the file looked up below. The
                // human-readable title uses fileName.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundboard.audioClips.get(i).safeName + ".mp3");
                values.put(MediaStore.MediaColumns.TITLE, soundboard.audioClips.get(i).fileName);
                // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
                values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, soundboard.name);
                // The notification flag is set only for ringtone exports. A shared copy is
                // inserted as a plain audio file.
                if (isRingtone)
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Soundboards/" + soundboard.name + "/");
                // Reuse an already exported copy if one exists
                try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{soundboard.audioClips.get(i).safeName + ".mp3", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)}, null)) {
                    // The match is on display name and this board's folder, so the values above
                    // are used only when a new row is inserted.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    }
                }
                // The row is inserted first so that ContentResolver can hand out a stream to write
                // the clip's bytes into.
                Uri updateUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                InputStream in = new FileInputStream(soundboard.audioClips.get(i).file);
                OutputStream out = getContentResolver().openOutputStream(updateUri);
                StreamUtils.copy(in, out, true);
                return updateUri;
            } else {
                // Before Android 10, the copy lives at <external storage>/Soundboards/<board
                // name>/<safeName>.mp3.
                File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Soundboards/" + soundboard.name, soundboard.audioClips.get(i).safeName + ".mp3");
                Objects.requireNonNull(target.getParentFile()).mkdirs();
                // An existing file of that name is kept as it is and not overwritten.
                if (!target.exists()) {
                    InputStream in = new FileInputStream(soundboard.audioClips.get(i).file);
                    OutputStream out = new FileOutputStream(target);
                    StreamUtils.copy(in, out, true);
                }
                // Sharing needs only a content URI from this app's FileProvider, under the
                // authority in R.string.provider, so no MediaStore row is made.
                if (!isRingtone)
                    return FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), target);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, soundboard.audioClips.get(i).fileName);
                values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, soundboard.name);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath());
                if (uri != null) {
                    // Any old row for the same path is deleted before inserting, so repeated
                    // exports of one clip do not pile up MediaStore rows.
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{target.getAbsolutePath()});
                    return getContentResolver().insert(uri, values);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stops whatever is playing first, so only one MediaPlayer exists at a time. playingBar is the
     * card's progress bar and may be null.
     */
    public static void playSound(SoundboardActivity soundboardActivity, int i, ProgressBar playingBar) {
        soundboardActivity.stopPlayback();
        // At zero media volume nothing plays. The board's lowVolumeMessage is shown instead,
        // replacing any earlier toast so messages do not queue, and the device vibrates.
        if (soundboardActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            if (soundboardActivity.toast != null)
                soundboardActivity.toast.cancel();
            soundboardActivity.toast = Toast.makeText(soundboardActivity, soundboardActivity.soundboard.lowVolumeMessage, Toast.LENGTH_LONG);
            soundboardActivity.toast.show();
            soundboardActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 2);
        } else {
            soundboardActivity.playingBar = playingBar;
            // A cancelled Timer cannot schedule new tasks, so each playback gets a fresh one.
            soundboardActivity.timer = new Timer();
            soundboardActivity.mediaPlayer = MediaPlayer.create(soundboardActivity, Uri.fromFile(soundboardActivity.soundboard.audioClips.get(i).file));
            // setPlaybackParams exists only from API 23, so older devices always play at normal
            // speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                soundboardActivity.mediaPlayer.setPlaybackParams(soundboardActivity.mediaPlayer.getPlaybackParams().setSpeed(soundboardActivity.speed));
            soundboardActivity.mediaPlayer.start();
            // The progress bar is optional. Without it, only completion is handled.
            // create() has already prepared the player, so the prepared step runs here.
            if (playingBar != null)
                new PlaybackPreparedListener(soundboardActivity, playingBar).onPrepared(soundboardActivity.mediaPlayer);
            soundboardActivity.mediaPlayer.setOnCompletionListener(new SoundboardCompletionListener(soundboardActivity));
        }
    }

    /**
     * Cancels the timer, releases the player and hides the card's progress bar. A second call
     * finds mediaPlayer and playingBar null, and only cancels the timer again, which Timer allows.
     */
    public final void stopPlayback() {
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingBar != null)
            playingBar.setVisibility(View.GONE);
        playingBar = null;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down presses of the volume keys are handled here. Returning true keeps the
        // default handling from changing the volume a second time. Key-up and all other keys go to
        // the superclass.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (volumeBar.getVisibility() != View.VISIBLE)
                volumeBar.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The start position is set here rather than in onCreate, because the bar
                        // now has a real height to offset by.
                        volumeBar.setAlpha(0);
                        volumeBar.setTranslationY(-volumeBar.getHeight());
                        volumeBar.setVisibility(View.VISIBLE);
                    }
                });
            // FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the sound or vibration a volume change can
            // play, and no system volume UI flag is passed.
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE :
                            AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Each press restarts the 2 s countdown, so the bar hides 2 s after the last press.
            volumeBar.removeCallbacks(hideVolumeRunnable);
            volumeBar.postDelayed(hideVolumeRunnable, 2000);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count depends on screen width, so the rows are rebuilt. Each card is detached
        // from its old row first, because a view that still has a parent cannot be added to a new
        // row.
        // A board without clips has no cards, and buttonViews stays null.
        if (buttonViews != null)
            for (View v : buttonViews)
                if (v.getParent() != null)
                    ((LinearLayoutCompat) v.getParent()).removeAllViews();
        buttonContainer.removeAllViews();
        // buildButtons reuses the cached cards, so click listeners and a playing card's progress
        // bar stay attached to the same views.
        buildButtons();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The speed menu appears only above API 23, that is from API 24 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            SubMenu speedMenuButton = menu.addSubMenu(getString(R.string.speed) + " (" + speed + "x)")
                    .setIcon(R.drawable.ic_baseline_speed_24);
            // Index 0 is the submenu just added. onSpeedSelected relies on it being first when it
            // updates the title.
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            for (int i = 0; i < speedOptions.length; i++) {
                // Group 1, with id and order equal to i. Only the item equal to the current speed
                // starts out checked.
                speedMenuButton.add(1, i, i, speedOptions[i] + "x")
                        .setChecked(speed == speedOptions[i])
                        .setOnMenuItemClickListener(new SoundboardMenuItemListener(this, i, menu));
            }
            // The group is exclusive, so checking one speed unchecks the others.
            speedMenuButton.setGroupCheckable(1, true, true);
        }

        menu.add(R.string.settings)
                .setIcon(R.drawable.ic_baseline_settings_24)
                .setOnMenuItemClickListener(new SettingsMenuListener(this))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so shakes are not handled while the activity
        // is in the background.
        sensorManager.unregisterListener(shakeListener);
        if (toast != null)
            toast.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rereads the preferences on every resume, so changes made in the settings screen recolor
        // the cards on return.
        applyPreferences();
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Playback continues while the activity is only hidden. It stops only when the activity is
        // finishing.
        if (isFinishing())
            stopPlayback();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Defaults: shake-to-play on and colors from resources. When cards already exist, their bars,
     * titles and backgrounds are recolored in place.
     */
    public final void applyPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        shakeToPlay = preferences.getBoolean("shakeToPlay", true);
        textColor = preferences.getInt("APP_TEXT_COLOR", getResources().getColor(R.color.defaultButtonTextColor));
        accentColor = preferences.getInt("APP_ACCENT_COLOR", getResources().getColor(R.color.colorAccent));
        if (buttonViews != null)
            for (View buttonView : buttonViews) {
                ((ProgressBar) buttonView.findViewById(R.id.buttonBar)).getProgressDrawable().setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY));
                ((TextView) buttonView.findViewById(R.id.buttonTitle)).setTextColor(textColor);
                ((CardView) buttonView.findViewById(R.id.buttonCard)).setCardBackgroundColor(accentColor);
            }
    }


    /**
     * Splits the clips into rows of columns = screen width / card width, using integer division.
     * Example: 1080 px at density 2.625 makes a card 357 px wide, so 3 columns. Ten clips then
     * give rows starting at 0, 3, 6 and 9.
     */
    public final void buildButtons() {
        int columns = getResources().getDisplayMetrics().widthPixels / buttonWidthPx;
        int rowStart, column;
        ArrayList<SoundboardStore.Soundboard.AudioClip> audioClips = soundboard.audioClips;

        for (rowStart = 0; rowStart < audioClips.size(); rowStart += columns) {
            LinearLayoutCompat linearLayout = new LinearLayoutCompat(this);
            linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightPx));
            linearLayout.setOrientation(LinearLayoutCompat.HORIZONTAL);
            if (buttonViews == null)
                buttonViews = new View[audioClips.size()];
            for (column = 0; column < columns; column++) {
                try {
                    int absoluteIndex = rowStart + column;
                    // Cards are inflated only once per index. Later rebuilds add the cached view
                    // to its new row.
                    if (buttonViews[absoluteIndex] == null) {
                        SoundboardStore.Soundboard.AudioClip audioClip = audioClips.get(absoluteIndex);
                        // Passing the row gives the card its layout params, and attachToRoot false
                        // leaves adding it to addView below.
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.button_elem, linearLayout, false);
                        CardView card = view.findViewById(R.id.buttonCard);
                        TextView text = view.findViewById(R.id.buttonTitle);
                        ProgressBar playingBar = view.findViewById(R.id.buttonBar);
                        playingBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY));
                        text.setTextColor(textColor);
                        text.setText(audioClip.fileName);
                        card.setOnClickListener(new PlaySoundClickListener(this, absoluteIndex, playingBar));
                        card.setCardBackgroundColor(accentColor);
                        card.setOnCreateContextMenuListener(new SoundboardContextMenuCreator(this, absoluteIndex, audioClip));
                        buttonViews[absoluteIndex] = view;
                    }
                    linearLayout.addView(buttonViews[absoluteIndex]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Past the last clip: fill the rest of the row with a weighted empty space
                    Space space = new Space(this);
                    LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The weight equals the slots left. For column 1 of 3 it is 2, with margins of
                    // 8 dp on each side, so the lone last card keeps the width of one column.
                    params.weight = columns - column;
                    params.setMargins(dpToPx(4 * (int) params.weight), dpToPx(4), dpToPx(4 * (int) params.weight), dpToPx(4));
                    space.setLayoutParams(params);
                    linearLayout.addView(space);
                    break;
                }
            }
            buttonContainer.addView(linearLayout);
        }
    }

    /**
     * Multiplies by the display density and truncates. For example, 136 dp at density 1.5 gives
     * 204 px, and at density 2.625 it gives 357 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
