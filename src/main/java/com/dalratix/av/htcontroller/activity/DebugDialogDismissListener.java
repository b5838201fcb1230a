/*
 * Closes the dialog on any button click, ignoring which button was pressed; it keeps only the
 * DebugActivity it was built with.
 */
package com.dalratix.av.htcontroller.activity;

import android.content.DialogInterface;

final class DebugDialogDismissListener implements DialogInterface.OnClickListener
{
	final DebugActivity activity;

	DebugDialogDismissListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
