/*
 * A dialog click handler that posts a ViewRunnable for the adapter item at the stored position,
 * paired with a RingtoneResultCallback tied to the adapter.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.SoundboardStore;

import android.content.DialogInterface;

public class PlayDialogClickListener implements DialogInterface.OnClickListener {
	public final MainActivity.SoundboardAdapter adapter;
	public final int position;

	public PlayDialogClickListener(MainActivity.SoundboardAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoundboardStore.Soundboard item = adapter.items.get(position);
		// Passing the adapter matters because onError casts obj to MainActivity.SoundboardAdapter.
		RingtoneResultCallback callback = new RingtoneResultCallback(adapter);
		// runs on the handler of the store that owns the item
		item.store.handler.post(new ViewRunnable(item, callback));
	}
}
