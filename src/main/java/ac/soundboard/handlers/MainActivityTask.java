/*
 * Runnable that calls one MainActivity method chosen by kind, so that work can be posted and run
 * later.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.handleIntent();
                break;
            // Every kind other than 0, not only 1, rebuilds the list.
            default:
                activity.setupList();
                break;
        }
    }
}
