/*
 * Runs one of two deferred actions as a Runnable. The constructor stores an untyped target and a
 * kind, and run casts the target to whatever that kind expects.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

import androidx.appcompat.app.AlertDialog;


/**
 * Kind 0 dismisses an AlertDialog and 1 reports an unauthorized error.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds other than 0 and 1 do nothing. A target of the wrong type fails with
        // ClassCastException here, not when the task is built.
        switch (kind) {
            case 0:
                ((AlertDialog) target).dismiss();
                break;
            case 1:
                SoundboardStore.ErrorCallback errorDialogCallback = (SoundboardStore.ErrorCallback) this.target;
                errorDialogCallback.onError("_UNAUTHORIZED_");
                break;
        }
    }
}
