package com.dalratix.av.htcontroller.utils;

/**
 * トーンを再生し，500ms後に停止タスクを予約する
 */
final class PeriodicPoller implements Runnable {

    final ClickFeedback owner;

    PeriodicPoller(ClickFeedback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any pending repeat is removed first, so back-to-back runs extend the tone to a full 500ms
        // from the latest call instead of cutting it short.
        owner.getHandler().removeCallbacks(owner.repeatTask);
        owner.playTone();
        owner.getHandler().postDelayed(owner.repeatTask, 500L);
    }
}
