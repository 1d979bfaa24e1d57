/*
 * Shared, stateless button listeners chosen by code: codes 0, 1 and 2 dismiss the dialog, while
 * any other code, including CANCEL's 3, cancels it, so a cancel listener set on that dialog also
 * runs.
 */
package ac.soundboard.handlers;

import android.content.DialogInterface;

/**
 * Reusable dialog actions.
 *
 * @see DialogInterface.OnClickListener
 */
public final class DialogAction implements DialogInterface.OnClickListener {
    public static final DialogAction OK = new DialogAction(0);
    public static final DialogAction CANCEL_OR_NEXT = new DialogAction(1);
    /** close the dialog */
    public static final DialogAction DISMISS = new DialogAction(2);
    public static final DialogAction CANCEL = new DialogAction(3);

    public final int code;

    public DialogAction(int code) {
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK, CANCEL_OR_NEXT and DISMISS all take the same dismiss path, and only the code value
        // tells them apart.
        switch (code) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            default:
                dialog.cancel();
        }
    }
}
