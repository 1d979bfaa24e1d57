/*
 * A row click handler. It takes the adapter item at the position fixed at construction, posts an
 * OptimizeTask whose SoundboardEventHandler reports to the adapter, then triggers the row's menu
 * button.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.SoundboardStore;

import android.view.View;

public class ItemPlayClickListener implements View.OnClickListener {
	public final MainActivity.SoundboardAdapter adapter;
	public final int position;
	public final MainActivity.SoundboardAdapter.ViewHolder holder;

	public ItemPlayClickListener(MainActivity.SoundboardAdapter adapter, int position, MainActivity.SoundboardAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		SoundboardStore.Soundboard item = adapter.items.get(position);

		SoundboardEventHandler callback = new SoundboardEventHandler(adapter, 2);
		// runs on the handler of the store that owns the item
		item.store.handler.post(new OptimizeTask(item, callback, 1));

		// callOnClick runs the menu button's own click listener, as a tap would.
		holder.menuButton.callOnClick();
	}
}
