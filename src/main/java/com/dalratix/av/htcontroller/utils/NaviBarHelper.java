/*
 * Drives the back button of a navigation bar. The constructor sets the title text and the
 * accessibility descriptions. handleTouch follows a press through down, move and up events and
 * plays a click tone when a tap completes. Touch handling starts disabled. scheduleHighlightReset
 * clears the press and posts NaviBarResetTask, on the handler of the thread that built the helper,
 * to enable touches 500 ms later. cancelPress disables touches without posting anything, and
 * cancelPendingCallbacks drops an enable that has not yet run.
 */
package com.dalratix.av.htcontroller.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;

import java.lang.ref.WeakReference;

public final class NaviBarHelper {
   public final String tag = "TVPApp.NAVI";
   /**
    * A weak reference does not keep the application object reachable.
    */
   private WeakReference appRef = null;
   private final Handler handler = new Handler();
   /**
    * This field is package-visible so that NaviBarResetTask can set it. While it is false,
    * handleTouch returns false and leaves the back icon and label as they are.
    */
   boolean touchEnabled = false;
   private boolean pressActive;
   private final Runnable resetTask;

   private void resetPressState() {
      this.pressActive = false;
      this.touchEnabled = false;
   }

   // Touches on the back button are ignored until 500 ms after this call.
   public final void scheduleHighlightReset() {
      this.resetPressState();
      // The same Runnable is posted on each call, so calling again before it runs queues a second
      // run.
      this.handler.postDelayed(this.resetTask, 500L);
   }

   /**
    * Returns true only for an up event that follows a down with no move leaving the
    * view beyond tolerance. An up event without an active press falls through to default. The back
    * icon and label mirror the press state after every event.
    */
   public final boolean handleTouch(View view, MotionEvent event, FrameLayout layout, int tolerance) {
      boolean handled = false;
      if(this.touchEnabled) {
         switch(event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            this.pressActive = true;
            break;
         case MotionEvent.ACTION_UP:
            if(this.pressActive) {
               handled = true;
               this.pressActive = false;
               if(this.appRef != null) {
                  ((ApplicationCommon)this.appRef.get()).playClickTone();
               }
               break;
            }
         default:
            break;
         // Sliding outside the view plus tolerance cancels the press, so the up that follows
         // returns false. Sliding back inside does not restore the press.
         case MotionEvent.ACTION_MOVE:
            if(this.pressActive && !UiUtils.isTouchInside(view, event, tolerance)) {
               this.pressActive = false;
            }
         }

         ((ImageView)layout.findViewById(R.id.img_navi_back)).setPressed(this.pressActive);
         ((TextView)layout.findViewById(R.id.txt_navi_back)).setPressed(this.pressActive);
      }

      return handled;
   }

   /**
    * Touches stay disabled after this until scheduleHighlightReset is called and its task runs.
    */
   public final void cancelPress() {
      this.resetPressState();
   }

   /**
    * This also removes a queued resetTask, so if that task had not yet run, touches stay disabled.
    */
   public final void cancelPendingCallbacks() {
      this.handler.removeCallbacksAndMessages(null);
   }

   public NaviBarHelper(ApplicationCommon common, FrameLayout layout, String title) {
      // One task instance is made per helper, and it is reused by every scheduleHighlightReset
      // call.
      this.resetTask = new NaviBarResetTask(this);
      this.appRef = new WeakReference(common);
      ((TextView)layout.findViewById(R.id.txt_navi_title)).setText(title);
      // The back button's description is the back label, a comma and a space, then the button
      // word. The title gets the same pattern with the title word.
      StringBuilder description = (new StringBuilder()).append(common.getString(R.string.str_com_btn_back)).append(", ").append(common.getString(R.string.str_button));
      layout.findViewById(R.id.layNaviBack).setContentDescription(description);
      description = (new StringBuilder()).append(title).append(", ").append(common.getString(R.string.str_title));
      layout.findViewById(R.id.txt_navi_title).setContentDescription(description);
   }
}
