/*
 * Cycles test tones across speaker channels, one channel every 2000 ms on the test handler. On
 * each run it picks the next channel index, stores it as toneChannel and resets toneSendCount to
 * 0. It then posts a new TestToneSender on the guide handler, which sends up to five times at 200
 * ms intervals. Those sends happen at about 0, 200, 400, 600 and 800 ms, well inside the 2000 ms
 * slot.
 */
package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.utils.ApplicationCommon;

final class TestToneStepper implements Runnable {

    @Override
    public final void run() {
        if (PositionActivity.activityRef != null) {
            // Cancels a pending copy of this runnable so the repost at the end leaves only one
            // queued.
            PositionActivity.getTestHandler().removeCallbacks(this);
            int channelIndex;
            // modes 13 and 14 step through the alternate channel list
            if (((PositionActivity)PositionActivity.activityRef.get()).dspMode == 13 || ((PositionActivity)PositionActivity.activityRef.get()).dspMode == 14) {
                // testStep is a single static counter shared by both lists. This length check
                // catches an index left past the end, including after a switch to a shorter list,
                // before the array read.
                if (PositionActivity.testStep >= PositionActivity.altChannels.length) {
                    PositionActivity.resetTestStep();
                }
                channelIndex = PositionActivity.altChannels[PositionActivity.testStep];
                PositionActivity.testStep = PositionActivity.testStep + 1;
            } else {
                if (PositionActivity.testStep >= PositionActivity.testChannels.length) {
                    PositionActivity.resetTestStep();
                }
                channelIndex = PositionActivity.testChannels[PositionActivity.testStep];
                PositionActivity.testStep = PositionActivity.testStep + 1;
            }
            ((ApplicationCommon)((PositionActivity)PositionActivity.activityRef.get()).appRef.get()).playClickTone();
            ((PositionActivity)PositionActivity.activityRef.get()).toneChannel = channelIndex;
            ((PositionActivity)PositionActivity.activityRef.get()).toneSendCount = 0;
            PositionActivity.getGuideHandler().post(new TestToneSender());
            PositionActivity.showTestIndicator(((PositionActivity)PositionActivity.activityRef.get()), channelIndex);
            // Reposting only inside the null check means the cycle stops once activityRef is null.
            PositionActivity.getTestHandler().postDelayed(this, 2000);
        }
    }
}
