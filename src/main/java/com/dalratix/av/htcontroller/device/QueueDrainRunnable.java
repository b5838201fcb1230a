package com.dalratix.av.htcontroller.device;

final class QueueDrainRunnable implements Runnable {
    final DeviceControl owner;
    
    QueueDrainRunnable(DeviceControl device) {
        owner = device;
    }

    @Override
    public final void run() {
        // Sends one queued command per run, after dropping anything already posted on the queue
        // handler.
        DeviceControl.getQueueHandler().removeCallbacksAndMessages(null);
        
        if(!owner.pendingCommands.isEmpty()) {
            byte nextCmd = ((Byte)owner.pendingCommands.get(0)).byteValue();
            // Boxing selects List.remove(Object); a plain byte would widen to int and call
            // remove(int index). This removes the first equal entry, which is the one just read.
            owner.pendingCommands.remove(Byte.valueOf(nextCmd));
            DeviceControl.requestComInfo(owner, nextCmd);
            
            // While requests remain queued, the next one goes out 100 ms later.
            if(!owner.pendingCommands.isEmpty())
                DeviceControl.getQueueHandler().postDelayed(owner.delayedSendTask, 100L);
        }
    }
}
