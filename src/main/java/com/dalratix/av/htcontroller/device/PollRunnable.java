/*
 * Poll tick that clears its own pending callback and, while the status flags equal 53, re-requests
 * every pending key and asks for com info 5; it then reschedules itself through restartPoll
 * whatever the state.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashSet;

final class PollRunnable implements Runnable {
    final DeviceControl owner;
    
    PollRunnable(DeviceControl device) { 
        owner = device; 
    }

    @Override
    public final void run() {
        DeviceControl.getPollHandler().removeCallbacks(owner.pollTask);
        
        // Other flag values, such as the 52 set on connect, skip the requests but still
        // reschedule.
        if(53 == DeviceControl.getStatusFlags()) {
            if(owner.pendingKeys.size() != 0) {
                for(KeyId key : (HashSet<KeyId>) owner.pendingKeys) {
                    owner.requestParamSend(key);
                    (new StringBuilder("InfoRequest Polling : ")).append(key);
                }
            }
            
            DeviceControl.requestComInfo(owner, (byte)5);
            if(DeviceControl.pollIntervalMs != 5000)
                (new StringBuilder("runSysParamCheck : system watch (fast ")).append(DeviceControl.fastPollCount).append("/30)");
        }
        
        owner.restartPoll();
    }
}
