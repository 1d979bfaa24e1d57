/*
 * Runs the LLand game as the whole screen. The player bitmap is decoded from the file path in the
 * PLAYERIMAGE extra, and a TimeAnimator calls into the view through LandTimeListener on every
 * frame until the activity is destroyed.
 */
package ac.soundboard;

import ac.soundboard.handlers.LandTimeListener;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

/**
 * The settings screen's hidden game. The PLAYERIMAGE extra names the image file of the player.
 */
public class LLandActivity extends Activity
{
	public LLand land;
	public TimeAnimator animator;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the image cannot be decoded, decodeFile gives null, and LLand then draws an oval in
		// place of the bitmap.
		land = new LLand(this, BitmapFactory.decodeFile(getIntent().getStringExtra("PLAYERIMAGE")));
		setContentView(land);
		animator = new TimeAnimator();
		animator.setTimeListener(new LandTimeListener(land));
		animator.start();
	}
	
	@Override
	public final void onDestroy()
	{
		// Cancelling the animator first stops frame callbacks from reaching the view after the
		// activity has gone.
		animator.cancel();
		super.onDestroy();
	}
}
