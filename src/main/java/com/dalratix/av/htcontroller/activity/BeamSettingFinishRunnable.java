/*
 * Closes the beam setting screen, first sending the return command (value 7) while the activity
 * was active and stepCount is below 4; each such run raises stepCount and reposts resetRunnable in
 * 50 ms instead of finishing.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamSettingFinishRunnable implements Runnable
{
	final BeamSettingActivity activity;
	BeamSettingFinishRunnable(BeamSettingActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void run()
	{
		// flag stays true, and the activity finishes, when control is missing, wasActive is false,
		// or the step limit is reached; at stepCount 3 the send raises it to 4 and the same run
		// finishes.
		boolean flag = true;
		// Clearing every pending callback and message first keeps an earlier queued step from
		// running after this one.
		this.activity.getHandler().removeCallbacksAndMessages(null);
		ApplicationCommon appInst = (ApplicationCommon)this.activity.appRef.get();
		if (appInst.hasDeviceControl())
		{
			if (this.activity.wasActive
			&& this.activity.stepCount < 4)
			{
				String.format("finishActivity [send return]");
				appInst.setParam(
					KeyId.KEY_ID_INTELLIBEAM_CMND,
					ButtonDirection.SET_VALUE,
					7,
					true);
				this.activity.stepCount++;
				if (this.activity.stepCount < 4)
				{
					this.activity.getHandler().postDelayed(this.activity.resetRunnable, 50L);
					flag = false;
				}
			}
		}
		if (flag)
		{
			this.activity.finish();
		}
	}
}
