/*
 * Serves two unrelated callbacks through two untyped fields, whose meaning depends on the method
 * that runs. As a preference click listener, entry is the settings fragment and parentListener is
 * the preference whose summary holds an email address; a click opens an email chooser. As a zip
 * download callback, entry is the soundboard being refreshed and parentListener is the callback
 * passed on to the import. The archive is imported only when it is newer than the local copy.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SettingsActivity;
import ac.soundboard.SoundboardStore;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import streams.StreamUtils;

public final class DownloadCallback implements Preference.OnPreferenceClickListener, SoundboardStore.ZipDownloadCallback {
    public final Object entry;
    public final Object parentListener;

    public DownloadCallback(Object entry, Object parentListener) {
        this.entry = entry;
        this.parentListener = parentListener;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) entry;
        Preference emailDevelopersPreference = (Preference) parentListener;
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto URI narrows the chooser to email apps, and the address travels in
        // EXTRA_EMAIL instead.
        emailIntent.setData(Uri.parse("mailto:"));
        String[] recipients = new String[1];
        // The summary must be set, or toString throws NullPointerException.
        recipients[0] = emailDevelopersPreference.getSummary().toString();
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        fragment.startActivity(Intent.createChooser(emailIntent, fragment.getString(R.string.send_email_to_developer)));
        return false;
    }

    @Override
    public final void onZipDownloaded(URLConnection urlConnection, URL url, String tag, long timestamp, boolean looped) {
        SoundboardStore.Soundboard soundboard = (SoundboardStore.Soundboard) entry;
        SoundboardStore.SoundboardCallback parentListener = (SoundboardStore.SoundboardCallback) this.parentListener;
        // Only import when the remote copy is newer than the local one
        if (timestamp > soundboard.lastUpdate) {
            try {
                // The whole response body is read into memory first. A read or import failure is
                // only printed, so the soundboard keeps its current content.
                soundboard.store.importZip(StreamUtils.readBytes(urlConnection.getInputStream()), timestamp, url.toString(), tag, parentListener, null, null, looped, true);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }
}
