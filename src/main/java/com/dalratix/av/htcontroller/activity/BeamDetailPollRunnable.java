/*
 * Keeps the test tone alive while testToneOn is set: each run cancels the pending
 * toneTimeoutRunnable, resends the tone and rearms the timeout 5000 ms later, pushing the deadline
 * back.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class BeamDetailPollRunnable implements Runnable
{
	final BeamDetailActivity activity;

	BeamDetailPollRunnable(BeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.getDelayHandler().removeCallbacks(this.activity.toneTimeoutRunnable);
		// A null appRef ends the check before the cast; with no control or the flag off, the
		// timeout stays removed.
		if (this.activity.appRef != null
		&& ((ApplicationCommon)this.activity.appRef.get()).hasDeviceControl()
		&& this.activity.testToneOn)
		{
			this.activity.setTestTone(true);
			this.activity.getDelayHandler().postDelayed(this.activity.toneTimeoutRunnable, 5000L);
		}
	}
}
