/*
 * Shows and changes the device's subwoofer, treble and bass levels and its on/off sound switches.
 * Values are read from the ApplicationCommon held in appRef, and changes are sent with setParam. A
 * tap on a switch row flips that switch. A press on a step button sends one step at once and posts
 * that row's repeat task on the fragment's Handler after holdDelay; a release, a cancel or onPause
 * clears the pressed flags and removes the posted tasks. Shown values change only in onKeyChanged,
 * which onResume also calls for each key with the app's cached value. returnToMenu, reached from
 * several callbacks, removes the fragment and reports 0 to the host.
 */
package com.dalratix.av.htcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Sound panel: subwoofer, treble and bass steps (tap, or hold to repeat) and the on/off sound
 * switches the device marks available. Values shown are the ones the device reports.
 */
public final class SoundFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, CompletionListener, SettingListener {

    /** Hold time before a pressed step button starts repeating (ms). */
    private final long holdDelay = 500L;
    /** Repeat period while a step button is held (ms). */
    long sendInterval = 200L;

    /** Subwoofer, treble and bass repeat tasks. */
    final Runnable subwooferRepeat = new PowerRepeatTask(this);
    /**
     * onTouch posts these tasks and releaseSteps removes them by the same reference, so each field
     * must keep one Runnable for the fragment's life.
     */
    final Runnable trebleRepeat = new StepRepeatTask(this);
    final Runnable bassRepeat = new LevelRepeatTask(this);

    /**
     * A press sets exactly one flag of its row's pair (inc if the inc button was hit, else dec),
     * and releaseSteps clears all six.
     */
    boolean subwooferIncPressed = false;
    boolean subwooferDecPressed = false;
    boolean trebleIncPressed = false;
    boolean trebleDecPressed = false;
    boolean bassIncPressed = false;
    boolean bassDecPressed = false;

    /** Level rows: key and value text. */
    private final KeyId[] levelKeys = {KeyId.KEY_ID_SOUND_SWLEVEL, KeyId.KEY_ID_SOUND_TONE_TREBLE,
            KeyId.KEY_ID_SOUND_TONE_BASS};
    /**
     * Index-aligned with levelKeys: onKeyChanged writes the value for levelKeys[i] into the view
     * levelTextIds[i].
     */
    private final int[] levelTextIds = {R.id.txt_sound_sw_value, R.id.txt_sound_treble_value,
            R.id.txt_sound_bass_value};

    /** Switch rows: key, row and state text. */
    private final KeyId[] switchKeys = {KeyId.KEY_ID_SOUND_CLEARVOICE, KeyId.KEY_ID_SOUND_ENHANCER,
            KeyId.KEY_ID_SOUND_UNIVOLUME, KeyId.KEY_ID_SOUND_BASSEXT, KeyId.KEY_ID_SOUND_DIALOGLIFT,
            KeyId.KEY_ID_SOUND_ADAPTIVEDRC};
    /**
     * switchKeys, switchRowIds and switchTextIds are index-aligned and must keep the same length,
     * because onResume, onClick and onKeyChanged index one array by a position taken from another.
     */
    private final int[] switchRowIds = {R.id.lay_sound_clearvoice, R.id.lay_sound_enhancer,
            R.id.lay_sound_univolume, R.id.lay_sound_bassext, R.id.lay_sound_dialoglift,
            R.id.lay_sound_adaptivedrc};
    private final int[] switchTextIds = {R.id.txt_sound_clearvoice, R.id.txt_sound_enhancer,
            R.id.txt_sound_univolume, R.id.txt_sound_bassext, R.id.txt_sound_dialoglift,
            R.id.txt_sound_adaptivedrc};

    /**
     * Set in onAttach and null after onDetach; returnToMenu dereferences it.
     */
    private IntListener listener;
    /**
     * Every use calls get() and dereferences the result with no null check.
     */
    WeakReference<ApplicationCommon> appRef;
    private View rootView = null;
    private NaviBarHelper naviBar = null;
    private Handler handler = null;
    /**
     * True only between onResume and onPause; onComplete closes the panel for a pending refresh
     * only while this is true.
     */
    private boolean resumed = false;
    /**
     * Seeded from the connected flag in onCreate and passed to resumeConnection on resume.
     * onComplete sets it when refreshConnectedFlag returns true, and clears it when it then closes
     * the panel.
     */
    private boolean pendingRefresh = false;

    /**
     * Created on the first call; the no-argument Handler binds to the calling thread's Looper,
     * here the main thread of the lifecycle and touch callbacks.
     */
    final Handler getHandler() {
        if (null == handler) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the value that returnToMenu reports.
        if (context instanceof IntListener) {
            listener = (IntListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IntListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) activity.getApplication());
        // If the app is already connected at creation, the first onResume asks resumeConnection
        // for a refresh.
        pendingRefresh = appRef.get().getConnectedFlag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sound, container, false);
        // The root must hold focus in touch mode to receive the back key that BackKeyListener
        // handles.
        rootView.setOnKeyListener(new BackKeyListener(this));
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        FrameLayout naviLayout = (FrameLayout) rootView.findViewById(R.id.navi_sound);
        naviBar = new NaviBarHelper(appRef.get(), naviLayout, getString(R.string.str_menu_sound));
        // The back area goes through onTouch, so NaviBarHelper can follow the whole press and
        // decide when it counts.
        naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);

        int[] stepIds = {R.id.btn_sound_sw_dec, R.id.btn_sound_sw_inc, R.id.btn_sound_treble_dec,
                R.id.btn_sound_treble_inc, R.id.btn_sound_bass_dec, R.id.btn_sound_bass_inc};
        // Step buttons use touch rather than click, so a press can start the hold-to-repeat and
        // the release can stop it.
        for (int id : stepIds) {
            rootView.findViewById(id).setOnTouchListener(this);
        }
        for (int id : switchRowIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }

        // A zero or negative offset leaves the background's padding as the layout sets it.
        int offset = ApplicationCommon.getTitleBarOffset();
        if (offset > 0) {
            rootView.findViewById(R.id.img_sound_background).setPadding(0, offset, 0, 0);
        }
        // The screen is tracked only on a fresh creation, not when the view is rebuilt from saved
        // state.
        if (null == savedInstanceState) {
            appRef.get().trackScreen(4);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ApplicationCommon app = appRef.get();
        boolean refresh = pendingRefresh;
        // With no session the panel closes and the connection resumes without a refresh, yet the
        // rows below are still filled.
        if (!app.getSessionFlag()) {
            returnToMenu();
            refresh = false;
        }
        app.resumeConnection(refresh, getActivity());

        // All rows are filled from the app's cached values through onKeyChanged, so shown text has
        // a single formatting path.
        for (KeyId key : levelKeys) {
            onKeyChanged(key, app.getParamByKey(key));
        }
        for (int i = 0; i < switchKeys.length; i++) {
            // A switch the device does not offer is not shown.
            boolean available = app.getParamByKeyIndex(switchKeys[i], ParameterRange.AVAILABLE) != 0;
            rootView.findViewById(switchRowIds[i]).setVisibility(available ? View.VISIBLE : View.GONE);
            onKeyChanged(switchKeys[i], app.getParamByKey(switchKeys[i]));
        }
        naviBar.scheduleHighlightReset();

        ImageView background = (ImageView) rootView.findViewById(R.id.img_sound_background);
        // The old drawable is cleared before the shared bitmap is set, and onStop clears it again,
        // so the view holds the bitmap only while started.
        background.setImageDrawable(null);
        background.setImageBitmap(app.getBgBitmap());
        // The background is clickable and onTouch returns true for it, so it takes every touch on
        // it without a click sound and stays hidden from accessibility services.
        background.setClickable(true);
        background.setOnTouchListener(this);
        background.setSoundEffectsEnabled(false);
        background.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Stops any held step, so no repeat task runs while the panel is paused.
        releaseSteps();
        appRef.get().pauseConnection(false);
        naviBar.cancelPress();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ImageView) rootView.findViewById(R.id.img_sound_background)).setImageDrawable(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.releaseView(rootView.findViewById(R.id.root_sound));
        // The handler is cleared only if getHandler ever created it; a null token removes every
        // pending repeat.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if (naviBar != null) {
            naviBar.cancelPendingCallbacks();
            naviBar = null;
        }
    }

    /**
     * Closes this panel and tells the host (0).
     */
    void returnToMenu() {
        // The removal is committed before the host hears 0.
        getFragmentManager().beginTransaction().remove(this).commit();
        listener.onValueChanged(0);
    }

    void stepSubwooferDirection(int direction) {
        // Sends the step in the given ButtonDirection; the shown value does not change until
        // onKeyChanged is called with the device's value.
        appRef.get().setParam(KeyId.KEY_ID_SOUND_SWLEVEL, direction, 1, false);
    }

    void stepTrebleDirection(int direction) {
        appRef.get().setParam(KeyId.KEY_ID_SOUND_TONE_TREBLE, direction, 1, false);
    }

    void stepBassDirection(int direction) {
        appRef.get().setParam(KeyId.KEY_ID_SOUND_TONE_BASS, direction, 1, false);
    }

    /** Clears every pressed flag and the pending repeats. */
    private void releaseSteps() {
        // All three rows are cleared at once, so any release or cancel also stops a row that
        // another button pressed.
        subwooferIncPressed = subwooferDecPressed = false;
        trebleIncPressed = trebleDecPressed = false;
        bassIncPressed = bassDecPressed = false;
        getHandler().removeCallbacks(subwooferRepeat);
        getHandler().removeCallbacks(trebleRepeat);
        getHandler().removeCallbacks(bassRepeat);
    }

    @Override
    public void onClick(View v) {
        ApplicationCommon app = appRef.get();
        for (int i = 0; i < switchRowIds.length; i++) {
            // A click on a row does nothing while the device is not ready.
            if (v.getId() == switchRowIds[i] && app.isDeviceReady()) {
                app.playClickTone();
                // Toggles from the cached value: 0 sends 1, and any other value, such as 1 or 2,
                // sends 0.
                int value = app.getParamByKey(switchKeys[i]) == 0 ? 1 : 0;
                app.setParam(switchKeys[i], ButtonDirection.SWITCH, value, false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.layNaviBack) {
            FrameLayout naviLayout = (FrameLayout) rootView.findViewById(R.id.navi_sound);
            int area = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
            // handleTouch gets a touch margin read from dim_com_btn_area_plus, and the panel
            // closes only when it returns true.
            if (naviBar.handleTouch(v, event, naviLayout, area)) {
                returnToMenu();
            }
            return true;
        }
        if (id == R.id.img_sound_background) {
            return true;
        }
        int action = event.getActionMasked();
        // A release or cancel unpresses the button and stops every row. True is returned for every
        // event so the button keeps getting the rest of the gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            releaseSteps();
            return true;
        }
        // Moves and other actions are consumed. A press while the device is not ready sets no
        // flag, plays no tone and sends nothing.
        if (action != MotionEvent.ACTION_DOWN || !appRef.get().isDeviceReady()) {
            return true;
        }
        // One step on the press; held, the row's task repeats it after holdDelay.
        v.setPressed(true);
        appRef.get().playClickTone();
        Runnable repeat;
        // Example: a press on btn_sound_treble_dec sets trebleDecPressed, sends one DOWN step and
        // posts trebleRepeat 500 ms later; a release before then removes the task, leaving one
        // step. Other ids fall to the bass branch, since only step buttons get this far.
        if (id == R.id.btn_sound_sw_inc || id == R.id.btn_sound_sw_dec) {
            subwooferIncPressed = id == R.id.btn_sound_sw_inc;
            subwooferDecPressed = !subwooferIncPressed;
            stepSubwooferDirection(subwooferIncPressed ? ButtonDirection.UP : ButtonDirection.DOWN);
            repeat = subwooferRepeat;
        } else if (id == R.id.btn_sound_treble_inc || id == R.id.btn_sound_treble_dec) {
            trebleIncPressed = id == R.id.btn_sound_treble_inc;
            trebleDecPressed = !trebleIncPressed;
            stepTrebleDirection(trebleIncPressed ? ButtonDirection.UP : ButtonDirection.DOWN);
            repeat = trebleRepeat;
        } else {
            bassIncPressed = id == R.id.btn_sound_bass_inc;
            bassDecPressed = !bassIncPressed;
            stepBassDirection(bassIncPressed ? ButtonDirection.UP : ButtonDirection.DOWN);
            repeat = bassRepeat;
        }
        getHandler().postDelayed(repeat, holdDelay);
        return true;
    }

    @Override
    public void onKeyChanged(KeyId keyId, int value) {
        for (int i = 0; i < levelKeys.length; i++) {
            if (keyId == levelKeys[i]) {
                ((TextView) rootView.findViewById(levelTextIds[i])).setText(value > 0 ? "+" + value : String.valueOf(value));
            }
        }
        for (int i = 0; i < switchKeys.length; i++) {
            if (keyId == switchKeys[i]) {
                TextView state = (TextView) rootView.findViewById(switchTextIds[i]);
                // Only a value of exactly 1 shows on and selects the row; 0 and any other value
                // show off.
                state.setText(value == 1 ? R.string.str_sound_param_state_on : R.string.str_sound_param_state_off);
                rootView.findViewById(switchRowIds[i]).setSelected(value == 1);
            }
        }
        // An IntelliBeam state other than 0 or 1 closes the panel.
        if (keyId == KeyId.KEY_ID_INTELLIBEAM_STATE && value != 0 && value != 1) {
            returnToMenu();
        }
    }

    /**
     * Batched values are ignored, since this panel updates only per key.
     */
    @Override
    public void onValuesChanged(int[] values) {
    }

    @Override
    public void onComplete() {
        ApplicationCommon app = appRef.get();
        // Nothing happens without device control. A true refreshConnectedFlag marks a refresh as
        // pending; otherwise a pending refresh seen while resumed closes the panel and is cleared,
        // so the panel closes only once.
        if (app.hasDeviceControl()) {
            if (app.refreshConnectedFlag()) {
                pendingRefresh = true;
            } else if (resumed && pendingRefresh) {
                pendingRefresh = false;
                returnToMenu();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationCommon app = appRef.get();
        if (app.hasDeviceControl()) {
            // Results are passed to the device control, with the current activity, only when the
            // app has one.
            app.getDeviceControl().handleActivityResult(requestCode, resultCode, data, getActivity());
        }
    }
}
