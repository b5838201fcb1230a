/*
 * Drives the start of the beam setting in one of three ways: an inactive session gets
 * INTELLIBEAM_STATE 2 sent once, an active one with intelliBeamState other than 1 walks a stepped
 * command sequence reposting startRunnable every 50 ms, and intelliBeamState 1 sends the enter
 * command (8).
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamSettingStartRunnable implements Runnable
{
	final BeamSettingActivity activity;
	BeamSettingStartRunnable(BeamSettingActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void run()
	{
		// Clearing the handler first leaves only the repost below queued; without device control
		// nothing is reposted, so the sequence stops.
		this.activity.getHandler().removeCallbacksAndMessages(null);
		ApplicationCommon appInst = (ApplicationCommon)this.activity.appRef.get();
		if (appInst.hasDeviceControl())
		{
			if (!this.activity.wasActive)
			{
				// The state request passes false as the last setParam argument, while every
				// command sent below passes true.
				appInst.setParam(
					KeyId.KEY_ID_INTELLIBEAM_STATE,
					ButtonDirection.SET_VALUE,
					2,
					false);
			}
			else if (this.activity.intelliBeamState != 1)
			{
				// Steps 0 and 1 send return (7), step 2 sends INTELLIBEAM_MODE 0, and from step 3
				// on nothing is sent, yet stepCount still rises and startRunnable is still
				// reposted.
				if (this.activity.stepCount == 0 || this.activity.stepCount == 1)
				{
					String.format("procBtnStart [send return]");
					appInst.setParam(
						KeyId.KEY_ID_INTELLIBEAM_CMND,
						ButtonDirection.SET_VALUE,
						7,
						true);
				}
				else if (this.activity.stepCount == 2)
				{
					String.format("procBtnStart [send IntelliBeamMode1]");
					appInst.setParam(
						KeyId.KEY_ID_INTELLIBEAM_MODE,
						ButtonDirection.SET_VALUE,
						0,
						true);
				}
				this.activity.stepCount++;
				this.activity.getHandler().postDelayed(this.activity.startRunnable, 50L);
			}
			else
			{
				String.format("shiftIntelliBeamMode1 [send enter]");
				appInst.setParam(
					KeyId.KEY_ID_INTELLIBEAM_CMND,
					ButtonDirection.SET_VALUE,
					8,
					true);
			}
		}
	}
}
