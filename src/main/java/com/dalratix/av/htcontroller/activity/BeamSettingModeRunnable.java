/*
 * Moves the beam setting into mode 2: with dispStateSetup nonzero and stepCount 0 or 1, a run
 * sends return (7), raises stepCount and reposts modeRunnable after 50 ms; otherwise it sends
 * INTELLIBEAM_MODE 0, sets settingMode to 2 and refreshes the view.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamSettingModeRunnable implements Runnable
{
	final BeamSettingActivity activity;
	BeamSettingModeRunnable(BeamSettingActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void run()
	{
		// The handler is cleared before any repost, so only the step posted below stays queued;
		// without device control nothing is sent or reposted.
		this.activity.getHandler().removeCallbacksAndMessages(null);
		ApplicationCommon appInst = (ApplicationCommon)this.activity.appRef.get();
		if (appInst.hasDeviceControl())
		{
			// Starting from stepCount 0, two runs send return, and a third run, seeing stepCount
			// 2, takes the mode branch.
			if (this.activity.dispStateSetup != 0
			&& (this.activity.stepCount == 0 || this.activity.stepCount == 1))
			{
				String.format("procBtnExe [send return]");
				appInst.setParam(
					KeyId.KEY_ID_INTELLIBEAM_CMND,
					ButtonDirection.SET_VALUE,
					7,
					true);
				this.activity.stepCount++;
				this.activity.getHandler().postDelayed(this.activity.modeRunnable, 50L);
			}
			else
			{
				String.format("procBtnExe [send IntelliBeamMode1]");
				appInst.setParam(
					KeyId.KEY_ID_INTELLIBEAM_MODE,
					ButtonDirection.SET_VALUE,
					0,
					true);
				this.activity.settingMode = 2;
				this.activity.applyModeView(this.activity.settingMode);
			}
		}
	}
}
