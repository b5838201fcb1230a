/*
 * Init timeout check that first clears the init handler's queue, then acts on
 * DeviceControl.initState: states 1 to 3 restart the init sequence up to three times, and every
 * other outcome resets the connection and aborts init.
 */
package com.dalratix.av.htcontroller.device;

final class TimeoutRunnable implements Runnable {
    final DeviceControl owner;
    
    TimeoutRunnable(DeviceControl device) { 
        owner = device; 
    }

    @Override
    public final void run() {
        DeviceControl.getInitHandler().removeCallbacksAndMessages(null);
        
        int state = DeviceControl.initState;
        switch(state) {
            case 1:
            case 2:
            case 3:
                // With sendRetries at 0, 1 or 2 the sequence restarts and run returns early; on
                // the fourth timeout the counter is reset and the link is dropped.
                if(owner.sendRetries < 3) {
                    String.format("Retry SendComStartCode mRetryInitializeStart=[%d]", new Object[] { Integer.valueOf(owner.sendRetries) });
                    owner.startInitSequence();
                    owner.sendRetries++;
                    return;
                } else {
                    DeviceControl.resetSendRetries(owner);
                    (new StringBuilder("checkInitSequence() - ")).append(DeviceControl.initState).append(" : timeout \"INI_SEQ_WAIT_SYS/PRM\" ");
                    break;
                }                
            case 4:
            case 5:
                (new StringBuilder("checkInitSequence() - ")).append(DeviceControl.initState).append(" : timeout \"INI_SEQ_WAIT_ACK\" ");
                break;
                
            case 0:
            case 6:
            default:
                (new StringBuilder("checkInitSequence() - ")).append(DeviceControl.initState).append(" : timeout \"INI_SEQ_NONE/DONE\" ");
                break;
        }
        
        // Reached for states 4 and 5, for any state outside 1 to 3, and once retries run out.
        owner.resetConnection(true, 0);
        owner.abortInit();
    }
}
