/*
 * Drives a screen that walks the user through a beam setting. One button advances the setting mode
 * and posts work to a Handler that is created on first use. Device callbacks keep the watched
 * parameters and the connection state current. Touches flow from onTouch into handleTouch, which
 * changes settingMode and schedules a mode or start runnable; applyModeView then shows the guide
 * or prepare text for that mode. Leaving goes through handleExit, which either finishes at once
 * or, only once, clears pending callbacks and posts a finish runnable. settingMode survives
 * recreation through the saved instance state.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Passes itself as the touch listener for the back area and the button, and as the listener given
 * to the application's resumeConnection and handleActivityResult calls.
 */
public class BeamSettingActivity extends Activity
        implements View.OnTouchListener,
                   CompletionListener,
                   SettingListener {
    public final String logTag = "TVPApp.BSE";
    private final String settingModeKey = "KEY_SETTING_MODE";

    /**
     * Weak handle to the application; every use reads it with get() and casts the result to
     * ApplicationCommon.
     */
    WeakReference appRef;
    private NaviBarHelper naviBar = null;

    /**
     * True between onResume and onPause; onComplete closes the screen on a lost connection only
     * while this is set.
     */
    private boolean resumed = false;
    /**
     * Whether the device connection was up: seeded from the application in onCreate, updated by
     * onComplete, and passed to resumeConnection in onResume.
     */
    boolean wasActive = false;
    private int beamStatus = 27;
    private boolean touchPressed = false;

    /**
     * Guide and exe modes share the first explanation, prepare and idle the second; a button
     * release moves guide to exe and prepare to idle.
     */
    private final int modeGuide = 0;
    private final int modeExe = 1;
    private final int modePrepare = 2;
    private final int modeIdle = 3;

    /**
     * Current setting mode, saved under settingModeKey and restored in onCreate.
     */
    int settingMode = 0;
    private final int defaultMode = 0;
    private final int exeMode = 1;

    private Handler handler; // lazily instantiated
    /**
     * 0 until the reset sequence starts, then 1, so handleExit(true) posts the finish runnable at
     * most once per instance.
     */
    private int runState = 0;
    Runnable modeRunnable;
    Runnable startRunnable;
    Runnable resetRunnable;
    int intelliBeamState;
    int dispStateSetup;
    private LinearLayout base1Layout;
    private LinearLayout base2Layout;
    private FrameLayout exeButtonLayout;
    /**
     * Set in each onResume: true when TalkBack is on, so the whole base1 area takes touches
     * instead of the exe button alone.
     */
    private boolean useBase1Layout = false;

    /**
     * Reset to zero each time a mode, start or finish runnable is posted.
     */
    int stepCount = 0;

    @Override
    public final void onKeyChanged(KeyId id, int value) {
        // Only changed values are acted on; a repeat of the stored value is ignored.
        switch (id) {
        case KEY_ID_INTELLIBEAM_STATE:
            if (intelliBeamState != value) {
                String.format("onParamChanged [KEY_ID_INTELLIBEAM_STATE <%d>]", value);
                // Only 0 and 1 are stored; any other intellibeam state closes the screen at once,
                // with no reset sequence.
                if (value == 0 || value == 1) {
                    intelliBeamState = value;
                } else {
                    handleExit(false); // Finish
                }
            }
            break;
        case KEY_ID_DISP_STATE_SETUP:
            if (dispStateSetup != value) {
                String.format("onParamChanged [KEY_ID_DISP_STATE_SETUP <%d>]", value);
                dispStateSetup = value;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onValuesChanged(int[] values) {
        // Status keys are one-based, so key n is read from values[n - 1]; the array must hold at
        // least BEAM_STATUS entries.
        int status = values[DeviceStatusKeys.BEAM_STATUS - 1];
        if (beamStatus != status) {
            beamStatus = status;
        }
    }

    @Override
    public final void onComplete() {
        ApplicationCommon application = (ApplicationCommon)appRef.get();
        // Without device control nothing changes. A refreshed connection marks the screen active.
        // A failed refresh exits only if the screen is resumed and was active, and wasActive is
        // cleared first so a repeated callback does not finish again.
        if (application.hasDeviceControl()) {
            if (application.refreshConnectedFlag()) {
                wasActive = true;
            } else if (resumed && wasActive) {
                // Leave the screen when the connection was lost.
                wasActive = false;
                handleExit(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 12 is ignored here; every other result goes to the device control when one
        // exists, with this activity as listener.
        switch (requestCode) {
        case 12:
            break;

        default:
            ApplicationCommon application = (ApplicationCommon)appRef.get();
            if (application.hasDeviceControl()) {
                application.getDeviceControl().handleActivityResult(requestCode, resultCode, intent, this);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String.format("BeamSetting.onCreate()");
        setContentView(R.layout.activity_beamsetting);

        appRef = new WeakReference((ApplicationCommon) getApplication());
        ApplicationCommon application = (ApplicationCommon) appRef.get();

        wasActive = application.getConnectedFlag();
        beamStatus = application.getParamById(DeviceStatusKeys.BEAM_STATUS);

        // A fresh start begins in guide mode; a recreation restores the mode that was saved.
        if (savedInstanceState == null) {
            settingMode = defaultMode;
        } else {
            settingMode = savedInstanceState.getInt(settingModeKey);
        }

        runState = 0;

        // Initial values of the watched parameters.
        intelliBeamState = application.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_STATE);
        dispStateSetup = application.getParamByKey(KeyId.KEY_ID_DISP_STATE_SETUP);

        exeButtonLayout = (FrameLayout) findViewById(R.id.layout_bs_exe_btn);
        base1Layout = (LinearLayout) findViewById(R.id.layout_bs_base1);
        base2Layout = (LinearLayout) findViewById(R.id.layout_bs_base2);

        FrameLayout layNavi = (FrameLayout) findViewById(R.id.navi_bs);
        String naviTitle = getString(R.string.str_beamsetting_title);
        naviBar = new NaviBarHelper((ApplicationCommon)appRef.get(), layNavi, naviTitle);

        // Touches on the back area come through onTouch, which asks naviBar whether they mean
        // exit.
        layNavi.findViewById(R.id.layNaviBack).setOnTouchListener(this);
        
        LinearLayout view = (LinearLayout) findViewById(R.id.layout_bs_base);
        view.setBackgroundColor(getResources().getColor(R.color.col_base_20));

        // Pad the background image by the title bar offset
        int offset = ApplicationCommon.getTitleBarOffset();
        // Only a positive offset adds padding; zero or a negative value leaves the image as laid
        // out.
        if (offset > 0) {
            ImageView bgImg = (ImageView) findViewById(R.id.img_bs_background);
            bgImg.setPadding(0, offset, 0, 0);
        }

        // Screen tracking runs once per launch, not again when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            application.trackScreen(11);
        }    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String.format("BeamSetting.onDestroy()");

        UiUtils.releaseView(findViewById(R.id.root_bs));
        
        // Passing null drops every pending runnable so none runs after destroy; the naviBar
        // callbacks and the back listener are detached as well.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (naviBar != null) {
            naviBar.cancelPendingCallbacks();
            FrameLayout layNavi = (FrameLayout) findViewById(R.id.navi_bs);
            layNavi.findViewById(R.id.layNaviBack).setOnTouchListener(null);
            naviBar = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        switch(keyCode) {
        // BACK is consumed and routed through the reset path rather than the default finish.
        case android.view.KeyEvent.KEYCODE_BACK:
            // Start quitting the beam setting on BACK press
            handleExit(true);
            consumed = true;
            break;

        default: // do not consume events of other keys
            consumed = super.onKeyDown(keyCode, event);
            break;
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        String.format("BeamSetting.onPause()");
        // Cleared before the connection is paused so that a completion arriving now does not close
        // the screen.
        resumed = false;

        ((ApplicationCommon)appRef.get()).pauseConnection(false);

        naviBar.cancelPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String.format("BeamSetting.onResume()");
        resumed = true;

        ApplicationCommon application = (ApplicationCommon)appRef.get();
        boolean connectFlag = wasActive;
        // Without a session the reset sequence starts and the connection resumes as inactive,
        // whatever wasActive holds.
        if (!application.getSessionFlag()) {
            handleExit(true);
            connectFlag = false;
        }
        application.resumeConnection(connectFlag, this);

        // Redraws texts and image for the mode restored from state or left by an earlier button
        // press.
        applyModeView(settingMode);

        naviBar.scheduleHighlightReset();

        ImageView bgImg = (ImageView) findViewById(R.id.img_bs_background);

        // Take the background image from the application
        bgImg.setImageDrawable(null);
        // The drawable is cleared first, then the shared background bitmap is set; onStop clears
        // it again so the view holds no bitmap while stopped.
        bgImg.setImageBitmap(application.getBgBitmap());

        useBase1Layout = AccessibilityHelper.isTalkBackEnabled(BeamSettingActivity.this);

        // Only one of the two layouts gets this listener per resume; onTouch also checks
        // useBase1Layout, so a listener set on an earlier resume has no effect.
        if (useBase1Layout) {
            base1Layout.setOnTouchListener(this);
        } else {
            exeButtonLayout.setOnTouchListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(settingModeKey, settingMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        String.format("BeamSetting.onStop()");

        ImageView bgImg = (ImageView) findViewById(R.id.img_bs_background);

        bgImg.setImageDrawable(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = true;

        // Touches from a secondary pointer are consumed and ignored.
        if (event.getActionIndex() != 0) {
            return consumed;
        }
        consumed = false;

        switch (view.getId()) {
        case R.id.layout_bs_base1:
            if (useBase1Layout) {
                handleTouch(view, event);
                // The pressed state from handleTouch is copied onto the button frame, image and
                // text so they highlight together.
                base1Layout.setPressed(touchPressed);
                exeButtonLayout.setPressed(touchPressed);
                ImageView baseExeImage = (ImageView) findViewById(R.id.image_bs_exe_btn);
                baseExeImage.setPressed(touchPressed);
                TextView baseExeText = (TextView) findViewById(R.id.text_bs_exe_btn);
                baseExeText.setPressed(touchPressed);
                consumed = true;
            }
            break;

        case R.id.layout_bs_exe_btn:
            if (!useBase1Layout) {
                handleTouch(view, event);
                exeButtonLayout.setPressed(touchPressed);
                ImageView exeImage = (ImageView) findViewById(R.id.image_bs_exe_btn);
                exeImage.setPressed(touchPressed);
                TextView exeText = (TextView) findViewById(R.id.text_bs_exe_btn);
                exeText.setPressed(touchPressed);
                consumed = true;
            }
            break;

        case R.id.layNaviBack:
            FrameLayout layNavi = (FrameLayout) findViewById(R.id.navi_bs);

            int pad = (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus);
            // The padded bounds let the back press tolerate a finger drifting slightly off the
            // area; an exit result starts the reset sequence.
            boolean exit = naviBar.handleTouch(view, event, layNavi, pad);
            if (exit) {
                handleExit(true);
            }
            consumed = true;
            break;

        default:
            break;
        }

        return consumed;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Freeze the ScrollView's initial height (based on layout).
            int height = ((ScrollView)findViewById(R.id.scroll_bs_exp)).getHeight();
            ((ScrollView)findViewById(R.id.scroll_bs_exp)).setMinimumHeight(height) ;

            // The minimum height set just above keeps the scroll area from shrinking when one text
            // is set GONE. Guide and exe modes show the first explanation; prepare and idle show
            // the second.
            if ((settingMode == modeGuide) || (settingMode == modeExe)) {
                ((TextView)findViewById(R.id.textview_bs_exp1)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.textview_bs_exp2)).setVisibility(View.GONE);
            } else {
                ((TextView)findViewById(R.id.textview_bs_exp1)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.textview_bs_exp2)).setVisibility(View.VISIBLE);
            }
        }
    }

    void applyModeView(int mode) {
        // INVISIBLE keeps each hidden text's space. Guide and exe show the guide image and exe
        // label; prepare and idle show the prepare image and start label. TalkBack reads the
        // label, a comma, then the button word.
        if ((mode == modeGuide) || (mode == modeExe)) {
            ((TextView)findViewById(R.id.textview_bs_exp1)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_bs_exp2)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.image_bs_intelli)).setImageResource(R.drawable.beamsetting_intelli_img_guide);
            TextView text = (TextView) findViewById(R.id.text_bs_exe_btn);
            text.setText(getString(R.string.str_beamsetting_exe));
            base1Layout.setContentDescription(getString(R.string.str_beamsetting_exe) + ", " +  getString(R.string.str_button));
            base2Layout.setContentDescription(getString(R.string.str_beamsetting_guide));
        } else {
            ((TextView)findViewById(R.id.textview_bs_exp1)).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.textview_bs_exp2)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.image_bs_intelli)).setImageResource(R.drawable.beamsetting_intelli_img_prepare);
            TextView text = (TextView) findViewById(R.id.text_bs_exe_btn);
            text.setText(getString(R.string.str_beamsetting_start));
            base1Layout.setContentDescription(getString(R.string.str_beamsetting_start) + ", " +  getString(R.string.str_button));
            base2Layout.setContentDescription(getString(R.string.str_beamsetting_prepare));
        }
    }

    private void handleTouch(View view, MotionEvent event) {
        // A press starts on ACTION_DOWN, is cancelled when a move leaves the view plus its
        // padding, and acts only on ACTION_UP while still pressed.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchPressed = true;
            break;

        case MotionEvent.ACTION_UP:
            if (touchPressed) {
                switch (settingMode) {
                // Guide advances to exe and posts the mode runnable with no delay; a release in
                // exe or idle mode does nothing.
                case modeGuide:
                    ((ApplicationCommon)appRef.get()).playClickTone();
                    settingMode = modeExe;
                    stepCount = 0;
                    modeRunnable = new BeamSettingModeRunnable(BeamSettingActivity.this);
                    getHandler().postDelayed(modeRunnable, 0);
                    break;

                // Prepare advances to idle and posts the start runnable with no delay.
                case modePrepare:
                    ((ApplicationCommon)appRef.get()).playClickTone();
                    settingMode = modeIdle;
                    stepCount = 0;
                    startRunnable = new BeamSettingStartRunnable(BeamSettingActivity.this);
                    getHandler().postDelayed(startRunnable, 0);
                    break;

                default:
                    // Nothing happens in any other mode
                    break;
                }
                // Cleared after every release so the button visuals drop back to unpressed.
                touchPressed = false;
                return;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (touchPressed) {
                if (!UiUtils.isTouchInside(view, event, (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus))) {
                    touchPressed = false;
                    return;
                }
            }
            break;

        default:
            break;
        }
    }

    private void handleExit(boolean subsequentReset) {
        // Without a reset the activity finishes at once.
        if (!subsequentReset) {
            finish();
            return;
        }

        // Pending mode and start runnables are removed first so only the finish runnable remains.
        // For example, BACK and then a back-area exit both call with true: the first sets runState
        // to 1 and posts, and the second finds 1 and does nothing.
        if (runState == 0) {
            // Remove any other pending callbacks on full exit.
            getHandler().removeCallbacksAndMessages(null);

            runState = 1;
            stepCount = 0;
            resetRunnable = new BeamSettingFinishRunnable(BeamSettingActivity.this);
            getHandler().postDelayed(resetRunnable, 0);
        }
    }

    final Handler getHandler() {
        // Created on first use, bound to the calling thread's looper, which is the UI thread for
        // every caller here; onDestroy sets it back to null.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }
}
