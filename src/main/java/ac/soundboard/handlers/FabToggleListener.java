/*
 * Click handler that opens or closes the floating button menu, with the state kept in
 * activity.fabMenuOpen. The flag is written once, between the rotation and the slide loop, so both
 * branches below act on the same decision.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.concurrent.TimeUnit;

/**
 * Toggles activity.fabMenuOpen. The clicked button rotates to 135° when opening and
 * back to 0° when closing; the two other buttons fade and slide over 200 ms.
 */
public final class FabToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final FloatingActionButton firstFab;
    public final FloatingActionButton secondFab;

    public FabToggleListener(MainActivity activity,
                             FloatingActionButton firstFab,
                             FloatingActionButton secondFab) {
        this.activity = activity;
        this.firstFab = firstFab;
        this.secondFab = secondFab;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        FloatingActionButton firstFab = this.firstFab;
        FloatingActionButton secondFab = this.secondFab;
        View view1 = view;
        // show is true when the menu was closed, so clicks alternate between opening and closing.
        boolean show = !activity.fabMenuOpen;
        // rotate the clicked button
        for (View view2 : new View[]{view1}) {
            view2.animate()
                    .setDuration(TimeUnit.MILLISECONDS.toMillis(200))
                    .setListener(new ResetAnimatorListener())
                    .rotation(show ? 135f : 0f);
        }
        activity.fabMenuOpen = show;
        // slide the two other buttons in or out
        for (View v : new View[]{firstFab, secondFab}) {
            if (show) {
                // Opening starts each button fully transparent and one view height below its
                // place, so it rises into position as it fades in.
                v.setVisibility(View.VISIBLE);
                v.setAlpha(0.0f);
                v.setTranslationY(v.getHeight());
                v.animate()
                        .setDuration(TimeUnit.MILLISECONDS.toMillis(200))
                        .translationY(0)
                        .setListener(new EndAnimatorListener())
                        .alpha(1.0f)
                        .start();
            } else {
                // Closing first forces the button to VISIBLE, opaque and not offset, so the
                // slide-out starts from the shown state even if an earlier animation was cut
                // short.
                v.setVisibility(View.VISIBLE);
                v.setAlpha(1.0f);
                v.setTranslationY(0);
                v.animate()
                        .setDuration(TimeUnit.MILLISECONDS.toMillis(200))
                        .translationY(v.getHeight())
                        .setListener(new HideOnAnimationEnd(v))
                        .alpha(0.0f)
                        .start();
            }
        }
    }
}
