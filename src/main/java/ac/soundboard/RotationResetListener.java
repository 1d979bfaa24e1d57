/*
 * Resets the given view's rotation to zero once an animation it listens to ends, so a rotated view
 * ends upright.
 */
package ac.soundboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class RotationResetListener extends AnimatorListenerAdapter {
    public final View view;

    public RotationResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setRotation(0);
    }
}
