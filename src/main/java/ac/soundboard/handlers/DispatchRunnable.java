package ac.soundboard.handlers;

import ac.soundboard.LLand;
import ac.soundboard.SoundboardStore;

import androidx.appcompat.widget.Toolbar;

/**
 * Kind decides how target is cast. 0 unlocks an LLand and 1 reports an error with true. 2 acts on
 * a Toolbar.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((LLand) target).locked = false;
                break;
            case 1:
                ((SoundboardStore.SoundboardCallback) target).onError(true);
                break;
            case 2:
                ((Toolbar) target).showOverflowMenu();
                break;
        }
    }
}
