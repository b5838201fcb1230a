/*
 * Runs the home screen of a device remote: it builds up to ten menu buttons from HomeMenuTable,
 * paints each with the current input, DSP, speaker position, listening mode and power values, and
 * opens a panel fragment or a child activity when a button is tapped. The rebuild fills two maps
 * keyed by menu kind with each button's info text and source image, and the update methods paint
 * only through those maps, so they show nothing until a rebuild has put that kind. Cached copies
 * of the last values let a rebuild without a device read replay the same display. Key changes,
 * status arrays and completion callbacks update the home buttons first and are then forwarded to
 * whichever panel fragment is open, found by its tag. onResume reconnects, rebuilds and unblocks
 * clicks after 500 ms; onPause blocks clicks, dismisses dialogs and cancels the periodic check.
 */
package com.dalratix.av.htcontroller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.bluetooth.BluetoothConnection;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.ConnectionPrefs;
import com.dalratix.av.htcontroller.utils.HomeMenuTable;
import com.dalratix.av.htcontroller.utils.UiUtils;
import com.dalratix.av.htcontroller.utils.VolumeUtils;
import com.dalratix.av.htcontroller.view.DspFragment;
import com.dalratix.av.htcontroller.view.InputFragment;
import com.dalratix.av.htcontroller.view.IntListener;
import com.dalratix.av.htcontroller.view.IntValueListener;
import com.dalratix.av.htcontroller.view.OnFragmentInteractionListener;
import com.dalratix.av.htcontroller.view.OnFragmentInteractionListener2;
import com.dalratix.av.htcontroller.view.SetupFragment;
import com.dalratix.av.htcontroller.view.SoundFragment;
import com.dalratix.av.htcontroller.view.StandbyFragment;
import com.dalratix.av.htcontroller.view.ValueChangeListener;

import java.lang.ref.WeakReference;

/**
 * Home screen. Shows the menu buttons (input, DSP, sound, setup, listening mode, IntelliBeam and
 * others), the volume bar, a standby button and an option menu button.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, CompletionListener, SettingListener, ValueChangeListener, OnFragmentInteractionListener, OnFragmentInteractionListener2, IntListener, IntValueListener {
    /**
     * Static, so it outlives activity re-creation; onCreate uses it to run
     * ParameterManager.initialize once per process.
     */
    private static boolean initialized = false;

    /**
     * Set by the option menu button just before scheduleRefresh posts showDialogRunnable, and
     * reset through clearDialogState; static so it can be reached without an activity instance.
     */
    static boolean optionMenuOpen = false;

    /** The option menu request is taken (ShowDialogRunnable). */
    static void clearDialogState() {
        optionMenuOpen = false;
    }

    /**
     * Set in onCreate before any other use; every caller casts the referent to ApplicationCommon.
     */
    WeakReference appRef;

    private static BluetoothConnection bluetoothConnection = null;

    // Home menu screen background.
    private ImageView backgroundView;

    public final String logTag = "TVPApp.MAIN";

    /**
     * Last known IntelliBeam state. It is replaced from a key change, from request 11's result, or
     * from the application during a connected rebuild, and each of those paths is followed by
     * scheduleRefresh.
     */
    int intelliBeamState = 16;
    /**
     * Zero keeps the demo title in refreshMainButtons, and enables the power command in the result
     * of request 7.
     */
    private int modelId = 0;

    /**
     * Text form of intVerSys, rebuilt through getVersionText whenever intVerSys changes.
     */
    private String strVerSys;

    // Integer system version.
    private int intVerSys;
    /**
     * Together with versionMinor, modelId and intVerSys, compared in updateSystemInfo to decide
     * whether the menu must be rebuilt.
     */
    private int versionMajor;
    private int versionMinor;
    /**
     * True only between onResume and onPause; while false, scheduleRefresh only cancels and
     * onComplete skips its rebuild.
     */
    boolean isActive = false;
    /**
     * When onResume finds this true, it requests the IntelliBeam state and asks resumeConnection
     * to keep the session, then clears it. onPause, onCreate with consent, and a consent result
     * with tracking available all set it.
     */
    private boolean needsRefresh = false;
    /**
     * These value copies start at fixed defaults and are overwritten by each update method, so
     * refreshMainButtons(false) can repaint without asking the application.
     */
    private int soundOutput = 6;
    private int soundMode = 255;
    private int setupId = 2;
    private int dspMode = 22;
    private int powerState = 1;
    private int inputSource = 16;
    /**
     * Maps a slot layout id to a value that onClick switches on. onCreate first fills it with slot
     * indexes, and each rebuild clears it and stores the menu kind instead.
     */
    private SparseIntArray menuIndexById = new SparseIntArray();
    /**
     * Keyed by menu kind (0 input, 1 DSP, 3 setup, 6 listening mode, 9 model), holding each
     * button's txt_menu_info view; menuImageViews holds img_menu_src the same way.
     */
    private SparseArray menuTextViews = new SparseArray();
    private SparseArray menuImageViews = new SparseArray();
    private VolumeUtils volumeView = null;

    /**
     * Shown dialog instance, dismissed when the activity pauses.
     */
    static IntelliBeamDialog intelliBeamDialog = null;

    /**
     * Shown dialog instance, dismissed when the activity pauses.
     */
    static OptMenuDialog optMenuDialog = null;

    /**
     * When true, onResume repaints the background bitmap; when false, onStop clears the drawable.
     * Launching any activity except request 18 clears it, and any activity result sets it again.
     */
    private boolean backgroundReady = false;

    /**
     * Decorates the UI with the current DSP mode value.
     */
    private void updateDspMenu(int dspId, int outputId) {
        int titleStrId, nameStrId, displayIconId;
        TextView nameView;
        FrameLayout buttonFrame;
        ImageView iconView;
        String menuDesc;

        // Stored before the view check, so the value survives for the next rebuild even when no
        // slot shows the DSP button.
        dspMode = dspId;
        // Kind 1 is the DSP button; the view is null when no visible slot has that kind or before
        // the first rebuild.
        nameView = (TextView) menuTextViews.get(1);
        if (nameView != null) {
            nameStrId = ParameterManager.getDspNameRes(modelId, dspMode, outputId);
            nameView.setText(nameStrId);

            // Update menu button content description.
            buttonFrame = (FrameLayout) nameView.getParent();
            appRef.get();
            // The title choice matches the label chosen for kind 1 in refreshMainButtons, so the
            // spoken description agrees with the shown text.
            titleStrId = (ApplicationCommon.isParameterEnabled()) ? R.string.str_menu_cinema_dsp : R.string.str_menu_dsp;
            // Gives, for example, "<DSP title> , <mode name>, " as the button's content
            // description.
            menuDesc = getString(titleStrId) + " , " + getString(nameStrId) + ", ";
            buttonFrame.findViewById(R.id.img_menu_button).setContentDescription(menuDesc);
        }

        iconView = (ImageView) menuImageViews.get(1);
        if (iconView != null) {
            // The icon depends on model, mode and sound output, which is why onKeyChanged repaints
            // this button when the sound output changes.
            displayIconId = ParameterManager.getDspIconRes(modelId, dspMode, outputId);
            iconView.setImageResource(displayIconId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the system info and rebuilds the menu when it has changed.
     */
    private void updateSystemInfo(int ver, int subVer, int model, int intVer) {
        // If there has been a change in system info update the copy we have.
        if (versionMajor != ver || versionMinor != subVer || modelId != model || intVerSys != intVer) {
            // Only a change in any of the four values reaches the rebuild, so repeated identical
            // status reports cost nothing.
            versionMajor = ver;
            versionMinor = subVer;
            modelId = model;
            intVerSys = intVer;
            // Model and version decide names, icons and the title, so the rebuild below uses the
            // new copies through cached values rather than a fresh device read.
            strVerSys = ((ApplicationCommon) appRef.get()).getVersionText(intVerSys);

            // Update the UI to reflect changes in model.
            refreshMainButtons(false);
        }
    }

    /**
     * Created on first use by scheduleRefresh; shortDelayHandler is created by onResume. onDestroy
     * removes everything pending on both.
     */
    private Handler refreshHandler = null;
    private Handler shortDelayHandler = null;
    /**
     * Gate for onClick; false until enableClicksRunnable runs after resume.
     */
    boolean clickEnabled = false;
    private void updatePowerButton(int powerId, boolean isConnected) {
        Button powerButton;
        boolean isPowered;
        int powerIconId;

        // Stored so a later rebuild without a device read replays the same power state.
        powerState = powerId;
        powerButton = (Button) findViewById(R.id.btn_standby);

        // The power on state is 1.
        isPowered = powerId == 1;

        // The background depends on whether a device is connected.
        powerIconId = (isConnected)
                ? R.drawable.pow_button
                : R.drawable.pow_button_demo;
        // The background picks the connected or demo artwork, while the selected flag below
        // carries the on/off state, so both can change independently.
        powerButton.setBackgroundResource(powerIconId);

        // The selected state shows whether the power is on.
        powerButton.setSelected(isPowered);
    }

    /**
     * Dismiss the specified dialog.
     *
     * @param dialog The dialog to dismiss.
     */
    public static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Clears and rebuilds the main menu.
     *
     * @param deviceConnected Whether the current values are read from the application instead of
     *                        the stored copies.
     */
    private void refreshMainButtons(boolean deviceConnected) {
        int i;
        int menuId, menuMode, menuVisibility;
        int menuSubtitleId, menuTitleId, iconIdBack, iconIdFront;
        boolean buttonShown;
        LinearLayout menuButton;
        FrameLayout buttonFrame;
        ImageView iconView;
        TextView valueView, titleView;
        int[][] modeTable;
        int[] menuIdList;
        String setupTitle;

        StringBuilder titleBuilder;
        String titleBuff, titleDesc;

        // All three maps are emptied first so kinds from a previous model don't linger; the update
        // calls further down paint only kinds this rebuild put back.
        menuIndexById.clear();
        menuTextViews.clear();
        menuImageViews.clear();

        ((ApplicationCommon) appRef.get()).getConnectedFlag();

        // Each row gives the menu kind and the visibility of one button slot.
        modeTable = HomeMenuTable.getModeTableForModel();
        menuIdList = HomeMenuTable.getHomeMenuIds();
        // Both tables must have exactly ten rows; otherwise no slot is touched, the maps stay
        // empty and the value updates below paint nothing.
        if (menuIdList.length == 10 && modeTable.length == 10) {

            for (i = 0; i < 10; i++) {
                menuId = menuIdList[i];
                menuMode = modeTable[i][0];
                menuButton = (LinearLayout) findViewById(menuId);
                if (menuButton != null) {
                    // The kind picks the background artwork, the label, an optional subtitle shown
                    // in the info text and an optional overlay icon.
                    switch (menuMode) {
                        case 0:
                            // Input list.
                            iconIdBack = R.drawable.home_btn_selecter_input;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_input;
                            menuSubtitleId = 0;
                            iconIdFront = 0;
                            break;
                        case 1:
                            // DSP submenu.
                            appRef.get();
                            menuTitleId = (!ApplicationCommon.isParameterEnabled()) ? R.string.str_menu_dsp : R.string.str_menu_cinema_dsp;
                            iconIdBack = R.drawable.home_btn_selecter_dsp;
                            menuSubtitleId = 0;
                            iconIdFront = 0;
                            buttonShown = true;
                            break;
                        case 2:
                            // Sound submenu.
                            iconIdBack = R.drawable.home_btn_selecter_sound;
                            iconIdFront = R.drawable.icon_sound_light;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_sound;
                            menuSubtitleId = 0;
                            break;
                        case 3:
                            // Speaker position setup.
                            iconIdBack = R.drawable.home_btn_selecter_position;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_setup;
                            menuSubtitleId = 0;
                            iconIdFront = 0;
                            break;
                        case 4:
                            // Information.
                            iconIdBack = R.drawable.home_btn_selecter_common;
                            iconIdFront = R.drawable.icon_info_light;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_infomation;
                            menuSubtitleId = 0;
                            break;
                        case 5:
                            // IntelliBeam submenu.
                            iconIdBack = R.drawable.home_btn_selecter_beamsetting;
                            iconIdFront = R.drawable.icon_intelli_light;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_beam;
                            menuSubtitleId = 0;
                            break;
                        case 6:
                            // Listening mode submenu.
                            iconIdBack = R.drawable.home_btn_selecter_listening;
                            buttonShown = true;
                            menuTitleId = R.string.str_menu_listeningmode;
                            menuSubtitleId = 0;
                            iconIdFront = 0;
                            break;
                        case 7:
                            // Debug menu.
                            iconIdFront = 0;
                            buttonShown = true;
                            menuTitleId = R.string.str_no_character;
                            iconIdBack = R.drawable.home_btn_selecter_common;
                            menuSubtitleId = R.string.str_bluetooth_terminal;
                            break;
                        case 8:
                            // Report menu.
                            iconIdFront = 0;
                            buttonShown = true;
                            menuTitleId = R.string.str_no_character;
                            iconIdBack = R.drawable.home_btn_selecter_common;
                            menuSubtitleId = R.string.str_reporttest_contents;
                            break;
                        case 9:
                            // Model menu.
                            iconIdBack = R.drawable.home_btn_selecter_common;
                            menuSubtitleId = 0;
                            iconIdFront = R.drawable.icon_demo_light;
                            buttonShown = true;
                            menuTitleId = R.string.str_switching_model;
                            break;
                        default:
                            // Unknown values leave the button hidden.
                            buttonShown = false;
                            menuButton.setVisibility(View.INVISIBLE);
                            menuTitleId = R.string.str_no_character;
                            iconIdBack = R.drawable.home_btn_selecter_common;
                            menuSubtitleId = 0;
                            iconIdFront = 0;
                            break;
                    }

                    // Only known kinds get a click listener and entries in the maps, so onClick
                    // can't resolve a slot whose kind was unknown.
                    if (buttonShown) {
                        // Enable the main menu button.
                        menuButton.setVisibility(View.VISIBLE);

                        buttonFrame = (FrameLayout) menuButton.findViewById(R.id.lay_main_button);

                        buttonFrame.findViewById(R.id.img_menu_button)
                                .setOnClickListener(this);

                        valueView = (TextView) menuButton.findViewById(R.id.txt_menu_label);
                        // The setup slot takes its label from the application instead of a fixed
                        // string resource.
                        if (menuMode == 3) {
                            setupTitle = ((ApplicationCommon) appRef.get()).getSetupTitle();
                            valueView.setText(setupTitle);
                        } else {
                            valueView.setText(menuTitleId);
                        }

                        iconView = (ImageView) buttonFrame.findViewById(R.id.img_menu_button);
                        iconView.setImageResource(iconIdBack);

                        // Initialize the submenu value holder.
                        menuTextViews.put(menuMode, (TextView) buttonFrame.findViewById(R.id.txt_menu_info));
                        menuImageViews.put(menuMode, (ImageView) buttonFrame.findViewById(R.id.img_menu_src));

                        // Kinds 7 and 8 carry a subtitle: the info text shows it and the
                        // description becomes "<title>, <subtitle>, ". Other kinds clear the info
                        // text and use "<title>, " alone.
                        if (menuSubtitleId != 0) {
                            ((TextView) menuTextViews.get(menuMode)).setText(menuSubtitleId);

                            titleDesc = getString(menuTitleId) + ", " + getString(menuSubtitleId) + ", ";
                            iconView.setContentDescription(titleDesc);
                        } else {
                            ((TextView) menuTextViews.get(menuMode)).setText("");

                            titleBuilder = new StringBuilder(128);
                            titleBuilder.append(getString(menuTitleId));
                            titleBuilder.append(", ");

                            titleBuff = titleBuilder.toString();
                            iconView.setContentDescription(titleBuff);
                        }
                        ((ImageView) menuImageViews.get(menuMode)).setVisibility(View.INVISIBLE);
                        // The overlay icon.
                        if (iconIdFront != 0) {
                            iconView = (ImageView) buttonFrame.findViewById(R.id.img_menu_src);
                            iconView.setImageResource(iconIdFront);
                            iconView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Maintain an index to correctly select menu items.
                    menuIndexById.put(menuId, menuMode);
                }

                // The second column uses the numbers of View's VISIBLE (0) and INVISIBLE (4); any
                // other value hides the slot with GONE. For example a row of {5, 4} fills the
                // IntelliBeam button but keeps its slot hidden while still taking space.
                switch (modeTable[i][1]) {
                    case 0:
                        menuVisibility = View.VISIBLE;
                        break;
                    case 4:
                        menuVisibility = View.INVISIBLE;
                        break;
                    default:
                        menuVisibility = View.GONE;
                        break;
                }
                // Get the parent of the menu button.
                menuButton = (LinearLayout) findViewById(menuIdList[i]).getParent();

                menuButton.setVisibility(menuVisibility);
            }
        } else {
            // The table sizes don't match; the buttons are left as they are.
            String.format("setMainButtons error menuID.length[%d] btnLayout.length[%d]", menuIdList.length, modeTable.length);
        }

        // Either read the current settings or reuse the stored copies.
        ApplicationCommon common = (ApplicationCommon) appRef.get();
        // True when called from onResume, so the display follows what the application holds; false
        // replays the cached copies.
        if (deviceConnected) {
            int receivedInput = common.getParamByKey(KeyId.KEY_ID_SYS_INPUT);
            updateInputMenu(receivedInput);
            updateSetupMenu(common.getParamByKey(KeyId.KEY_ID_SETUP_ID));

            int receivedPower = common.getParamByKey(KeyId.KEY_ID_SYS_POWER);
            boolean receivedConnection = common.getConnectedFlag();
            updatePowerButton(receivedPower, receivedConnection);

            // Sound output is stored before the DSP update, so updateDspMenu receives the freshly
            // read output through soundOutput.
            updateSoundMenu(common.getParamByKey(KeyId.KEY_ID_SOUND_MODE));
            updateSoundOutputMenu(common.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT));
            updateDspMenu(common.getParamByKey(KeyId.KEY_ID_DSP), soundOutput);

            // Stored without its own scheduleRefresh because the call just after both branches
            // posts the refresh anyway.
            intelliBeamState = common.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_STATE);
        } else {
            // Copy any previously stored parameter values in.
            updateInputMenu(inputSource);
            updateSetupMenu(setupId);

            // Paint the power button based on the current variable copy.
            boolean connectedFlag = common.getConnectedFlag();
            int setPower = powerState;
            updatePowerButton(setPower, connectedFlag);

            updateSoundMenu(soundMode);
            updateSoundOutputMenu(soundOutput);
            updateDspMenu(dspMode, soundOutput);
        }

        // Posts showDialogRunnable when active, after the stored state it reads has been refreshed
        // above.
        scheduleRefresh();

        String titleChosen;
        // The demo title is both the default text and the fallback passed to getModelName.
        int titleIdChosen = R.string.str_title_demo;
        String result = getString(titleIdChosen);
        String modelTitle = ParameterManager.getModelName(modelId, result);

        ApplicationCommon appCommon = (ApplicationCommon) appRef.get();
        // Only a connected device with a known model gets "<model> <postfix>" and is recorded;
        // otherwise the demo title stays and tracking is switched off.
        if (appCommon.getConnectedFlag() && modelId != 0) {
            result = modelTitle + " " + getString(R.string.str_title_postfix);

            // Record what we're connected to.
            appCommon.trackDeviceConnection(modelTitle);
        } else {
            // Disable tracking while in demo mode.
            appCommon.setTrackingEnabled(false);
        }

        titleChosen = result;

        titleView = (TextView) findViewById(R.id.txt_main_title);
        titleView.setText(titleChosen);

        // The title area's description reads "<title>, <screen name>, ".
        titleBuilder = new StringBuilder(128);
        titleBuilder.append(titleChosen);
        titleBuilder.append(", ");
        titleBuilder.append(getString(R.string.str_title));
        titleBuilder.append(", ");

        titleBuff = titleBuilder.toString();
        FrameLayout logoButton = (FrameLayout) findViewById(R.id.lay_main_title);
        logoButton.setContentDescription(titleBuff);

        // The model menu shows the model name.
        titleView = (TextView) menuTextViews.get(9);
        if (titleView != null) {
            titleView.setText(ParameterManager.getModelName(modelId, ""));
        }
    }

    private Handler mainHandler = null;

    /**
     * Created on first call, so the Handler binds to the thread that first asks for it, which in
     * this class is the UI thread in onCreate.
     */
    final Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    /**
     * Set the current input indicator to whatever the device has.
     *
     * @param inputId The input value.
     */
    private void updateInputMenu(int inputId) {
        int titleStrId, nameStrId, nameIconId;
        TextView nameView;
        FrameLayout buttonFrame;
        ImageView previewIcon;
        String menuDesc;

        // Stored before the view check so the input survives until the next rebuild.
        inputSource = inputId;

        // Kind 0 is the input button; the name and icon both depend on the model as well as the
        // input.
        nameView = (TextView) menuTextViews.get(0);
        if (nameView != null) {
            nameStrId = ParameterManager.getInputNameRes(modelId, inputSource);
            nameView.setText(nameStrId);

            // Update menu button content description.
            buttonFrame = (FrameLayout) nameView.getParent();
            titleStrId = R.string.str_menu_input;

            // Gives "<Input title>, <input name>, " as the description.
            menuDesc = getString(titleStrId) + ", ";
            menuDesc += getString(nameStrId) + ", ";

            buttonFrame.findViewById(R.id.img_menu_button).setContentDescription(menuDesc);
        }

        previewIcon = (ImageView) menuImageViews.get(0);
        if (previewIcon != null) {
            nameIconId = ParameterManager.getInputIconRes(modelId, inputSource);
            previewIcon.setImageResource(nameIconId);
            previewIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reposts the refresh task while the activity is active.
     */
    private void scheduleRefresh() {
        // Removing first keeps at most one showDialogRunnable pending. While inactive the call only
        // cancels, so a refresh asked for during a pause is dropped. onResume schedules it again
        // through refreshMainButtons.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }

        Handler localHandler = refreshHandler;
        localHandler.removeCallbacks(showDialogRunnable);

        if (isActive) {
            localHandler.post(showDialogRunnable);
        }
    }

    /**
     * Repaints the speaker position button (kind 3) from a setup value; unlike the input and DSP
     * names, the name and icon here come from the setup value alone, without the model.
     */
    private void updateSetupMenu(int setupId) {
        int resId;

        // The parameter shadows the field, so the assignment needs this.
        this.setupId = setupId;

        TextView statusView = (TextView) menuTextViews.get(3);
        if (statusView != null) {
            resId = UiUtils.getSpeakerPositionNameRes(this.setupId);
            statusView.setText(resId);

            FrameLayout buttonFrame = (FrameLayout) statusView.getParent();
            // The description uses the same application-supplied setup title as the button label,
            // for example "<setup title>, <position name>, ".
            String textEntry = ((ApplicationCommon) appRef.get()).getSetupTitle() + ", " + getString(resId);

            textEntry = textEntry + ", ";

            buttonFrame.findViewById(R.id.img_menu_button).setContentDescription(textEntry);
        }

        ImageView menuIconView = (ImageView) menuImageViews.get(3);
        if (menuIconView != null) {
            int iconResId = UiUtils.getSpeakerPositionIconRes(this.setupId);
            menuIconView.setImageResource(iconResId);
            menuIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the listening mode button, kind 6, not the sound button of kind 2; its name and icon
     * combine the new mode with the stored sound output.
     */
    private void updateSoundMenu(int soundScheme) {
        int nameStrId;
        TextView nameOverlay;
        FrameLayout buttonFrame;
        ImageView overlayIcon;

        soundMode = soundScheme;
        nameOverlay = (TextView) menuTextViews.get(6);
        if (nameOverlay != null) {
            // Reads the field just assigned above, so the name reflects the new mode.
            nameStrId = UiUtils.getListeningModeNameRes(this.soundMode, soundOutput);
            nameOverlay.setText(nameStrId);

            // Update menu button content description.
            buttonFrame = (FrameLayout) nameOverlay.getParent();

            String soundLabel = getString(R.string.str_menu_listeningmode) + ", ";
            soundLabel += getString(nameStrId) + ", ";

            buttonFrame.findViewById(R.id.img_menu_button).setContentDescription(soundLabel);
        }

        overlayIcon = (ImageView) menuImageViews.get(6);
        if (overlayIcon != null) {
            int bgIconId = UiUtils.getListeningModeIconRes(soundMode, soundOutput);
            overlayIcon.setImageResource(bgIconId);
            overlayIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the listening mode button for a new sound output.
     *
     * @param outputId The sound output value.
     */
    private void updateSoundOutputMenu(int outputId) {
        TextView stringView;
        int nameStrId;
        ImageView soundOutputIcon;
        int iconId;

        // Stored first so both the name and icon below, and the DSP repaint that onKeyChanged runs
        // next, use the new output.
        soundOutput = outputId;

        stringView = (TextView) menuTextViews.get(6);
        if (stringView != null) {
            nameStrId = UiUtils.getListeningModeNameRes(soundMode, soundOutput);
            stringView.setText(nameStrId);
        }

        soundOutputIcon = (ImageView) menuImageViews.get(6);
        if (soundOutputIcon != null) {
            iconId = UiUtils.getListeningModeIconRes(soundMode, soundOutput);
            soundOutputIcon.setImageResource(iconId);
            soundOutputIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the IntelliBeam command belonging to the dialog button and dismisses the dialog
     * where needed.
     *
     * @param dialog The dialog.
     * @param state  The dialog kind.
     */
    public final void onPositiveDialogClick(DialogInterface dialog, int state) {
        ApplicationCommon common = (ApplicationCommon) appRef.get();

        // The dialog kind decides which command is sent and whether the dialog closes; kinds 3, 4
        // and 7 leave it open.
        switch (state) {
            case 2:
                // Kind 2 acts only when refreshConnectedFlag returns false; otherwise the click
                // does nothing and the dialog stays.
                if (!common.refreshConnectedFlag()) {
                    common.setParam(KeyId.KEY_ID_INTELLIBEAM_STATE, ButtonDirection.INC, 0, false);

                    dialog.dismiss();

                }
                break;
            case 3:
            case 4:
                // Kinds 3 and 4 send the same command value as kinds 5 and 6, but only 5 and 6
                // dismiss.
                common.setParam(KeyId.KEY_ID_INTELLIBEAM_CMND, ButtonDirection.INC, 8, true);
                break;
            case 5:
            case 6:
                common.setParam(KeyId.KEY_ID_INTELLIBEAM_CMND, ButtonDirection.INC, 8, true);

                dialog.dismiss();

                break;
            case 7:
                common.setParam(KeyId.KEY_ID_INTELLIBEAM_CMND, ButtonDirection.INC, 5, true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onKeyChanged(KeyId key, int value) {
        Fragment fragment;
        // Each key updates its home button first; the same key and value then go to every open
        // panel below.
        switch (key) {
            case KEY_ID_SYS_POWER:
                updatePowerButton(value, ((ApplicationCommon) appRef.get()).getConnectedFlag());
                break;
            case KEY_ID_SYS_INPUT:
                updateInputMenu(value);
                break;
            case KEY_ID_SYS_VOLUME:
                // Volume and mute go straight to the volume bar, which keeps its own state.
                volumeView.setVolume(value);
                break;
            case KEY_ID_SYS_MUTE:
                volumeView.setMuteState(value);
                break;
            case KEY_ID_DSP:
                updateDspMenu(value, soundOutput);
                break;
            case KEY_ID_SETUP_ID:
                updateSetupMenu(value);
                break;
            case KEY_ID_SOUND_MODE:
                updateSoundMenu(value);
                break;
            case KEY_ID_SOUND_OUTPUT:
                updateSoundOutputMenu(value);

                // Update DSP labeling when sound output changes
                updateDspMenu(dspMode, value);
                break;
            case KEY_ID_INTELLIBEAM_STATE:
                // Stored before the refresh is posted, so showDialogRunnable sees the new state.
                intelliBeamState = value;

                scheduleRefresh();
                break;
            default:
                break;
        }

        // A panel found by its tag receives the same key change; panels never added, or already
        // removed, return null and are skipped. The tags match those used when onClick adds the
        // panels.
        fragment = getSupportFragmentManager().findFragmentByTag("TagSetupFragment");
        if (fragment != null && fragment instanceof SetupFragment) {
            SetupFragment setupFragment = (SetupFragment) fragment;
            setupFragment.onKeyChanged(key, value);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagDspFragment");
        if (fragment != null && fragment instanceof DspFragment) {
            // DSP selection fragment.
            DspFragment dspFragment = (DspFragment) fragment;
            dspFragment.onKeyChanged(key, value);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagSoundFragment");
        if (fragment != null && fragment instanceof SoundFragment) {
            SoundFragment soundFragment = (SoundFragment) fragment;
            soundFragment.onKeyChanged(key, value);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagInputFragment");
        if (fragment != null && fragment instanceof InputFragment) {
            InputFragment inputFragment = (InputFragment) fragment;
            inputFragment.onKeyChanged(key, value);
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagStandbyFragment");
        if (fragment != null && fragment instanceof StandbyFragment) {
            StandbyFragment standbyFragment = (StandbyFragment) fragment;
            standbyFragment.onKeyChanged(key, value);
        }

    }

    @Override
    public final void onValuesChanged(int[] data) {
        // Status keys are one-based while the array is zero-based, so key k is read from data[k -
        // 1]; a key of 1 reads data[0].
        int ver = data[DeviceStatusKeys.VERSION_MAJOR - 1];
        int subVer = data[DeviceStatusKeys.VERSION_MINOR - 1];
        int model = data[DeviceStatusKeys.MODEL_ID - 1];
        int intVer = data[DeviceStatusKeys.INT_VER_SYS - 1];
        updateSystemInfo(ver, subVer, model, intVer);
        // The volume bar takes the whole array to update its range from the same report.
        volumeView.updateLimits(data);

        // The open panel gets the status values too, as it gets each key.
        for (String tag : new String[]{"TagSetupFragment", "TagDspFragment", "TagSoundFragment", "TagInputFragment", "TagStandbyFragment"}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof SettingListener) {
                ((SettingListener) fragment).onValuesChanged(data);
            }
        }
    }

    @Override
    public final void onComplete() {
        ((ApplicationCommon) appRef.get()).refreshConnectedFlag();

        // Skipped while paused; onResume rebuilds from the application anyway.
        if (isActive) {
            refreshMainButtons(false);
        }

        // Each open panel gets the completion after the home screen, in the same tag order as
        // onKeyChanged.
        Fragment fragment;
        fragment = getSupportFragmentManager().findFragmentByTag("TagSetupFragment");
        if (fragment != null && fragment instanceof SetupFragment) {
            SetupFragment setupFragment = (SetupFragment) fragment;
            setupFragment.onComplete();
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagDspFragment");
        if (fragment != null && fragment instanceof DspFragment) {
            DspFragment dspFragment = (DspFragment) fragment;
            dspFragment.onComplete();
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagSoundFragment");
        if (fragment != null && fragment instanceof SoundFragment) {
            SoundFragment soundFragment = (SoundFragment) fragment;
            soundFragment.onComplete();
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagInputFragment");
        if (fragment != null && fragment instanceof InputFragment) {
            InputFragment inputFragment = (InputFragment) fragment;
            inputFragment.onComplete();
        }

        fragment = getSupportFragmentManager().findFragmentByTag("TagStandbyFragment");
        if (fragment != null && fragment instanceof StandbyFragment) {
            StandbyFragment standbyFragment = (StandbyFragment) fragment;
            standbyFragment.onComplete();
        }

    }

    /**
     * Handles a dialog button: most kinds send an IntelliBeam command, kind 13 turns the power
     * off.
     *
     * @param dialog  The dialog.
     * @param state   The dialog kind.
     */
    public final void onNegativeDialogClick(DialogInterface dialog, int state) {

        ApplicationCommon common = (ApplicationCommon) appRef.get();

        // Every listed kind sends the same IntelliBeam command value and closes the dialog; only
        // kind 13 is handled differently.
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                common.setParam(KeyId.KEY_ID_INTELLIBEAM_CMND, ButtonDirection.INC, 7, true);
                dialog.dismiss();
                break;
            case 13:
                dialog.dismiss();
                // Kind 13 sends the power key downwards, which is the standby path.
                common.setParam(KeyId.KEY_ID_SYS_POWER, ButtonDirection.DEC, 0, true);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onValueChanged(int value) {
        // 12 and 17 open a child activity whose request code equals the value, so onActivityResult
        // handles them in the shared 12/17 case.
        switch (value) {
            case 12:
                Intent i = new Intent(getApplicationContext(), BeamDetailActivity.class);
                startActivityForResult(i, 12);
                break;
            case 17:
                Intent intent = new Intent(getApplicationContext(), LicenseActivity.class);
                startActivityForResult(intent, 17);
                break;
            default:
                onResume();
                break;
        }
    }

    public final boolean handleOptionMenu(int id) {
        ApplicationCommon common = (ApplicationCommon) appRef.get();

        // Without device control the switch is skipped and every id returns true; with it, only
        // ids 0 and 1 are handled and the rest return false.
        if (common.hasDeviceControl()) switch (id) {
            case 0:
                common.getDeviceControl().startConnection(this);
                break;
            case 1:
                // Resetting also clears the saved address and stores -1 as the model, so no stored
                // device remains.
                common.getDeviceControl().resetConnection(true, 0);

                // Forget the stored device.
                ConnectionPrefs.saveConnectedAddress(getApplicationContext(), null);
                ConnectionPrefs.saveConnectedModel(getApplicationContext(), -1);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Sends the IntelliBeam command for the given dialog kind.
     *
     * @param state The dialog kind.
     */
    public final void sendBeamCommand(int state) {
        // Only kind 7 sends a command; other kinds are ignored.
        switch (state) {
            case 7:
                ((ApplicationCommon) appRef.get()).setParam(KeyId.KEY_ID_INTELLIBEAM_CMND, ButtonDirection.INC, 8, true);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity lets the next onResume repaint the background.
        backgroundReady = true;

        ApplicationCommon common = (ApplicationCommon) appRef.get();

        // Both checks run in order: a session flag clears needsRefresh, but a consent result (16)
        // with tracking now available sets it again, so the second wins.
        if (common.getSessionFlag()) {
            needsRefresh = false;
        }
        if (requestCode == 16 && common.isTrackingAvailable()) {
            needsRefresh = true;
        }

        // The session flag is cleared for every result, and the connection flag is refreshed
        // before any case reads device values.
        common.setSessionFlag(false);
        common.refreshConnectedFlag();

        boolean suppressTrack;
        // Each case refreshes only what its activity could have changed; suppressTrack decides
        // whether screen 1 is reported at the end.
        switch (requestCode) {
            case 5:
                // Reset the menu UI based on speaker position.
                int speakerLocation;
                // The position screen may have changed the setup; the button is repainted only on
                // a difference, but the value is requested from the device either way when control
                // exists.
                speakerLocation = common.getParamByKey(KeyId.KEY_ID_SETUP_ID);

                if (setupId != speakerLocation) {
                    updateSetupMenu(speakerLocation);
                }

                if (common.hasDeviceControl()) {
                    common.getDeviceControl().requestParamSend(KeyId.KEY_ID_SETUP_ID);
                }
                suppressTrack = false;
                break;
            case 7:
                // Update the power button display.
                int savedPowerState;
                savedPowerState = common.getParamByKey(KeyId.KEY_ID_SYS_POWER);

                // With no known model and a ready device, the power key is sent before the button
                // is compared with the stored value.
                if (this.modelId == 0 && common.isDeviceReady()) {
                    common.setParam(KeyId.KEY_ID_SYS_POWER, ButtonDirection.DEC, 1, true);
                }

                if (powerState != savedPowerState) {
                    updatePowerButton(savedPowerState, common.getConnectedFlag());
                }
                suppressTrack = false;
                break;
            case 8:
            case 9:
                suppressTrack = false;
                break;
            case 11:
                // A changed IntelliBeam state is stored and the refresh posted, the same path
                // onKeyChanged takes.
                int beamState = common.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_STATE);
                if (intelliBeamState != beamState) {
                    intelliBeamState = beamState;
                    scheduleRefresh();
                }
                suppressTrack = false;
                break;
            case 12:
            case 17:
                // resultCode is tested first, so data is read only for RESULT_OK. A missing extra
                // reads as 1 and takes the plain path below.
                if (resultCode == RESULT_OK && data.getIntExtra("RET_COM_GO_ACTIVITY", 1) == 6) {
                    ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                    // Returning value 6 brings the setup panel forward if it is open, sets the
                    // session flag and skips tracking.
                    SetupFragment setupFragment = (SetupFragment) getSupportFragmentManager().findFragmentByTag("TagSetupFragment");
                    if (setupFragment != null && setupFragment instanceof SetupFragment) {
                        getSupportFragmentManager().beginTransaction().show(setupFragment);
                    }
                    suppressTrack = true;
                    break;
                }
                suppressTrack = false;
                break;
            case 13:
                // Update the listening mode display if it was changed.
                int newSoundMode;
                newSoundMode = common.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
                if (soundMode != newSoundMode) {
                    updateSoundMenu(newSoundMode);
                }
                suppressTrack = false;
                break;
            case 14:
                suppressTrack = false;
                break;
            case 15:
                // Ask for consent again if it is still missing.
                if (!common.isTrackingAvailable()) {
                    Intent prompt = new Intent(getApplicationContext(), ConsentActivity.class);
                    startActivityForResult(prompt, 16);
                    suppressTrack = true;
                    break;
                }
                suppressTrack = false;
                break;
            case 16:
                suppressTrack = false;
                break;
            default:
                // Let the device control handle other results.
                if (common.hasDeviceControl()) {
                    common.getDeviceControl().handleActivityResult(requestCode, resultCode, data, this);
                }
                suppressTrack = true;
                break;
        }

        if (!suppressTrack) {
            common.trackScreen(1);
        }
    }

    /**
     * connectionCheckRunnable is posted 3000 ms after create and resume and removed on pause.
     */
    Runnable connectionCheckRunnable = new MainRefreshTask(this);
    /**
     * Posted 500 ms after each resume through shortDelayHandler.
     */
    private final Runnable enableClicksRunnable = new EnableClicksRunnable(this);
    /**
     * The single refresh task that scheduleRefresh removes and reposts, so at most one is pending.
     */
    private final Runnable showDialogRunnable = new ShowDialogRunnable(this);

    /**
     * Respond to clicks on the standby, option menu and main menu buttons.
     *
     * @param v The button being clicked.
     */

    @Override
    public void onClick(View v) {
        int parentId, menuKind;
        LinearLayout parentFrame;
        Intent intent;
        ApplicationCommon common;
        common = (ApplicationCommon) appRef.get();
        // Clicks are ignored while clickEnabled is false. onPause clears it, and onResume clears
        // it too, then posts enableClicksRunnable 500 ms later.
        if (clickEnabled) {
            // Standby and the option menu are handled by their own ids; every menu slot shares
            // img_menu_button and is told apart by its parent.
            switch (v.getId()) {
                case R.id.btn_standby:
                    common.playClickTone();
                    ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                    // The panel is added over the root layout with the tag that onKeyChanged and
                    // onComplete look up.
                    StandbyFragment standbyFragment = new StandbyFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.root_main, standbyFragment, "TagStandbyFragment").commit();
                    break;
                case R.id.btn_opt_menu:
                    common.playClickTone();
                    // The flag is set before the refresh is posted, so the posted task finds the
                    // request.
                    optionMenuOpen = true;
                    scheduleRefresh();
                    break;

                case R.id.img_menu_button:
                    common.playClickTone();
                    // The tapped image sits in the lay_main_button frame inside the slot layout,
                    // so two parent steps reach the slot whose id the rebuild stored.
                    parentFrame = (LinearLayout) v.getParent().getParent();
                    parentId = parentFrame.getId();
                    // An id the rebuild never mapped yields 10, which matches no case and does
                    // nothing.
                    menuKind = menuIndexById.get(parentId, 10);

                    switch (menuKind) {
                        case 0:
                            ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                            InputFragment inputFragment = new InputFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.root_main, inputFragment, "TagInputFragment").commit();
                            break;
                        case 1:
                            ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                            DspFragment dspFragment = new DspFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.root_main, dspFragment, "TagDspFragment").commit();
                            break;
                        case 2:
                            ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                            SoundFragment soundFragment = new SoundFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.root_main, soundFragment, "TagSoundFragment").commit();
                            break;
                        case 3:
                            // The position screen returns as request 5, whose result repaints the
                            // setup button.
                            intent = new Intent(getApplicationContext(), PositionActivity.class);
                            startActivityForResult(intent, 5);
                            break;
                        case 4:
                            ((ApplicationCommon) appRef.get()).setSessionFlag(true);
                            SetupFragment setupFragment = new SetupFragment();
                            getSupportFragmentManager().beginTransaction().add(R.id.root_main, setupFragment, "TagSetupFragment").commit();
                            break;
                        case 5:
                            // Only open the IntelliBeam settings in states 0 and 1.
                            int intelliBeamState = common.getParamByKey(KeyId.KEY_ID_INTELLIBEAM_STATE);

                            if (intelliBeamState != 0 && intelliBeamState != 1) {
                                break;
                            }
                            intent = new Intent(getApplicationContext(), BeamSettingActivity.class);
                            startActivityForResult(intent, 11);
                            break;
                        case 6:
                            // Launch the listening modes menu.
                            intent = new Intent(getApplicationContext(), ListeningModeActivity.class);
                            startActivityForResult(intent, 13);
                            break;
                        case 7:
                            // Open the debug terminal.
                            intent = new Intent(getApplicationContext(), DebugActivity.class);
                            startActivityForResult(intent, 8);
                            break;
                        case 8:
                            // Open the report test.
                            intent = new Intent(getApplicationContext(), ReportTestActivity.class);
                            startActivityForResult(intent, 9);
                            break;
                        case 9:
                            // Open the model selection.
                            intent = new Intent(getApplicationContext(), ModelActivity.class);
                            startActivityForResult(intent, 14);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationCommon common;

        int widthPixels, heightPixels, topPadding;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Map the menu button layout IDs to their slot index.
        int[] idList = HomeMenuTable.getHomeMenuIds();
        if (idList.length != 10) {
            String.format("setHomeMenuTable error menuID.length[%d]", idList.length);
        } else {
            for (int i = 0; i < 10; i++) {
                // Slot indexes serve only until the first rebuild, which replaces them with menu
                // kinds.
                menuIndexById.put(idList[i], i);
            }
        }

        appRef = new WeakReference<>((ApplicationCommon) getApplication());
        common = (ApplicationCommon) appRef.get();

        // The static flag keeps ParameterManager.initialize to one run even when the activity is
        // created again.
        if (!initialized) {
            // One time initialization when the app launches.
            initialized = true;

            ParameterManager.initialize();
        }

        if (!common.isTrackingAvailable()) {
            // No consent recorded yet: show the consent prompt.
            Intent prompt = new Intent(getApplicationContext(), ConsentActivity.class);
            startActivityForResult(prompt, 16);

            // While the consent prompt is up the background isn't painted; with consent already
            // given, the first resume paints it and also requests the IntelliBeam state.
            backgroundReady = false;
        } else {
            needsRefresh = true;
            backgroundReady = true;
        }

        backgroundView = (ImageView) findViewById(R.id.img_main_background);

        // The full display size is handed to the application before any layout work that may read
        // it.
        final Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        disp.getSize(pt);

        widthPixels = pt.x;
        heightPixels = pt.y;

        common.setScreenSize(widthPixels, heightPixels);
        topPadding = ApplicationCommon.getTitleBarOffset();

        // A positive title bar offset pushes the background image down by that many pixels.
        if (topPadding > 0) {
            backgroundView.setPadding(0, topPadding, 0, 0);
        }

        // The activity is attached before the stored model and version values are read, so the
        // first display uses them.
        common.attachActivity(this);
        modelId = common.getParamById(DeviceStatusKeys.MODEL_ID);
        intVerSys = common.getParamById(DeviceStatusKeys.INT_VER_SYS);
        strVerSys = common.getVersionText(intVerSys);

        findViewById(R.id.btn_standby).setOnClickListener(this);
        findViewById(R.id.btn_opt_menu).setOnClickListener(this);
        versionMajor = common.getParamById(DeviceStatusKeys.VERSION_MAJOR);
        versionMinor = common.getParamById(DeviceStatusKeys.VERSION_MINOR);

        volumeView = (VolumeUtils) findViewById(R.id.volumeutils_main);

        volumeView.initialize();

        // Descriptions end in ", " like the menu button descriptions.
        StringBuilder standbyDescription = new StringBuilder(96);
        standbyDescription.append(getString(R.string.str_title_standby)).append(", ");
        findViewById(R.id.btn_standby).setContentDescription(standbyDescription);

        StringBuilder optionDescription = new StringBuilder(96);
        optionDescription.append(getString(R.string.str_optionmenu)).append(", ");
        findViewById(R.id.btn_opt_menu).setContentDescription(optionDescription);

        // Removing first keeps one pending check even if onCreate runs again on the same handler.
        getMainHandler().removeCallbacks(connectionCheckRunnable);
        getMainHandler().postDelayed(connectionCheckRunnable, 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are released first; the maps are then emptied so no view stays referenced by them.
        UiUtils.releaseView(findViewById(R.id.root_main));

        // Pending refresh and click-enable tasks are dropped; the periodic check was already
        // removed in onPause.
        if (refreshHandler != null) refreshHandler.removeCallbacksAndMessages(null);
        if (shortDelayHandler != null) shortDelayHandler.removeCallbacksAndMessages(null);

        menuIndexById.clear();
        menuTextViews.clear();
        menuImageViews.clear();
        volumeView.removeListeners();
        volumeView = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so any refresh requested during the rest of the pause is only cancelled.
        isActive = false;

        ((ApplicationCommon) appRef.get()).pauseConnection(true);

        // Makes the next onResume request the IntelliBeam state and keep the session.
        needsRefresh = true;

        // Clicks stay blocked from now until 500 ms after the next resume.
        clickEnabled = false;
        volumeView.cancelPendingCallbacks();

        // Dismiss shown dialogs.
        if (intelliBeamDialog != null) {
            IntelliBeamDialog.dismissIfShowing(intelliBeamDialog.getFragmentManager());
        }
        if (optMenuDialog != null) {
            OptMenuDialog.dismissIfShowing(optMenuDialog.getFragmentManager());
        }

        appRef.get();

        getMainHandler().removeCallbacks(connectionCheckRunnable);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, while isActive is false, so it only removes a pending
        // refresh; the rebuild in onResume posts the next one.
        scheduleRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set first so the rebuild's scheduleRefresh below actually posts.
        isActive = true;

        ApplicationCommon common = (ApplicationCommon) appRef.get();
        if (needsRefresh) {
            common.setParam(KeyId.KEY_ID_INTELLIBEAM_STATE, ButtonDirection.INC, 0, false);
        }

        boolean preserveSession;
        // The session is dropped only when not connected and no refresh is pending. For example,
        // disconnected after a pause gives true, because onPause set needsRefresh; disconnected
        // after a result that cleared it gives false.
        if (!common.getConnectedFlag() && !needsRefresh) {
            preserveSession = false;
        } else {
            needsRefresh = false;
            preserveSession = true;
        }
        common.resumeConnection(preserveSession, this);

        ApplicationCommon appCommon = (ApplicationCommon) appRef.get();
        int ver = appCommon.getParamById(DeviceStatusKeys.VERSION_MAJOR);
        int subVer = appCommon.getParamById(DeviceStatusKeys.VERSION_MINOR);
        int model = appCommon.getParamById(DeviceStatusKeys.MODEL_ID);
        int intVer = appCommon.getParamById(DeviceStatusKeys.INT_VER_SYS);
        // updateSystemInfo may already rebuild from cached copies; the rebuild below then repaints
        // from the application's values.
        updateSystemInfo(ver, subVer, model, intVer);

        refreshMainButtons(true);
        volumeView.adjustButtonWidths();

        // Clicks stay blocked right after resume; enableClicksRunnable is posted 500 ms later.
        clickEnabled = false;
        if (shortDelayHandler == null) {
            shortDelayHandler = new Handler();
        }
        // Clicks are unblocked when enableClicksRunnable runs.
        shortDelayHandler.postDelayed(enableClicksRunnable, 500L);

        // The drawable is cleared before the application's bitmap is set, so the old image is
        // released first.
        if (backgroundReady) {
            backgroundView.setImageDrawable(null);
            backgroundView.setImageBitmap(common.getBgBitmap());

        }

        // The periodic check restarts 3000 ms after each resume, mirroring its removal in onPause.
        getMainHandler().postDelayed(connectionCheckRunnable, 3000L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped when the background is ready, so returning from a child activity shows the image
        // without waiting for a repaint.
        if (!backgroundReady) {
            backgroundView.setImageDrawable(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The volume bar learns when the window gains or loses focus, matching the layout
        // readiness it expects.
        volumeView.setLayoutReady(hasFocus);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Request 18 keeps the background; every other launch from this class, including those in
        // onClick and onActivityResult, clears it.
        if (requestCode != 18) {
            backgroundReady = false;
        }

        ((ApplicationCommon) appRef.get()).setSessionFlag(true);
        // The session flag is set for every launch before the child activity starts.
        super.startActivityForResult(intent, requestCode);
    }

}
