/*
 * Shows a screen of up to eight DSP program buttons built from a mode table, and sends the chosen
 * program to the device through the application object. onCreateView copies the table rows into
 * dspTable, and setDspButtons then lays out each cell and fills three maps: menuActions (program
 * to cell mode ID and slot), plus dspGroup and dspId (cell layout ID to first-slot program and to
 * mode ID). refreshButtonStates reads currentDsp and soundOutput against those maps to mark the
 * selected cell and slot and to set accessibility descriptions. Device callbacks and onResume
 * route new values through onDspChanged. onClick sends either a cell's starting program or, on a
 * repeat tap, the cell's next slot. Several paths close the screen by removing the fragment and
 * passing 0 to the host.
 */
package com.dalratix.av.htcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.DspModeTable;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Fragment for selecting DSP programs.
 * Sends DSP program changes to the device.
 */
public final class DspFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, CompletionListener, SettingListener {

    /**
     * Interface for host activity.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Log tag for debug messages.
     */
    public final String logTag = "TVPApp.DSP";
    /**
     * DSP mode table.
     */
    private DspModeTable dspConfig = null;
    /**
     * Current DSP program.
     */
    private int currentDsp = 22;
    /**
     * Current sound output.
     */

    private int soundOutput = 6;
    /**
     * Button layout ID to slot 1 DSP ID.
     */
    private SparseIntArray dspGroup = new SparseIntArray();
    /**
     * Button layout ID to DSP menu ID.
     */
    private SparseIntArray dspId = new SparseIntArray();

    /**
     * Slot 1.
     */
    private final int slotFirst = 0;

    /**
     * Slot 2.
     */
    private final int slotSecond = 1;

    /**
     * Slot 3.
     */
    private final int slotThird = 2;

    /**
     * No slot.
     */
    private final int slotNone = 3;

    /**
     * Tap Off.
     */
    private final int toggleOff = 0;

    /**
     * Tap On.
     */
    private final int toggleOn = 1;

    /**
     * Action management SparseArray: DSP ID to menu ID and slot.
     */
    private SparseArray menuActions = new SparseArray();


    /**
     * Index of menu icon drawable ID.
     */
    private final int idxIcon = 0;

    /**
     * Index of DSP ID.
     */
    private final int idxDspId = 1;

    /**
     * Index of Group name ID.
     */
    private final int idxGroupId = 2;

    /**
     * Index of Slot1 DSP ID.
     */
    private final int idxSlot1 = 3;
    /**
     * Index of Slot1 DSP name ID.
     */
    private final int idxDisplayedSlot1Id = 4;
    /**
     * Index of Slot2 DSP ID.
     */
    private final int idxSlot2 = 5;

    /**
     * Index of Slot2 DSP name ID.
     */
    private final int idxDisplayedSlot2Id = 6;

    /**
     * Index of Slot3 DSP ID.
     */
    private final int idxSlot3 = 7;
    /**
     * Index of Slot3 DSP name ID.
     */
    private final int idxDisplayedSlot3Id = 8;


    /**
     * DSP table SparseArray.
     */
    private SparseArray dspTable = new SparseArray();

    /**
     * This fragment's parent view.
     */
    private View rootView = null;
    /**
     * Reference to application-level common methods and state data.
     */
    ApplicationCommon app = null;
    /**
     * Navigation bar helper.
     */
    private NaviBarHelper naviBar = null;
    /**
     * In resumed state or not.
     */
    private boolean resumed = false;
    /**
     * Disconnection handling.
     */
    private boolean pendingRefresh = false;
    /**
     * Weak reference to Application.
     */
    private WeakReference<ApplicationCommon> appRef;

    /**
     * Current source ID.
     */
    private int sourceId = 27;

    /**
     * Fetches the Application instance and initialises state data.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // The application object is held through a weak reference, and the other lifecycle and
        // callback methods reach it through appRef.get().
        appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) activity.getApplication());

        // The app field keeps a direct reference to the same object alongside the weak one.
        this.app = appRef.get();
        // Seeding pendingRefresh from the connected flag means the first onResume passes this
        // value to resumeConnection, and onComplete may later close the page because of it.
        pendingRefresh = app.getConnectedFlag();
        // Cached so that onValuesChanged rebuilds the buttons only when the reported source
        // actually differs from this value.
        this.sourceId = app.getParamById(DeviceStatusKeys.STAT_SOURCE_BUTTON);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_dsp, container, false);
        // Handle the back key.
        rootView.setOnKeyListener(new DspKeyListener(this));
        // The root view must be focusable and hold focus so that DspKeyListener receives the back
        // key; without focus the key event would go elsewhere.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();


        dspConfig = new DspModeTable();
        int[][] arrayDspTable = dspConfig.getModeTable();
        // A null table leaves dspTable empty, so every later lookup in it returns null and the
        // callers fall back to their defaults.
        if (arrayDspTable != null) {
            for (int i = 0; i < arrayDspTable.length; i++) {
                // Each row gets its own SparseIntArray, because the array is stored as the value
                // for that row's mode ID.
                SparseIntArray valueTable = new SparseIntArray();
                // Each mode table row needs at least ten columns. Column 0 is the mode ID used as
                // the key, and columns 1 to 9 land at idxIcon through idxDisplayedSlot3Id. A
                // repeated mode ID replaces the earlier row.
                valueTable.put(idxIcon, arrayDspTable[i][0x01]);
                valueTable.put(idxDspId, arrayDspTable[i][0x02]);
                valueTable.put(idxGroupId, arrayDspTable[i][0x03]);
                valueTable.put(idxSlot1, arrayDspTable[i][0x04]);
                valueTable.put(idxDisplayedSlot1Id, arrayDspTable[i][0x05]);
                valueTable.put(idxSlot2, arrayDspTable[i][0x06]);
                valueTable.put(idxDisplayedSlot2Id, arrayDspTable[i][0x07]);
                valueTable.put(idxSlot3, arrayDspTable[i][0x08]);
                valueTable.put(idxDisplayedSlot3Id, arrayDspTable[i][0x09]);
                dspTable.put(arrayDspTable[i][0x00], valueTable);
            }
        }

        if (Build.MANUFACTURER.equals("Amazon")) {
        }

        // Get current DSP
        currentDsp = app.getParamByKey(KeyId.KEY_ID_DSP);
        // Get sound output
        soundOutput = app.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT);
        // Setup navigation bar
        FrameLayout naviLayout = (FrameLayout) (rootView.findViewById(R.id.navi_dsp));
        // The title string depends on a global parameter switch, not on the device state read just
        // above.
        int stringId = R.string.str_title_dsp;
        if (ApplicationCommon.isParameterEnabled()) {
            stringId = R.string.str_title_cinema_dsp;
        }
        String pageTitle = getString(stringId);
        // setDspButtons must run before refreshButtonStates, because the refresh walks the maps
        // that setDspButtons fills.
        naviBar = new NaviBarHelper(appRef.get(), naviLayout, pageTitle);
        // The back area uses a touch listener, so onTouch and naviBar.handleTouch decide when a
        // press counts as a back action.
        naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);

        // Set DSP button images and click listener
        setDspButtons();
        // Update button states
        refreshButtonStates();

        // Only a positive offset is applied. It pads the background image down by the title bar
        // height and leaves the image unchanged otherwise.
        int offset = ApplicationCommon.getTitleBarOffset();
        if (offset > 0) {
            ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_dsp_background);
            bgImage.setPadding(0, offset, 0, 0);
        }

        // A saved state is present when the fragment is recreated, so the screen is tracked once
        // per fresh creation and not again after a restore.
        if (null == savedInstanceState) {
            app.trackScreen(2);
        }


        super.onResume();

        return rootView;
    }


    /**
     * Closes this fragment; also called on navigation bar back button.
     */
    final void closeFragment() {
        getActivity();
        // The commit only schedules the removal. Code that runs after closeFragment, such as the
        // rest of onResume, still executes on the live fragment.
        getFragmentManager().beginTransaction().remove(DspFragment.this).commit();

        // The listener is set in onAttach and cleared in onDetach, so this call relies on
        // closeFragment running while the fragment is attached.
        listener.onValueChanged(0);
    }

    /**
     * Sets up the DSP buttons from the mode table.
     * The upper byte of a mode ID selects the cell layout:
     * 0x0000 and 0x0400 single name, 0x0100 group name and one name,
     * 0x0200 nothing shown, 0x0300 group name and three slots.
     * A mode ID of 0 marks an unused cell.
     */
    private void setDspButtons() {

        // Set up layout
        SparseIntArray tmpTable = new SparseIntArray();
        // All three maps are rebuilt from scratch, because onValuesChanged calls this method again
        // after a source change and entries for old mode IDs must not survive.
        dspGroup.clear();
        dspId.clear();


        menuActions.clear();

        // Mode IDs depend on the model type, while menu IDs are the layout IDs of the cells. Index
        // i pairs cell i with mode ID i.
        int idTable[] = dspConfig.getModeIds(ParameterManager.modelType);
        int menuIdTable[] = dspConfig.getMenuIds();
        // Both arrays must hold exactly eight entries. Otherwise nothing is built, the maps stay
        // empty, refreshButtonStates touches no cell, and onClick finds no mode ID for any tap.
        if ((menuIdTable.length == 8) && (idTable.length == 8)) {
            for (int i = 0; i < 8; i++) {
                // Get button associated with current ID
                int buttonId = menuIdTable[i];
                int thisId = idTable[i];
                LinearLayout framePanel = (LinearLayout) rootView.findViewById(buttonId);
                // A cell missing from the inflated layout gets no entry in dspGroup or dspId, so
                // it is never refreshed.
                if (framePanel == null) {
                    continue;
                }
                FrameLayout buttonPanel = (FrameLayout) framePanel.findViewById(R.id.lay_dsp_button);
                // Button height
                int buttonHeight = (int) (getResources().getDimension(dspConfig.getButtonHeight(ParameterManager.screenType)));

                // A mode ID of 0 hides the cell. A non-zero ID sizes, shows and wires it.
                if (thisId != 0) {
                    // Set height
                    ViewGroup.LayoutParams layoutParams = buttonPanel.getLayoutParams();
                    // The height is written back through setLayoutParams so that the layout pass
                    // picks up the change.
                    layoutParams.height = buttonHeight;
                    buttonPanel.setLayoutParams(layoutParams);

                    // Show button
                    framePanel.setVisibility(View.VISIBLE);

                    // Bind button tap action
                    View dspButton = buttonPanel.findViewById(R.id.img_dsp_btn);
                    // Every visible cell shares this fragment as its click listener. onClick tells
                    // the cells apart by the button's grandparent layout ID.
                    dspButton.setOnClickListener(this);

                    FrameLayout viewDspGroup0 = (FrameLayout) framePanel.findViewById(R.id.lay_dsp_group0);
                    FrameLayout viewDspGroup1 = (FrameLayout) framePanel.findViewById(R.id.lay_dsp_group1);
                    FrameLayout viewDspGroup3 = (FrameLayout) framePanel.findViewById(R.id.lay_dsp_group3);


                    // The mask keeps the upper byte that selects the cell type; for example,
                    // 0x0302 & 0xff00 gives 0x0300.
                    int groupMask = 0xff00;
                    // A slot holding 22 gets no menuActions entry below, so 22 acts as the
                    // empty-slot marker. Resource IDs default to 0.
                    int dspSlot1 = 22;
                    int dspSlot2 = 22;
                    int dspSlot3 = 22;
                    int dspDrawable = 0;
                    int dspGroupName = 0;
                    int dspName1 = 0;
                    int dspName2 = 0;
                    int dspName3 = 0;


                    tmpTable = new SparseIntArray();

                    // A mode ID with no row in dspTable keeps all the defaults above.
                    tmpTable = (SparseIntArray) dspTable.get(thisId);
                    if (tmpTable != null) {
                        dspDrawable = tmpTable.get(idxIcon, 0);
                        dspGroupName = tmpTable.get(idxGroupId, 0);

                        dspSlot1 = tmpTable.get(idxSlot1, 22);
                        dspName1 = tmpTable.get(idxDisplayedSlot1Id, 0);
                        dspSlot2 = tmpTable.get(idxSlot2, 22);
                        dspName2 = tmpTable.get(idxDisplayedSlot2Id, 0);
                        dspSlot3 = tmpTable.get(idxSlot3, 22);
                        dspName3 = tmpTable.get(idxDisplayedSlot3Id, 0);
                    }


                    {

                        // Each branch sets the visibility of all three group views. The same cell
                        // views are reused when the buttons are rebuilt, so a group shown by an
                        // earlier build must be hidden explicitly.
                        if ((thisId & groupMask) == 0x0000) {

                            // Single mode
                            viewDspGroup0.setVisibility(View.VISIBLE);
                            viewDspGroup1.setVisibility(View.GONE);
                            viewDspGroup3.setVisibility(View.GONE);

                            ((ImageView) framePanel.findViewById(R.id.img_dsp_grp0_icon))
                                    .setImageResource(dspDrawable);
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp0_dspname))
                                    .setText(getString(dspName1));
                        } else if ((thisId & groupMask) == 0x0100) {
                            // Group name and one DSP name
                            viewDspGroup0.setVisibility(View.GONE);
                            viewDspGroup1.setVisibility(View.VISIBLE);
                            viewDspGroup3.setVisibility(View.GONE);
                            ((ImageView) framePanel.findViewById(R.id.img_dsp_grp1_icon))
                                    .setImageResource(dspDrawable);
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp1_grpname))
                                    .setText(getString(dspGroupName));
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp1_dspname1))
                                    .setText(getString(dspName1));


                        } else if ((thisId & groupMask) == 0x0400) {

                            // Type 0x0400 uses the same single-name layout as 0x0000. The
                            // difference shows only in refreshButtonStates, which gives 0x0400
                            // cells no check mark or selected state.
                            viewDspGroup0.setVisibility(View.VISIBLE);
                            viewDspGroup1.setVisibility(View.GONE);
                            viewDspGroup3.setVisibility(View.GONE);

                            ((ImageView) framePanel.findViewById(R.id.img_dsp_grp0_icon))
                                    .setImageResource(dspDrawable);
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp0_dspname))
                                    .setText(getString(dspName1));
                        } else if ((thisId & groupMask) == 0x0200) {

                            // Type 0x0200 hides all three group views, but the cell stays visible
                            // and tappable, and its slots still get action entries.
                            viewDspGroup0.setVisibility(View.GONE);
                            viewDspGroup1.setVisibility(View.GONE);
                            viewDspGroup3.setVisibility(View.GONE);

                        } else if ((thisId & groupMask) == 0x0300) {
                            // Only this type fills all three slot names, matching the three frames
                            // that refreshButtonStates toggles for it.
                            viewDspGroup0.setVisibility(View.GONE);
                            viewDspGroup1.setVisibility(View.GONE);
                            viewDspGroup3.setVisibility(View.VISIBLE);
                            ((ImageView) framePanel.findViewById(R.id.img_dsp_grp3_icon))
                                    .setImageResource(dspDrawable);
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp3_grpname))
                                    .setText(getString(dspGroupName));
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp3_dspname1))
                                    .setText(getString(dspName1));
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp3_dspname2))
                                    .setText(getString(dspName2));
                            ((TextView) framePanel.findViewById(R.id.txt_dsp_grp3_dspname3))
                                    .setText(getString(dspName3));
                        } else {
                            // Unknown cell type: skip this button
                            continue;
                        }
                    }

                    // Setup Slot 1 action
                    if (dspSlot1 != 22) {
                        // Each slot naming a real program maps that program to this cell's mode ID
                        // (index 0) and slot number (index 1), which refreshButtonStates and
                        // onClick read back. If two cells list the same program, the later cell
                        // overwrites the entry.
                        tmpTable = new SparseIntArray();
                        tmpTable.put(0, thisId);
                        tmpTable.put(1, slotFirst);
                        menuActions.put(dspSlot1, tmpTable);

                    }

                    // Setup Slot 2 action
                    if (dspSlot2 != 22) {
                        // Same record shape as slot 1, with slot number 1.
                        tmpTable = new SparseIntArray();
                        tmpTable.put(0, thisId);
                        tmpTable.put(1, slotSecond);
                        menuActions.put(dspSlot2, tmpTable);

                    }

                    // Setup Slot 3 action
                    if (dspSlot3 != 22) {
                        tmpTable = new SparseIntArray();
                        tmpTable.put(0, thisId);
                        tmpTable.put(1, slotThird);
                        menuActions.put(dspSlot3, tmpTable);

                    }

                } else {
                    // Hide button
                    framePanel.setVisibility(View.GONE);

                    // Make button not react
                    View dspButton = buttonPanel.findViewById(R.id.img_dsp_btn);
                    // The listener is removed so that a button wired by an earlier build stops
                    // reacting once its cell is hidden.
                    dspButton.setOnClickListener(null);
                }
                // Visible cells of a known type and hidden cells both reach this point. The
                // unknown-type branch continues before it, so such a cell gets no dspGroup or
                // dspId entry, and onClick ignores its taps.
                tmpTable = new SparseIntArray();
                tmpTable = (SparseIntArray) dspTable.get(thisId);
                int firstSlotDsp = 0;
                if (tmpTable != null) {
                    // The default here is 0, not the 22 used for the slot variables above.
                    firstSlotDsp = tmpTable.get(idxSlot1, 0);
                }
                dspGroup.put(buttonId, firstSlotDsp);
                // dspGroup and dspId always receive the same key together. This keeps their sorted
                // key order identical, which refreshButtonStates relies on when it pairs
                // dspGroup.keyAt(index) with dspId.valueAt(index).
                dspId.put(buttonId, thisId);
            }
        } else {
            String message = String.format("setDspButtons error menuID.length[%d] btnLayout.length[%d]", menuIdTable.length, idTable.length);
        }
    }

    /**
     * UI element states updating based on DSP state.
     */
    private void refreshButtonStates() {
        // Reads currentDsp, soundOutput and the maps built by setDspButtons. It changes only
        // views, not state.
        ApplicationCommon com = appRef.get();

        // The valid DSP range comes from the application parameters and is checked against
        // currentDsp below.
        int upper = com.getParamByKeyIndex(KeyId.KEY_ID_DSP, ParameterRange.MAX);
        int lower = com.getParamByKeyIndex(KeyId.KEY_ID_DSP, ParameterRange.MIN);

        // Menu ID of the button holding the current DSP
        int currentMenuId = 0;

        //Active slot
        int currentActiveFrame = 3;

        SparseIntArray tmpTable = new SparseIntArray();
        // Get cell ID & slot ID from DSP ID action
        if (soundOutput == 5 || (lower > currentDsp || currentDsp > upper)) {
            // With sound output 5, or a program outside the range, currentMenuId stays 0. That
            // value equals only the mode ID of unused cells, which are hidden, so no shown cell is
            // marked.
            currentMenuId = 0;
        } else {
            tmpTable = new SparseIntArray();
            // A program that no cell offers leaves currentMenuId at 0 and currentActiveFrame at 3.
            // For example, an entry {0x0300, 1} selects the 0x0300 cell and its second frame.
            tmpTable = (SparseIntArray) menuActions.get(currentDsp);
            if (tmpTable != null) {
                //Current Mode ID
                currentMenuId = tmpTable.get(0, 0);

                //currentActiveFrame
                currentActiveFrame = tmpTable.get(1, 3);
            }
        }

        // Process all button cells
        for (int index = 0; index < dspGroup.size(); index++) {
            // Get current button cell
            LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(dspGroup.keyAt(index));
            // valueAt uses the same index as keyAt on dspGroup; this is valid only while both maps
            // hold identical keys.
            int menuPanelId = dspId.valueAt(index);


            ImageView imageView = (ImageView) buttonLayout.findViewById(R.id.img_dsp_btn);

            // A cell without the button image is skipped completely, including its description.
            if (imageView != null) {


                // Only the cell whose mode ID matches the current DSP's cell is selected.
                final boolean selected = currentMenuId == menuPanelId;

                // INVISIBLE, so the check mark keeps its space
                // when hidden.
                final int state = selected == true ? View.VISIBLE : View.INVISIBLE;
                // The upper byte selects which state and description rules apply to this cell.
                int groupMask = menuPanelId & 0xff00;
                // 0x0400 cells do not show the selected state
                if (groupMask != 0x0400) {
                    //Updating button image
                    ImageView checkOn = (ImageView) buttonLayout.findViewById((R.id.img_dsp_checkon));
                    // The check mark toggles between VISIBLE and INVISIBLE, so the cell layout
                    // does not shift.
                    checkOn.setVisibility(state);

                    // The selected state is set on the button image, which lets state-aware
                    // drawables show the highlight.
                    imageView.setSelected(selected);

                }

                if (groupMask == 0x0000) {
                    tmpTable = new SparseIntArray();
                    tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                    // Single-name cells take their description from the slot 1 display name,
                    // whether selected or not.
                    int nameId = tmpTable.get(idxDisplayedSlot1Id, 0);
                    CharSequence contentDescription = AccessibilityHelper.buildItemDescription(getActivity(), nameId, selected);
                    ((FrameLayout) buttonLayout.findViewById(R.id.lay_dsp_button)).setContentDescription(contentDescription);

                } else if (groupMask == 0x0100) {
                    tmpTable = new SparseIntArray();
                    tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                    int nameId = tmpTable.get(idxDisplayedSlot1Id, 0);
                    CharSequence contentDescription = AccessibilityHelper.buildItemDescription(getActivity(), nameId, selected);
                    ((FrameLayout) buttonLayout.findViewById(R.id.lay_dsp_button)).setContentDescription(contentDescription);
                } else if (groupMask == 0x0400) {
                    tmpTable = new SparseIntArray();
                    tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                    int nameId = tmpTable.get(idxDisplayedSlot1Id, 0);

                    CharSequence contentDescription = AccessibilityHelper.buildItemDescription(getActivity(), nameId, selected);
                    ((FrameLayout) buttonLayout.findViewById(R.id.lay_dsp_button)).setContentDescription(contentDescription);

                } else if (groupMask == 0x0200) {

                } else if (groupMask == 0x0300) {

                    //slot1
                    ImageView imageViewFrame1 = (ImageView) buttonLayout.findViewById((R.id.imageview_dsp_grp3_frame1));
                    //slot2
                    ImageView imageViewFrame2 = (ImageView) buttonLayout.findViewById((R.id.imageview_dsp_grp3_frame2));
                    //slot3
                    ImageView imageViewFrame3 = (ImageView) buttonLayout.findViewById((R.id.imageview_dsp_grp3_frame3));
                    // All frames are reset first. This way, a change between slots of the same
                    // cell leaves only the new slot framed.
                    imageViewFrame1.setVisibility(View.INVISIBLE);
                    imageViewFrame2.setVisibility(View.INVISIBLE);
                    imageViewFrame3.setVisibility(View.INVISIBLE);

                    int nameId = 0;
                    // Slot 0 and slot 1 pick their own frame. Any other value, including the
                    // slotNone value 3, falls to the third frame.
                    if (selected) {
                        if (currentActiveFrame == slotFirst) {
                            imageViewFrame1.setVisibility(View.VISIBLE);
                            tmpTable = new SparseIntArray();
                            tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                            nameId = tmpTable.get(idxDisplayedSlot1Id, 0);
                        } else if (currentActiveFrame == slotSecond) {
                            imageViewFrame2.setVisibility(View.VISIBLE);
                            tmpTable = new SparseIntArray();
                            tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                            nameId = tmpTable.get(idxDisplayedSlot2Id, 0);

                        } else {
                            imageViewFrame3.setVisibility(View.VISIBLE);
                            tmpTable = new SparseIntArray();
                            tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                            nameId = tmpTable.get(idxDisplayedSlot3Id, 0);
                        }
                    } else {
                        // An unselected group cell is described by its group name alone, with a
                        // name ID of 0.
                        nameId = 0;
                    }

                    if (nameId == 0) {
                        nameId = 0;
                    }


                    tmpTable = new SparseIntArray();
                    tmpTable = (SparseIntArray) dspTable.get(menuPanelId);
                    // The group name ID comes from the same row as the slot names, so every group
                    // cell needs a dspTable entry.
                    int groupId = tmpTable.get(idxGroupId, 0);
                    if (groupId == 0) {
                        groupId = 0;
                    }

                    // The description combines the group name, the active slot name and the
                    // selected flag.
                    CharSequence contentDescription = AccessibilityHelper.buildGroupDescription(getActivity(), groupId, nameId, selected);
                    ((FrameLayout) buttonLayout.findViewById(R.id.lay_dsp_button)).setContentDescription(contentDescription);


                }
            }
        }
    }

    @Override
    public void onKeyChanged(KeyId keyId, int val) {

        // Only three keys are handled; the rest are ignored.
        switch (keyId) {
            case KEY_ID_DSP:
                // A DSP change keeps the stored soundOutput. That field changes only through
                // onDspChanged, so other sound output values are not recorded here.
                onDspChanged(val, soundOutput);
                break;
            case KEY_ID_SOUND_OUTPUT:
                // Close fragment if in headphone mode.
                if (val == 5) {
                    closeFragment();
                }
                break;

            case KEY_ID_INTELLIBEAM_STATE:
                // Close fragment unless the IntelliBeam state is 0 or 1.
                if (!(val == 0 || val == 1)) {
                    closeFragment();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onValuesChanged(int[] values) {
        // The values array is indexed from zero while the status key numbers start at one, hence
        // the minus one.
        int value = values[DeviceStatusKeys.STAT_SOURCE_BUTTON - 1];
        if (sourceId != value) {
            sourceId = value;
            // A new source can change the mode IDs, so the buttons are rebuilt first. Then both
            // parameters are re-read so that the refresh works on the new maps.
            setDspButtons();
            ApplicationCommon com = appRef.get();
            onDspChanged(com.getParamByKey(KeyId.KEY_ID_DSP), com.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT));
        }
    }

    @Override
    public void onComplete() {
        // Nothing happens without device control.
        ApplicationCommon com = appRef.get();
        if (com.hasDeviceControl()) {
            // When refreshConnectedFlag returns true, the refresh is only marked pending. A later
            // completion that returns false closes the page, but only while the fragment is
            // resumed.
            if (com.refreshConnectedFlag()) {
                pendingRefresh = true;
            } else if (resumed && pendingRefresh) {
                // Close this page once the pending refresh is due
                pendingRefresh = false;
                closeFragment();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationCommon com = appRef.get();
        if (com.hasDeviceControl()) {
            // Activity results are forwarded to the device control together with the host
            // activity. Without device control they are dropped after the superclass call.
            com.getDeviceControl().handleActivityResult(requestCode, resultCode, data, getActivity());
        }
    }

    /**
     * Fetches reference to fragment's host activity, throws error if not implemented.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context fails fast at
        // attach time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        Activity activity = getActivity();

    }

    @Override
    public void onClick(View v) {
        // Only the DSP button ID is handled, so clicks from other views, such as layNaviBack, do
        // nothing here.
        int id = v.getId();
        ApplicationCommon com = appRef.get();
        SparseIntArray tmpTable = new SparseIntArray();
        switch (id) {
            // Tap on a DSP program button
            case R.id.img_dsp_btn: {
                // Taps are ignored until the device reports ready, and the click tone plays only
                // after that check.
                if (!com.isDeviceReady()) {
                    break;
                }

                // The click tone plays even when the tap later turns out to change nothing.
                com.playClickTone();

                // The button sits inside lay_dsp_button, which sits inside the cell, so the
                // grandparent's ID is the menu ID that setDspButtons used as the key in dspId.
                // This cast depends on that exact nesting.
                LinearLayout layoutButton = (LinearLayout) v.getParent().getParent();
                int cellId = layoutButton.getId();
                // Determine which DSP button was tapped
                int tappedButtonId = dspId.get(cellId, 0);
                // If tapped DSP does not exist, cancel.
                if (tappedButtonId == 0) {
                    break;
                }
                // The current program is captured before any change, because setParam may lead to
                // a new value arriving through onKeyChanged.
                int prevId = currentDsp;
                // Table indices of the slot DSP IDs
                int[] stateSlot = {idxSlot1, idxSlot2, idxSlot3};

                if (tappedButtonId == 0) {
                    break;
                }


                int groupMask = 0xff00;
                // For example, a mode ID of 0x0302 gives 0x0300, which the branches below treat as
                // a three-slot cell.
                int buttonGroup = tappedButtonId & groupMask;

                // Menu ID of the button holding the current DSP
                int currentModeId = 0;
                tmpTable = new SparseIntArray();
                // currentModeId holds the mode ID of the cell offering the current DSP, not a slot
                // number. It is 0 when no cell offers it.
                tmpTable = (SparseIntArray) menuActions.get(prevId);
                if (tmpTable != null) {
                    currentModeId = tmpTable.get(0, 0);
                }

                // A tap on a different cell sends that cell's starting program. Types 0x0200 and
                // 0x0300 start from the idxDspId column, and the other types start from slot 1.
                if (tappedButtonId != currentModeId) {
                    int stepIndex = 0;
                    if (buttonGroup == 0x0200 || buttonGroup == 0x0300) {
                        stepIndex = idxDspId;
                    } else {
                        stepIndex = idxSlot1;
                    }

                    int dspAction = 22;
                    tmpTable = new SparseIntArray();
                    tmpTable = (SparseIntArray) dspTable.get(tappedButtonId);
                    if (tmpTable != null) {
                        // If the tapped mode ID has no row, dspAction keeps its default of 22.
                        dspAction = tmpTable.get(stepIndex, 22);
                    }
                    // Change program
                    com.setParam(KeyId.KEY_ID_DSP, ButtonDirection.DIRECT, dspAction, false);
                } else {
                    // A repeat tap on the current cell cycles its slots only for types 0x0200 and
                    // 0x0300.
                    if (buttonGroup == 0x0200 || buttonGroup == 0x0300) {
                        // Check which slot is currently active -> nextSlot
                        int nextSlot = slotNone;
                        tmpTable = (SparseIntArray) menuActions.get(prevId);
                        if (tmpTable != null) {
                            // If no record is found, nextSlot stays at slotNone (3). It becomes 4
                            // below and wraps to slotFirst.
                            nextSlot = tmpTable.get(1, slotNone);
                        }

                        // Advance to the next slot and wrap around after the last one.
                        nextSlot = nextSlot + 1;
                        // Type 0x0200 cycles slots 0 and 1, and 0x0300 cycles slots 0 to 2. For
                        // example, a 0x0300 cell on slot 2 gives 3, which is more than slotThird,
                        // so it wraps to 0. After this, nextSlot is always a valid index into
                        // stateSlot.
                        if (buttonGroup == 0x0200) {
                            if (nextSlot > slotSecond) {
                                nextSlot = slotFirst;
                            }
                        } else {
                            if (nextSlot > slotThird) {
                                nextSlot = slotFirst;
                            }
                        }

                        int dspAction = 22;
                        tmpTable = new SparseIntArray();
                        tmpTable = (SparseIntArray) dspTable.get(tappedButtonId);
                        if (tmpTable != null) {
                            // stateSlot turns the slot number into the table column that holds
                            // that slot's program.
                            dspAction = tmpTable.get(stateSlot[nextSlot], 22);
                        }

                        // If invalid slot (inactive button), do not change.
                        if (dspAction != 22) {
                            // Change program
                            com.setParam(KeyId.KEY_ID_DSP, ButtonDirection.DIRECT, dspAction, false);
                        }
                    } else {
                        // Nothing happens for a tap on the current DSP button.
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Release runs after the superclass call. It relies on rootView being set, which means
        // onCreateView must have run.
        super.onDestroy();
        // Clear GUI resources
        UiUtils.releaseView(rootView.findViewById(R.id.root_dsp));

        // Clear button state
        if (naviBar != null) {
            // Pending navigation bar callbacks are cancelled, and the back listener removed,
            // before the helper reference is dropped.
            naviBar.cancelPendingCallbacks();

            FrameLayout naviLayout = (FrameLayout) (rootView.findViewById(R.id.navi_dsp));
            naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(null);

            naviBar = null;
        }

        // The maps and table are cleared so that the next onCreateView builds fresh ones.
        dspGroup.clear();
        dspId.clear();
        menuActions.clear();

        // Clear DSP settings
        dspTable.clear();
        // The mode table clears its caches before the reference is dropped; onCreateView creates a
        // new instance.
        dspConfig.clearCaches();
        dspConfig = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After this point closeFragment can no longer notify the host.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With resumed false, onComplete marks refreshes as pending but does not close the page.
        resumed = false;

        ApplicationCommon com = appRef.get();

        // The connection is paused here and resumed in onResume with the pending refresh flag.
        com.pauseConnection(false);

        naviBar.cancelPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed must be true before any completion arrives, so that onComplete can close a page
        // with a pending refresh.
        resumed = true;
        ApplicationCommon com = appRef.get();

        // The pending refresh is handed to resumeConnection, but it is forced to false when the
        // session has ended.
        boolean refreshConnectedFlg = pendingRefresh;

        //get session flg.
        boolean sessionFlg = com.getSessionFlag();
        if (!sessionFlg) {
            // The rest of onResume still runs after this call, because the removal is only
            // scheduled.
            closeFragment();
            refreshConnectedFlg = false;
        }


        // Update connection.
        com.resumeConnection(refreshConnectedFlg, getActivity());


        // Update DSP state (May have changed while app/listener was in paused state.)
        onDspChanged(com.getParamByKey(KeyId.KEY_ID_DSP), com.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT));


        // Update title bar highlight state
        naviBar.scheduleHighlightReset();

        // Set background image.
        ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_dsp_background);
        // Clear background first.
        bgImage.setImageDrawable(null);
        // Set parent's home background.
        bgImage.setImageBitmap(com.getBgBitmap());
        // A clickable background consumes touches in its own touch handling, because onTouch
        // returns false for it. Touches on the background therefore stop here.
        bgImage.setClickable(true);

        // Bind touch listeners
        bgImage.setOnTouchListener(this);
        // The background and root stay silent on touch and are hidden from accessibility services,
        // so only the buttons are announced.
        bgImage.setSoundEffectsEnabled(false);
        bgImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        rootView.findViewById(R.id.root_dsp).setSoundEffectsEnabled(false);
        rootView.findViewById(R.id.root_dsp).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // layNaviBack gets a click listener, but onClick ignores its ID, so the back action comes
        // only from onTouch.
        rootView.findViewById(R.id.layNaviBack).setOnClickListener(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Clear background.
        ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_dsp_background);
        // The bitmap is released while the screen is hidden; onResume sets it again.
        bgImage.setImageDrawable(null);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        int viewId = v.getId();
        switch (viewId) {
            case R.id.layNaviBack: {
                // Handle navigation bar touch
                FrameLayout naviLayout = (FrameLayout) (rootView.findViewById(R.id.navi_dsp));
                // The minimum touch area comes from a dimension resource and is passed to the
                // helper together with the bar layout.
                int minimumTouchArea = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                // The page closes only when the helper reports that this touch completes a back
                // press.
                if (naviBar.handleTouch(v, event, naviLayout, minimumTouchArea)) {
                    closeFragment();
                }

                // Returning true for every back-area event keeps the rest of the gesture coming to
                // this listener.
                ret = true;
                break;
            }
            default: {
                break;
            }
        }

        // Other views return false, so their own handling, such as the background's click
        // consumption, still runs.
        return ret;
    }

    /**
     * Stores the new DSP program and sound output and refreshes the buttons.
     *
     * @param programId Updated current DSP program
     * @param soundOut Updated current sound output
     */
    private void onDspChanged(int programId, int soundOut) {

        // Both values are stored before the refresh, which reads them from the fields rather than
        // from its arguments.
        currentDsp = programId;
        soundOutput = soundOut;

        // The name resource depends on the cached source as well as the program and sound output.
        int nameId = ParameterManager.getDspNameRes(sourceId, programId, soundOut);

        CharSequence description = getString(nameId);
        description = description + " (received from system)";

        // Refreshing the cells is the only change to the views made here.
        refreshButtonStates();
    }

}
