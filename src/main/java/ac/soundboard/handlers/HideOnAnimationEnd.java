/*
 * Removes the given view from layout by setting it GONE when the animation it listens to ends,
 * including one that was cancelled.
 */
package ac.soundboard.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnAnimationEnd extends AnimatorListenerAdapter {
    public final View view;

    public HideOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        super.onAnimationEnd(animation);
    }
}
