/*
 * Repeats a held turn button: while pressedId is one of the two turn layouts and the app has
 * device control, each run resends the press, sets longPressFired and reposts longPressRunnable
 * 200 ms later.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class TurnSignalBlinkRunnable implements Runnable
{
	final TargetActivity activity;

	TurnSignalBlinkRunnable(TargetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// The pending callback is removed before reposting, so this run leaves one queued copy;
		// any other pressedId, or lost control, ends the repeat.
		this.activity.getLongPressHandler().removeCallbacks(this.activity.longPressRunnable);
		if (((ApplicationCommon)this.activity.appRef.get()).hasDeviceControl())
		{
			if (this.activity.pressedId == R.id.layout_acc_turnright)
			{
				this.activity.onAccessoryButtonPressed(this.activity.pressedId);
				this.activity.longPressFired = true;
				this.activity.getLongPressHandler().postDelayed(this.activity.longPressRunnable, 200L);
			}
			else if (this.activity.pressedId == R.id.layout_acc_turnleft)
			{
				this.activity.onAccessoryButtonPressed(this.activity.pressedId);
				this.activity.longPressFired = true;
				this.activity.getLongPressHandler().postDelayed(this.activity.longPressRunnable, 200L);
			}
		}
	}
}
