/*
 * Ends a channel-level drag: it removes the queued chUpdateRunnable, and only with device control
 * and chDragState 2 does it read the level stored under the selected channel's key and apply it.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamDetailLevelSendRunnable implements Runnable
{
	final BeamDetailActivity activity;

	BeamDetailLevelSendRunnable(BeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.getMainHandler().removeCallbacks(this.activity.chUpdateRunnable);
		ApplicationCommon appInst = (ApplicationCommon)this.activity.appRef.get();
		int _level;
		if (appInst.hasDeviceControl()
		&& this.activity.chDragState == 2)
		{
			// A channel outside 0 to 4 yields KEY_ID_UNDEF and skips the apply.
			KeyId tempKey = (KeyId)this.activity.chKeys.get(this.activity.selectedChannel, KeyId.KEY_ID_UNDEF);
			if (tempKey != KeyId.KEY_ID_UNDEF)
			{
				_level = appInst.getParamByKey(tempKey);
				this.activity.applyChLevel(this.activity.selectedChannel, _level);
			}
		}
		// The repeating tone stops on every path.
		this.activity.chDragState = 0;
		appInst.stopRepeatingTone();
	}
}
