/*
 * Ends an angle drag by cancelling the queued angleUpdateRunnable and, if the app has device
 * control and angleDragState is 2, reapplying the angle stored under the selected channel's key.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamDetailAngleSendRunnable implements Runnable
{
	final BeamDetailActivity activity;

	BeamDetailAngleSendRunnable(BeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.getMainHandler().removeCallbacks(this.activity.angleUpdateRunnable);
		ApplicationCommon appInst = (ApplicationCommon)this.activity.appRef.get();
		int _angle;
		if (appInst.hasDeviceControl()
		&& this.activity.angleDragState == 2)
		{
			// A selectedChannel outside 0 to 4 gives KEY_ID_UNDEF, so nothing is applied.
			KeyId tempKey = (KeyId)this.activity.angleKeys.get(this.activity.selectedChannel, KeyId.KEY_ID_UNDEF);
			if (tempKey != KeyId.KEY_ID_UNDEF)
			{
				_angle = appInst.getParamByKey(tempKey);
				this.activity.applyBeamLevel(this.activity.selectedChannel, _angle);
			}
		}
		// Resetting the drag state and stopping the tone happen whether or not an angle was
		// applied.
		this.activity.angleDragState = 0;
		appInst.stopRepeatingTone();
	}
}
