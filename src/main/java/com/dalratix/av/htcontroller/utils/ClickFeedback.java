package com.dalratix.av.htcontroller.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

public final class ClickFeedback {
    private final long clickDelayMs = 500L;
    private final int toneDurationMs = 100;
    private final int toneId = 98;
    private final int tonePriority = 0;
    private ToneGenerator toneGenerator = null;
    private Handler handler = null;
    Runnable repeatTask = null;

    public ClickFeedback() {
        try {
            // The tone plays on the system stream at volume 0. If construction throws, toneGenerator
            // stays null and playTone does nothing.
            this.toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
        } catch (RuntimeException e) {
            this.getClass().getName();
        }

    }

    /**
     * Created lazily, so it binds to the looper of the thread that first calls this.
     */
    public final Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }

        return this.handler;
    }

    public final void playTone() {
        if (this.toneGenerator != null) {
            this.toneGenerator.startTone(this.toneId, this.toneDurationMs);
        }

    }

    /**
     * The task is created once and reused, so stopRepeating can remove the same instance. It is
     * posted with no delay.
     */
    public final void startRepeating() {
        if (this.repeatTask == null) {
            this.repeatTask = new PeriodicPoller(this);
        }

        this.getHandler().postDelayed(this.repeatTask, 0L);
    }

    public final void stopRepeating() {
        this.getHandler().removeCallbacks(this.repeatTask);
    }
}
