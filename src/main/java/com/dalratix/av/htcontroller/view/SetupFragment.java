/*
 * Shows a read-only information panel and reports navigation to a host that must implement
 * IntValueListener, or onAttach throws. onResume asks the device control for the assignment and
 * beam reports, then fills every text view from the application's cached parameters through
 * onKeyChanged. As the SettingListener, onKeyChanged also receives the values the device later
 * reports. The flags resumed and pendingRefresh are shared by the lifecycle methods and
 * onComplete. onComplete closes the panel when a completion follows a pending refresh while the
 * panel is resumed.
 */
package com.dalratix.av.htcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Information panel: the input assignments and the beam angle and channel level of each channel,
 * read-only, with links to the beam detail screen (host value 12) and the licences (17).
 */
public final class SetupFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, CompletionListener, SettingListener {

    /** Assignment value to label: optical, optical, coaxial, analog, HDMI. */
    private final int[] assignLabels = {R.string.str_input_line_optical, R.string.str_input_line_optical,
            R.string.str_input_line_coaxial, R.string.str_input_line_analog, R.string.str_input_group_hdmi};

    /**
     * Each map's keys are the KeyIds this panel shows; its value is the index into the matching
     * text id array below.
     */
    private final HashMap auxSlots = new AuxAssignMap(this);
    private final HashMap hdmiSlots = new HdmiAssignMap(this);
    private final HashMap angleSlots = new BeamAngleMap(this);
    private final HashMap levelSlots = new BeamChannelLevelMap(this);
    /**
     * A map value picks an entry by position, so reordering these arrays moves values onto other
     * labels.
     */
    private final int[] auxTextIds = {R.id.txt_info_aux1, R.id.txt_info_aux2};
    private final int[] hdmiTextIds = {R.id.txt_info_hdmi1, R.id.txt_info_hdmi2, R.id.txt_info_hdmi3};
    private final int[] angleTextIds = {R.id.txt_info_angle_fl, R.id.txt_info_angle_fr,
            R.id.txt_info_angle_c, R.id.txt_info_angle_sl, R.id.txt_info_angle_sr};
    private final int[] levelTextIds = {R.id.txt_info_level_fl, R.id.txt_info_level_fr,
            R.id.txt_info_level_c, R.id.txt_info_level_sl, R.id.txt_info_level_sr};

    /**
     * Set in onAttach and cleared in onDetach; closeFragment and onClick call it, so they must
     * only run while attached.
     */
    private IntValueListener listener;
    private WeakReference<ApplicationCommon> appRef;
    private View rootView = null;
    private NaviBarHelper naviBar = null;
    /**
     * True between onResume and onPause; onComplete closes the panel only while this is true.
     */
    private boolean resumed = false;
    /**
     * Seeded from the connected flag at creation and passed to resumeConnection on resume.
     * onComplete sets it when refreshConnectedFlag returns true and clears it when it then closes
     * the panel.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntValueListener) {
            listener = (IntValueListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IntValueListener");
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
        pendingRefresh = appRef.get().getConnectedFlag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup, container, false);
        rootView.setOnKeyListener(new PanelKeyListener(this));
        // Focus in touch mode lets the root view take focus, so the key listener receives key
        // events while the panel shows.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        FrameLayout naviLayout = (FrameLayout) rootView.findViewById(R.id.navi_setup);
        naviBar = new NaviBarHelper(appRef.get(), naviLayout, getString(R.string.str_menu_infomation));
        naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);
        rootView.findViewById(R.id.btn_info_beam_detail).setOnClickListener(this);
        rootView.findViewById(R.id.btn_info_license).setOnClickListener(this);

        int offset = ApplicationCommon.getTitleBarOffset();
        // A positive title bar offset moves the background down by that many pixels; zero or less
        // leaves its padding alone.
        if (offset > 0) {
            rootView.findViewById(R.id.img_setup_background).setPadding(0, offset, 0, 0);
        }
        // The screen is tracked only on a fresh creation, not when the fragment is rebuilt from
        // saved state.
        if (null == savedInstanceState) {
            appRef.get().trackScreen(6);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ApplicationCommon app = appRef.get();
        boolean refresh = pendingRefresh;
        // Without a session the panel closes itself, and resumeConnection is then asked for no
        // refresh even if one was pending.
        if (!app.getSessionFlag()) {
            closeFragment();
            refresh = false;
        }
        app.resumeConnection(refresh, getActivity());
        if (app.hasDeviceControl()) {
            // The values shown come in two reports, the input assignment and the beam report.
            app.getDeviceControl().requestParamSend(KeyId.KEY_ID_ASSIGN_AUX1);
            app.getDeviceControl().requestParamSend(KeyId.KEY_ID_BEAM_ANGLE_FL);
        }

        // The cached values fill every text view at once, before the requested reports answer;
        // each key writes only its own view, so map order does not matter.
        for (HashMap slots : new HashMap[]{auxSlots, hdmiSlots, angleSlots, levelSlots}) {
            for (Object key : slots.keySet()) {
                onKeyChanged((KeyId) key, app.getParamByKey((KeyId) key));
            }
        }
        naviBar.scheduleHighlightReset();

        ImageView background = (ImageView) rootView.findViewById(R.id.img_setup_background);
        background.setImageDrawable(null);
        background.setImageBitmap(app.getBgBitmap());
        // The clickable background takes touches through onTouch, which consumes them, so they do
        // not reach views behind the panel.
        background.setClickable(true);
        background.setOnTouchListener(this);
        background.setSoundEffectsEnabled(false);
        background.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        appRef.get().pauseConnection(false);
        naviBar.cancelPress();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ImageView) rootView.findViewById(R.id.img_setup_background)).setImageDrawable(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.releaseView(rootView.findViewById(R.id.root_setup));
        if (naviBar != null) {
            naviBar.cancelPendingCallbacks();
            naviBar = null;
        }
    }

    /**
     * Closes this panel and tells the host (0).
     */
    void closeFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
        listener.onValueChanged(0);
    }

    @Override
    public void onClick(View v) {
        appRef.get().playClickTone();
        if (v.getId() == R.id.btn_info_beam_detail) {
            listener.onValueChanged(12);
        } else if (v.getId() == R.id.btn_info_license) {
            listener.onValueChanged(17);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the back button acts, but true is returned for every view, so the background
        // swallows its touches and the back button's whole gesture reaches handleTouch.
        if (v.getId() == R.id.layNaviBack) {
            FrameLayout naviLayout = (FrameLayout) rootView.findViewById(R.id.navi_setup);
            int area = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
            if (naviBar.handleTouch(v, event, naviLayout, area)) {
                closeFragment();
            }
        }
        return true;
    }

    @Override
    public void onKeyChanged(KeyId keyId, int value) {
        // Lookups go in the order aux, HDMI, angle, level; the beam state check runs only for a
        // key in none of the maps.
        if (auxSlots.containsKey(keyId)) {
            setAssign(auxTextIds[(Integer) auxSlots.get(keyId)], value);
        } else if (hdmiSlots.containsKey(keyId)) {
            setAssign(hdmiTextIds[(Integer) hdmiSlots.get(keyId)], value);
        } else if (angleSlots.containsKey(keyId)) {
            ((TextView) rootView.findViewById(angleTextIds[(Integer) angleSlots.get(keyId)])).setText(String.valueOf(value));
        } else if (levelSlots.containsKey(keyId)) {
            ((TextView) rootView.findViewById(levelTextIds[(Integer) levelSlots.get(keyId)])).setText(String.valueOf(value));
        } else if (keyId == KeyId.KEY_ID_INTELLIBEAM_STATE && value != 0 && value != 1) {
            // A beam state other than 0 or 1, for example 2, closes the panel; 0 and 1 keep it
            // open.
            closeFragment();
        }
    }

    private void setAssign(int textId, int value) {
        TextView text = (TextView) rootView.findViewById(textId);
        // Values 0 to 4 pick a label, so 2 shows coaxial and 4 HDMI; -1 or 5 shows the undefined
        // text.
        if (value >= 0 && value < assignLabels.length) {
            text.setText(assignLabels[value]);
        } else {
            text.setText(R.string.str_input_undef);
        }
    }

    @Override
    public void onValuesChanged(int[] values) {
    }

    @Override
    public void onComplete() {
        ApplicationCommon app = appRef.get();
        if (app.hasDeviceControl()) {
            // A true refresh result marks a refresh as pending; a later false result, while the
            // panel is resumed, clears it and closes the panel.
            if (app.refreshConnectedFlag()) {
                pendingRefresh = true;
            } else if (resumed && pendingRefresh) {
                pendingRefresh = false;
                closeFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationCommon app = appRef.get();
        if (app.hasDeviceControl()) {
            app.getDeviceControl().handleActivityResult(requestCode, resultCode, data, getActivity());
        }
    }
}
