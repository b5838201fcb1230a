package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.hex;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.idle;
import static com.dalratix.av.htcontroller.activity.ScreenTestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.soundbar.SoundBar;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the beam screen tests. */
final class BeamScreens {
    /** What the home screen has done before it opens a beam screen: parameters attached, a session running. */
    static void homeReady() {
        ParameterManager.initialize();
        ScreenTestSupport.home();
    }

    /** Lets the app's clock run 10 ms, giving the link time to answer what was sent so far. */
    private static void step() {
        idle(10);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(0);
    }

    /** Lets the app's clock run in 10 ms steps, with the link working in between, until the condition holds. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            step();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Lets the app's clock run the given time in 10 ms steps, with the link working in between. */
    static void runFor(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    /** The commands the sound bar received from the given one on, info requests (03) left out, as hex. */
    static List<String> commands(SoundBar bar, int from) {
        List<String> out = new ArrayList<>();
        synchronized (bar.received) {
            for (byte[] b : bar.received.subList(from, bar.received.size())) {
                if (b[0] != 0x03) {
                    out.add(hex(b, ""));
                }
            }
        }
        return out;
    }

    /** Opens the beam detail screen in the given sound mode, with the window focus the system gives it. */
    static ActivityController<BeamDetailActivity> openDetail(int soundMode) {
        ParameterManager.setValue(KeyId.KEY_ID_SOUND_MODE, soundMode);
        return ScreenTestSupport.openFocused(BeamDetailActivity.class);
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(0);
    }

    /** The view of one of the two sliders (R.id.beamdetail_silder_angle or _chlevel). */
    static View slider(Activity act, int sliderId, int viewId) {
        return act.findViewById(sliderId).findViewById(viewId);
    }

    /** The side and angle the screen shows, from the pair of the layout in use. */
    static String shownAngle(Activity act) {
        boolean shortLayout = act.findViewById(R.id.textview_bd_val_angle_s).getVisibility() == View.VISIBLE;
        TextView side = act.findViewById(shortLayout ? R.id.textview_bd_lr_angle_s : R.id.textview_bd_lr_angle);
        TextView angle = act.findViewById(shortLayout ? R.id.textview_bd_val_angle_s : R.id.textview_bd_val_angle);
        return (side.getText() + " " + angle.getText()).trim();
    }

    /** RET_COM_GO_ACTIVITY of the result a finished beam detail screen gave (6 back to setup, 1 home), -1 if none. */
    static int goActivity(Activity act) {
        return act.isFinishing() && shadowOf(act).getResultCode() == Activity.RESULT_OK
                ? shadowOf(act).getResultIntent().getIntExtra("RET_COM_GO_ACTIVITY", -1) : -1;
    }
}
