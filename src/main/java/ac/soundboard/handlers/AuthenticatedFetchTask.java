/*
 * Starts an authenticated download for a SoundboardStore. The run method builds a
 * DownloadResponseListener from the stored callbacks and joins and encodes the username and
 * password. It then passes that token, the listener and the error callback to the store's download
 * method. Every field is fixed at construction.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;
import ac.soundboard.SoundboardStore.ErrorCallback;
import ac.soundboard.SoundboardStore.MessageCallback;
import ac.soundboard.SoundboardStore.SoundboardCallback;

import android.util.Base64;

import java.net.URL;
import java.nio.charset.Charset;

public final class AuthenticatedFetchTask implements Runnable {
	public final SoundboardStore owner;
	public final URL url;
	public final String username;
	public final String password;
	public final SoundboardCallback listener;
	public final MessageCallback callback;
	public final ErrorCallback resultCallback;
	public final boolean useAuth;

	public AuthenticatedFetchTask(SoundboardStore owner, URL url, String username, String password,
						   SoundboardCallback listener, MessageCallback callback, ErrorCallback resultCallback) {
		this.owner = owner;
		this.url = url;
		this.username = username;
		this.password = password;
		this.listener = listener;
		this.callback = callback;
		this.resultCallback = resultCallback;
		// useAuth has no constructor parameter, so every instance sets it to true and run passes
		// it to the response listener.
		useAuth = true;
	}

	@Override
	public final void run() {
		SoundboardStore owner = this.owner;
		URL    url = this.url;
		String username = this.username;
		String password = this.password;
		SoundboardCallback listener = this.listener;
		MessageCallback callback = this.callback;
		ErrorCallback    resultCallback = this.resultCallback;
		boolean useAuth = this.useAuth;
		var authResponseListener = new DownloadResponseListener(
				owner, listener, callback, resultCallback, useAuth);
		// Joined as username:password and Base64-encoded, as in HTTP Basic authentication. For
		// example, "user" and "pw" give "user:pw", which encodes to "dXNlcjpwdw==". With
		// NO_WRAP no line break follows, as no HTTP header may hold one.
		String credentials = username + ":" + password;
		// The bytes come from the platform default charset. resultCallback is passed both inside
		// the response listener and directly, and the last argument is null.
		owner.download(url, new String(Base64.encode(
		credentials.getBytes(Charset.defaultCharset()), Base64.NO_WRAP)),
		authResponseListener, resultCallback, null);
	}
}
