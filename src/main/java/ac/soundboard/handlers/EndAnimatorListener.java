/*
 * Animator listener whose end callback only defers to the adapter, so attaching it adds no
 * behaviour when an animation ends.
 */
package ac.soundboard.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndAnimatorListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
