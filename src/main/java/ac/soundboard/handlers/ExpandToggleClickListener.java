package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.RotationResetListener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ExpandToggleClickListener implements View.OnClickListener {
	public final MainActivity.SoundboardAdapter adapter;
	public final MainActivity.SoundboardAdapter.ViewHolder holder;

	public ExpandToggleClickListener(MainActivity.SoundboardAdapter adapter, MainActivity.SoundboardAdapter.ViewHolder holderRef) {
		this.adapter = adapter;
		this.holder = holderRef;
	}

	@Override
	public void onClick(View v) {
		// Flips the selection first; every line below reads the new value.
		holder.selected ^= true;
		v.animate().setDuration(300).rotation(180).setListener(new RotationResetListener(v)).start();
		// The SoundboardTask fires after 150 ms, halfway through the 300 ms rotation.
		new Handler(Looper.getMainLooper()).postDelayed(new SoundboardTask(adapter, v, holder, 0), 150);
		// The start state is set before animating. When selected, the button starts transparent,
		// one width to the right, then slides to 0 and fades in over 300 ms.
		// When collapsed, it slides out and fades, and is hidden once the animation ends.
		holder.updateButton.setAlpha(holder.selected ? 0 : 1);
		holder.updateButton.setTranslationX(holder.selected ? holder.updateButton.getWidth() : 0);
		holder.updateButton.setVisibility(View.VISIBLE);
		holder.updateButton.animate().setDuration(300).translationX(
				holder.selected ? 0 : holder.updateButton.getWidth()).alpha(holder.selected ? 1f : 0f).setListener(holder.selected ? null : new HideOnAnimationEnd(holder.updateButton)).start();
		// Same steps as the update button, so both buttons move together.
		holder.deleteButton.setAlpha(holder.selected ? 0 : 1);
		holder.deleteButton.setTranslationX(holder.selected ? holder.deleteButton.getWidth() : 0);
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.deleteButton.animate().setDuration(300).translationX(
				holder.selected ? 0 : holder.deleteButton.getWidth()).alpha(holder.selected ? 1f : 0f).setListener(holder.selected ? null : new HideOnAnimationEnd(holder.deleteButton)).start();
	}
}
