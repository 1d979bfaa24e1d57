/*
 * Forwards each TimeAnimator frame to LLand.tick, with the total elapsed time and the time since
 * the previous frame, both in milliseconds.
 */
package ac.soundboard.handlers;

import ac.soundboard.LLand;

import android.animation.TimeAnimator;

public final class LandTimeListener implements TimeAnimator.TimeListener {

    public final LLand land;

    public LandTimeListener(LLand land) {
        this.land = land;
    }

    @Override
    public final void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        LLand.tick(land, totalTime, deltaTime);
    }
}
