/*
 * Opens SoundboardActivity for one adapter item. The item at the stored position is serialized
 * with the store's shared Gson and sent as the "SoundboardElement" extra.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.SoundboardActivity;
import ac.soundboard.SoundboardStore;

import android.content.Context;
import android.content.Intent;
import android.view.View;


public class OpenSoundboardClickListener implements View.OnClickListener {
	public final MainActivity.SoundboardAdapter adapter;
	public final int position;

	public OpenSoundboardClickListener(MainActivity.SoundboardAdapter soundboardAdapter, int position) {

		adapter = soundboardAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		Context context = adapter.context;
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from the adapter's context even when that
		// context is not an Activity.
		Intent intent = new Intent(context, SoundboardActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
						putExtra("SoundboardElement", SoundboardStore.GSON.toJson(
								adapter.items.get(position)
						));

		context.startActivity(intent);

	}
}
