/*
 * A Runnable that NaviBarHelper posts; when it runs, it sets touchEnabled so that handleTouch
 * starts processing events again.
 */
package com.dalratix.av.htcontroller.utils;

final class NaviBarResetTask implements Runnable {
   final NaviBarHelper owner;

   NaviBarResetTask(NaviBarHelper helper) {
      this.owner = helper;
   }

   @Override
   public final void run() {
      this.owner.touchEnabled = true;
   }
}
