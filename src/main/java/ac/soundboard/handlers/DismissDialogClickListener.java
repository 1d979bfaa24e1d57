/*
 * A dialog listener that only dismisses its dialog, whichever button was pressed.
 */
package ac.soundboard.handlers;

import android.content.DialogInterface;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * One stateless instance serves every dialog.
	 */
	public static final DismissDialogClickListener INSTANCE = new DismissDialogClickListener();

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
