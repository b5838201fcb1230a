package com.dalratix.av.htcontroller.activity;

import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;

/**
 * Sends the test-tone parameters for channel toneChannel, reposting every 200 ms while toneSendCount
 * is below 5.
 */
final class TestToneSender implements Runnable {

    @Override
    public final void run() {
        if (PositionActivity.activityRef != null) {
            PositionActivity.getGuideHandler().removeCallbacks(this);
            // retry the test tone command up to five times
            if (((PositionActivity)PositionActivity.activityRef.get()).toneSendCount < 5) {
                ((PositionActivity)PositionActivity.activityRef.get()).toneSendCount = ((PositionActivity)PositionActivity.activityRef.get()).toneSendCount + 1;
                ApplicationCommon common = (ApplicationCommon)((PositionActivity)PositionActivity.activityRef.get()).appRef.get();
                // If control or readiness is missing, toneSendCount is forced to 5, which stops the
                // sends for this channel until TestToneStepper sets it back to 0.
                if (common.hasDeviceControl()) {
                    if (common.isDeviceReady()) {
                        // Time and type are set before the channel select, and only the select
                        // call passes true as its last argument.
                        common.setParam(KeyId.KEY_ID_SETUP_TESTTONE_TIME, ButtonDirection.ABSOLUTE, 40, false);
                        common.setParam(KeyId.KEY_ID_SETUP_TESTTONE_TYPE, ButtonDirection.SELECT, 0, false);
                        common.setParam(KeyId.KEY_ID_SETUP_TESTTONE, ButtonDirection.SELECT, ((Integer[]) ((PositionActivity)PositionActivity.activityRef.get()).testChannelNames.get(((PositionActivity)PositionActivity.activityRef.get()).toneChannel))[0].intValue(), true);
                        // Each run raises toneSendCount first, so a counter starting at 0 gives sends
                        // 1 to 5, and the sixth run does nothing.
                        PositionActivity.getGuideHandler().postDelayed(this, 200);
                        StringBuilder logMessage = new StringBuilder();
                        logMessage.append("runTestToneCommand : send param id = ").append(((Integer[]) ((PositionActivity)PositionActivity.activityRef.get()).testChannelNames.get(((PositionActivity)PositionActivity.activityRef.get()).toneChannel))[0]);
                        logMessage.append(" (").append(((PositionActivity)PositionActivity.activityRef.get()).toneSendCount).append("/5)");
                    } else {
                        ((PositionActivity)PositionActivity.activityRef.get()).toneSendCount = 5;
                    }
                } else {
                    ((PositionActivity)PositionActivity.activityRef.get()).toneSendCount = 5;
                }
            }
        }
    }
}
