/*
 * Shows the device's inputs as up to eight buttons and switches the device input when one is
 * tapped. onCreateView copies the InputTable rows into inputSettingsById. rebuildInputButtons then
 * fills the cells and builds menuIdToSettings, which maps each registered device input value back
 * to the button that owns it. Device reports arrive through onKeyChanged and onValuesChanged and
 * reach updateInputButtons by way of showReceivedInput, which marks the owning button. Taps in
 * onClick read the same tables to choose the value to send, and the Back key, the back bar,
 * session loss and some device states leave through closeFragment.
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
import com.dalratix.av.htcontroller.utils.InputTable;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Fragment for input screen
 */
public final class InputFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, CompletionListener, SettingListener {
	/**
	 * Host activity, set in onAttach and cleared in onDetach; closeFragment reports to it.
	 */
	private OnFragmentInteractionListener2 listener;
	private WeakReference<ApplicationCommon> appRef;
	private InputTable inputConfig = null;

	/**
	 * Last input value reported by the device; onClick finds the selected button from it and acts
	 * only while it lies within the device's minimum and maximum.
	 */
	private int currentInput = 16;

	/**
	 * Cell layout id to the column 3 value of that cell's input; updateInputButtons walks its
	 * keys.
	 */
	private SparseIntArray layoutGroupIds = null;
	/**
	 * Cell layout id to the input id shown there; onClick uses it to learn which input a tapped
	 * cell belongs to.
	 */
	private SparseIntArray layoutInputIds = null;

	private final int slotZero = 0;
	private final int slotOne = 1;
	private final int slotTwo = 2;
	private final int slotThree = 3;

	private final int slotZeroAlt = 0;
	private final int slotOneAlt = 1;

	/**
	 * Device input value to a two-slot array: slot 0 is the id of the button owning that value,
	 * slot 1 its sub index (0 for column 3, 1 for column 5, 2 for column 7).
	 */
	private SparseArray menuIdToSettings = null;

	/**
	 * Column indices into inputSettingsById entries; column n holds element n + 1 of an InputTable
	 * row.
	 */
	private final int slotZeroB = 0;
	private final int slotOneB = 1;
	private final int slotTwoB = 2;
	private final int slotThreeB = 3;
	private final int slotFourB = 4;
	private final int slotFiveB = 5;
	private final int slotSixB = 6;
	private final int slotSevenB = 7;
	private final int slotEightB = 8;

	/**
	 * Input id to its nine columns, built in onCreateView and read by the button, click and
	 * selection code.
	 */
	private SparseArray inputSettingsById = null;

	public final String actionInput = "TVPApp.INPUT";
	private View rootView = null;
	ApplicationCommon app = null;
	private NaviBarHelper naviBar = null;
	/**
	 * True between onResume and onPause; onComplete closes the fragment only while it is set.
	 */
	private boolean resumed = false;
	/**
	 * Set from the connected flag in onCreate and by onComplete; it is passed to resumeConnection,
	 * and a pending refresh closes the fragment once a later completion finds the connection flag
	 * false.
	 */
	private boolean pendingRefresh = false;
	// Device status value the input names depend on; the buttons are rebuilt when it changes.
	private int systemInput = 27;
	private final String[] inputLabels = new String[]{"HDMI 1", "HDMI 2", "HDMI 3", "HDMI 4", "BD/DVD", "BLUETOOTH", "USB", "TV", "AUX1", "PORTABLE",
			"OPTICAL", "AUX2", "ANALOG", "FM", "DAB", "COAXIAL", "--"};

	//
	// Activity lifecycle methods
	//

	@Override
	public void onAttach(Context context) {
		// The host must implement OnFragmentInteractionListener2, or attaching fails with a
		// RuntimeException.
		super.onAttach(context);
		// context must implement the listener
		if (context instanceof OnFragmentInteractionListener2)
			listener = (OnFragmentInteractionListener2) context;
		else
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener2");
		getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Reads the connected flag and the system type before any view exists, so the first onResume
	 * and showReceivedInput can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) activity.getApplication());
		app = appRef.get();
		pendingRefresh = app.getConnectedFlag();
		systemInput = app.getParamById(DeviceStatusKeys.SYSTEM_TYPE);
	}

	/**
	 * Stores the reported input and re-marks the buttons; the name lookup depends on systemInput,
	 * so that must be set first.
	 */
	private void showReceivedInput(int inputValue) {
		currentInput = inputValue;
		String str = getString(ParameterManager.getInputNameRes(systemInput, currentInput));
		new StringBuilder().append(str).append(" (received from system)");
		updateInputButtons(currentInput);
	}

	/**
	 * inputSettingsById must be filled before rebuildInputButtons runs, because that method reads
	 * it for every visible cell.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_input, container, false);
		// Focus in touch mode lets the root view receive the Back key through InputKeyListener.
		rootView.setOnKeyListener(new InputKeyListener(this));
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		inputConfig = new InputTable();
		int[][] inputSettings = inputConfig.getInputSettings();

		if (inputSettingsById == null) {
			inputSettingsById = new SparseArray();
		} else {
			inputSettingsById.clear();
		}
		if (inputSettings != null) {
			// Each row is stored under the id in its element 0; for a row {id, r1 ... r9}, column
			// 0 gets r1 and column 8 gets r9, so a row needs at least ten elements.
			for (int inputConfigIndex = 0; inputConfigIndex < inputSettings.length; inputConfigIndex++) {
				SparseIntArray inputMapping = new SparseIntArray();
				inputMapping.put(slotZeroB, inputSettings[inputConfigIndex][1]);
				inputMapping.put(slotOneB, inputSettings[inputConfigIndex][2]);
				inputMapping.put(slotTwoB, inputSettings[inputConfigIndex][3]);
				inputMapping.put(slotThreeB, inputSettings[inputConfigIndex][4]);
				inputMapping.put(slotFourB, inputSettings[inputConfigIndex][5]);
				inputMapping.put(slotFiveB, inputSettings[inputConfigIndex][6]);
				inputMapping.put(slotSixB, inputSettings[inputConfigIndex][7]);
				inputMapping.put(slotSevenB, inputSettings[inputConfigIndex][8]);
				inputMapping.put(slotEightB, inputSettings[inputConfigIndex][9]);

				inputSettingsById.put(inputSettings[inputConfigIndex][0], inputMapping);
			}
		}

		Build.MANUFACTURER.equals("Amazon");

		currentInput = app.getParamByKey(KeyId.KEY_ID_SYS_INPUT);
		// Graphical back button
		FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.navi_input);
		String title = getString(R.string.str_title_input);
		naviBar = new NaviBarHelper(appRef.get(), layout, title);
		layout.findViewById(R.id.layNaviBack).setOnTouchListener(this);
		rebuildInputButtons();

		// A positive title bar offset pushes the background image down by that amount through top
		// padding.
		int offset = ApplicationCommon.getTitleBarOffset();

		if (offset > 0) {
			ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_input_background);
			bgImage.setPadding(0, offset, 0, 0);
		}

		// Screen tracking runs only on a fresh creation, not when the view is restored from saved
		// state.
		if (null == savedInstanceState) {
			app.trackScreen(3);
		}
		super.onResume();
		return rootView;
	}

	/**
	 * Releases the view tree, stops nav bar callbacks and clears the tables; the tables are
	 * cleared without null checks, so onCreateView must have run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		UiUtils.releaseView(rootView.findViewById(R.id.root_input));

		if (naviBar != null) {
			naviBar.cancelPendingCallbacks();
			FrameLayout naviLayout = (FrameLayout) rootView.findViewById(R.id.navi_input);
			naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(null);
			naviBar = null;
		}

		layoutGroupIds.clear();
		layoutInputIds.clear();
		menuIdToSettings.clear();
		inputSettingsById.clear();

		inputConfig.release();
		inputConfig = null;
	}

	/**
	 * Clearing resumed keeps onComplete from closing the fragment while paused; the connection is
	 * paused and any nav bar press is cancelled.
	 */
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;

		appRef.get().pauseConnection(false);

		naviBar.cancelPress();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		ApplicationCommon app = appRef.get();

		// Without the main session the fragment closes itself, and the connection resumes with
		// false instead of pendingRefresh.
		boolean fragmentChanged = pendingRefresh;
		boolean mainSession = app.getSessionFlag();
		if (!mainSession) {
			closeFragment();
			fragmentChanged = false;
		}
		app.resumeConnection(fragmentChanged, getActivity());

		// On every resume the selection is refreshed from the device's current input.
		int currentInput = app.getParamByKey(KeyId.KEY_ID_SYS_INPUT);
		showReceivedInput(currentInput);

		naviBar.scheduleHighlightReset();

		// Background swallows touches
		ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_input_background);
		bgImage.setImageDrawable(null);
		bgImage.setImageBitmap(app.getBgBitmap());
		bgImage.setClickable(true);
		bgImage.setOnTouchListener(this);
		bgImage.setSoundEffectsEnabled(false);
		bgImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		rootView.findViewById(R.id.root_input).setSoundEffectsEnabled(false);
		rootView.findViewById(R.id.root_input).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		View naviBack = rootView.findViewById(R.id.layNaviBack);
		naviBack.setOnClickListener(this);
	}

	/**
	 * Drops the background drawable when stopped; onResume sets it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		ImageView bgImage = (ImageView) rootView.findViewById(R.id.img_input_background);
		bgImage.setImageDrawable(null);
	}

	//
	// Widget callback methods
	//

	@Override
	public final void onClick(View v) {
		// Handles taps on an input button: it plays the click tone and, if the device is ready,
		// sends a value chosen from the tables.
		int i = v.getId();
		ApplicationCommon app = appRef.get();
		app.getDeviceControl();

		switch (i) {
		case R.id.img_input_btn: {
			app.playClickTone();
			if (app.isDeviceReady()) {
				// The tapped image sits two levels inside the cell layout, and that layout's id is
				// a key of layoutInputIds.
				int cellId = ((LinearLayout) v.getParent().getParent())
						.getId();
				// Sub index to column: index 0 picks column 3, index 1 column 5 and index 2 column
				// 7.
				final int[] subButtonIds = { slotThreeB, slotFiveB, slotSevenB };
				int maxInputValue = app.getParamByKeyIndex(
						KeyId.KEY_ID_SYS_INPUT, ParameterRange.MAX);
				int minInputValue = app.getParamByKeyIndex(
						KeyId.KEY_ID_SYS_INPUT, ParameterRange.MIN);
				int curInput = currentInput;
				if (minInputValue <= curInput && curInput <= maxInputValue) {
					int tappedInputId = layoutInputIds.get(cellId, 0);

					inputConfig.getClass();
					// A cell with no recorded input reads as 0 and the tap is ignored.
					if (tappedInputId != 0) {
						SparseIntArray inputMenuSettings = new SparseIntArray();
						int selectedInputId = 0;

						// selectedInputId becomes the id of the button owning the current input,
						// or 0 if no button owns it.
						inputMenuSettings = (SparseIntArray) menuIdToSettings.get(curInput);
						if (inputMenuSettings != null) {
							inputConfig.getClass();
							selectedInputId = inputMenuSettings.get(slotZeroAlt, 0);
						}

						// The upper byte of an input id is its button group
						int inputKeyMask = 0xFF00;
						int group = tappedInputId & inputKeyMask;

						inputConfig.getClass();

						if (tappedInputId == selectedInputId) {
							// Pressing the selected button again steps through its sub inputs
							inputConfig.getClass();
							// Group 0x200 cycles over two columns: sub index 0 becomes 1 (column
							// 5) and 1 wraps to 0 (column 3); a missing slot defaults to 3, which
							// also wraps to 0.
							if (group == 0x200) {
								int subIndex = 1;

								// Non-null here, because tappedInputId is non-zero and matched a value
								// read from this same entry.
								inputMenuSettings = (SparseIntArray) menuIdToSettings.get(curInput);
								subIndex = inputMenuSettings.get(slotOneB,
										slotThree);

								subIndex++;

								if (subIndex > slotOneB)
									subIndex = slotZeroB;

								int column = subButtonIds[subIndex];

								SparseIntArray settings2 = (SparseIntArray) inputSettingsById
										.get(tappedInputId);
								int paramValue = settings2.get(column, 16);

								// A column read as 16 is absent for this input, so nothing is
								// sent.
								if (paramValue != 16) {
									app.setParam(KeyId.KEY_ID_SYS_INPUT,
											ButtonDirection.DIRECT, paramValue, false);
								}

							}
							else if (group == 0x300) {
								// Group 0x300 cycles over three columns: sub index 0 goes to 1
								// (column 5), 1 to 2 (column 7), and 2 wraps to 0 (column 3).
								int subIndex = slotZeroB;

								inputMenuSettings = (SparseIntArray) menuIdToSettings.get(curInput);
								subIndex = inputMenuSettings.get(slotOneB, slotThree);

								subIndex++;

								if (subIndex > slotTwoB)
									subIndex = slotZeroB;

								int column = subButtonIds[subIndex];

								SparseIntArray settings2 = (SparseIntArray) inputSettingsById
										.get(tappedInputId);
								int paramValue = settings2.get(column, 16);

								if (paramValue != 16) {
									app.setParam(KeyId.KEY_ID_SYS_INPUT,
											ButtonDirection.DIRECT, paramValue, false);
								}
							}

						} else {
							// Tapping a button that is not selected sends its column 3 value, or
							// its column 1 value for groups 0x200 and 0x300.
							int column = slotThreeB;

							if (group == 0x200 || group == 0x300) {
								column = slotOneB;
							}

							SparseIntArray settings2 = (SparseIntArray) inputSettingsById
									.get(tappedInputId);
							int paramValue = settings2.get(column, 16);

							app.setParam(KeyId.KEY_ID_SYS_INPUT,
									ButtonDirection.DIRECT, paramValue, false);
						}

					}
				}
			}

			break;
		}

		default: {
			break;
		}
		}
	}

	/**
	 * Removes this fragment and then tells the host with value 0; the Back key, the back bar,
	 * session loss, onKeyChanged and onComplete all close through here.
	 */
	void closeFragment() {
		getActivity();
		getFragmentManager().beginTransaction().remove(this).commit();
		listener.onValueChanged(0);
	}

	/**
	 * Rebuilds the cell tables from InputTable's input ids and layout ids, paired by position; if
	 * either array does not have exactly 8 entries, the tables stay empty.
	 */
	private void rebuildInputButtons() {
		inputConfig.getClass();
		if (layoutGroupIds == null) {
			layoutGroupIds = new SparseIntArray();
		} else {
			layoutGroupIds.clear();
		}
		if (layoutInputIds == null) {
			layoutInputIds = new SparseIntArray();
		} else {
			layoutInputIds.clear();
		}
		if (menuIdToSettings == null) {
			menuIdToSettings = new SparseArray();
		} else {
			menuIdToSettings.clear();
		}

		// リソースIdテーブル取得
		int[] inputTable = inputConfig.getInputIds();
		int[] layoutTable = inputConfig.getLayoutIds();

		if (layoutTable.length == 8 && inputTable.length == 8) {
			for (int ii = 0; ii < layoutTable.length; ii++) {
				int layoutId = layoutTable[ii];
				int inputId = inputTable[ii];
				LinearLayout inputBtnLay = (LinearLayout) rootView
						.findViewById(layoutId);
				if (inputBtnLay != null) {
					FrameLayout laybtn = ((FrameLayout) inputBtnLay
							.findViewById(R.id.lay_input_button));
					inputConfig.getClass();
					// Input id 0 hides the cell and removes its click listener.
					if (inputId == 0) {
						inputBtnLay.setVisibility(View.GONE);
						laybtn.findViewById(R.id.img_input_btn)
								.setOnClickListener(null);
					} else {
						inputBtnLay.setVisibility(View.VISIBLE);
						laybtn.findViewById(R.id.img_input_btn)
								.setOnClickListener(this);
						FrameLayout subLayout = ((FrameLayout) inputBtnLay
								.findViewById(R.id.lay_input_group0));

						SparseIntArray settings2 = (SparseIntArray) inputSettingsById
								.get(inputId);
						inputConfig.getClass();
						int groupIconResourceId = settings2.get(slotZeroB, 0);
						SparseIntArray settings3 = (SparseIntArray) inputSettingsById
								.get(inputId);
						inputConfig.getClass();
						int menuId = settings3.get(slotThreeB, 16);
						SparseIntArray settings4 = (SparseIntArray) inputSettingsById
								.get(inputId);
						inputConfig.getClass();
						int inputTextId = settings4.get(slotFourB, 0);

						inputConfig.getClass();
						// The upper byte groups inputs: 0x0000 and 0x0200 show the icon and name
						// from columns 0 and 4, 0x0100 hides them, and any other group skips the
						// rest of the cell, so it gets no entry in any table.
						int group = inputId & 0xFF00;
						inputConfig.getClass();
						if (group == 0x0000 || group == 0x0200) {
							subLayout.setVisibility(View.VISIBLE);

							ImageView subIcon = (ImageView) inputBtnLay
									.findViewById(R.id.img_input_grp0_icon);
							subIcon.setImageResource(groupIconResourceId);

							TextView subName = (TextView) inputBtnLay
									.findViewById(R.id.txt_input_grp0_name);
							subName.setText(getString(inputTextId));

						} else {
							inputConfig.getClass();
							if (group == 0x0100) {
								subLayout.setVisibility(View.GONE);
							}
							else {
								inputConfig.getClass();
								if (group == 0x0200) {
									subLayout.setVisibility(View.GONE);
								} else {
									inputConfig.getClass();
									if (group == 0x0300) {
										subLayout.setVisibility(View.GONE);
									} else {
										// Unknown group: the button is not registered
										continue;
									}
								}
							}
						}

						inputConfig.getClass();
						// A column 3 value other than 16 becomes the button's main value, with sub
						// index 0.
						if (menuId != 16) {
							SparseIntArray inputMenuSettings = new SparseIntArray();
							inputMenuSettings.put(slotZeroAlt, inputId);
							inputMenuSettings.put(slotOneAlt, slotZeroB);
							menuIdToSettings.put(menuId, inputMenuSettings);
						}
						// The other inputs of a group point at the same cell, with their sub index.
						int[] subColumns = { slotFiveB, slotSevenB };
						for (int sub = 0; sub < subColumns.length; sub++) {
							// For example, an input whose column 7 holds value v gets v mapped to
							// {inputId, 2}, so a later tap on that button steps on from sub index
							// 2.
							int subInput = settings3.get(subColumns[sub], 16);
							if (subInput != 16) {
								SparseIntArray subSettings = new SparseIntArray();
								subSettings.put(slotZeroAlt, inputId);
								subSettings.put(slotOneAlt, sub + 1);
								menuIdToSettings.put(subInput, subSettings);
							}
						}

					}

					// Both layout tables are keyed by layout id and written together, so
					// updateInputButtons can pair them by index.
					SparseIntArray menuSettings = (SparseIntArray) inputSettingsById
							.get(inputId);
					int layoutGroupId = menuSettings.get(slotThreeB, 0);
					layoutGroupIds.put(layoutId, layoutGroupId);
					layoutInputIds.put(layoutId, inputId);
				}
			}
		} else {
			String.format("setInputButtons error menuID.length[%d] btnLayout.length[%d]", layoutTable.length, inputTable.length);
		}
	}

	/**
	 * Background touches are consumed so they never reach the views behind it. Back bar touches go
	 * to naviBar.handleTouch with the extended touch area, and the fragment closes when that call
	 * returns true.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		switch (view.getId()) {
		case R.id.img_input_background:
			result = true;
			break;
		case R.id.layNaviBack: {
			FrameLayout navi = (FrameLayout) rootView
					.findViewById(R.id.navi_input);
			int touchArea = (int) getResources().getDimension(
					R.dimen.dim_com_btn_area_plus);
			if (naviBar.handleTouch(view, event, navi, touchArea)) {
				closeFragment();
			}
			result = true;
			break;
		}
		}
		return result;
	}

	/** Marks the button of the given input as selected */
	private void updateInputButtons(int input) {
		// Finds the owning button id through menuIdToSettings; it is 0 when the input is 16 or not
		// mapped.
		int index;

		inputConfig.getClass();
		int recvInput = 0;
		if (input != 16) {

			SparseIntArray inputMenuSettings = new SparseIntArray();

			inputMenuSettings = (SparseIntArray) menuIdToSettings.get(input);
			if (inputMenuSettings != null) {
				inputConfig.getClass();
				recvInput = inputMenuSettings.get(slotZeroAlt, 0);
			}

		}
		// Index i of both tables refers to the same cell, because they share keys and
		// SparseIntArray keeps its keys sorted.
		for (index = 0; index < layoutGroupIds.size(); index++) {
			int id = layoutGroupIds.keyAt(index);
			int inputId = layoutInputIds.valueAt(index);
			LinearLayout subLay = (LinearLayout) rootView.findViewById(id);
			ImageView mainBtn = (ImageView) subLay
					.findViewById(R.id.img_input_btn);
			if (mainBtn != null) {
				// Selects the cell whose input id equals the owning id, shows its check image and
				// rewrites its accessibility description.
				boolean isSelected = recvInput == inputId;
				mainBtn.setSelected(isSelected);

				int showOrHide = isSelected ? View.VISIBLE
						: View.INVISIBLE;

				ImageView mainChk = (ImageView) subLay
						.findViewById(R.id.img_input_checkon);
				mainChk.setVisibility(showOrHide);
				int buttonDescriptionStringId = 0;
				SparseIntArray settings2 = (SparseIntArray) inputSettingsById
						.get(inputId);
				inputConfig.getClass();
				buttonDescriptionStringId = settings2.get(slotFourB, 0);

				String buttonDescriptionPrefix = AccessibilityHelper.buildItemDescription(getActivity(),
						buttonDescriptionStringId, isSelected);

				FrameLayout buttonLayout = (FrameLayout) subLay
						.findViewById(R.id.lay_input_button);
				buttonLayout.setContentDescription(buttonDescriptionPrefix);

				inputConfig.getClass();
				int groupMask = 0xFF00;
				int group = inputId & groupMask;

				inputConfig.getClass();
				if (group == 0x100) {

				}
				else {
					inputConfig.getClass();
					if (group == 0x200) {

					} else {
						inputConfig.getClass();
					}
				}

			}
		}
	}

	/**
	 * A new input report re-marks the buttons, and an intellibeam state other than 0 or 1 closes
	 * the screen.
	 */
	@Override
	public void onKeyChanged(KeyId keyId, int value) {
		switch (keyId) {
		case KEY_ID_SYS_INPUT:
			showReceivedInput(value);
			break;
		case KEY_ID_INTELLIBEAM_STATE:
			if ((value != 0) && (value != 1))
				closeFragment();
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Reads the system type at index SYSTEM_TYPE - 1; only a change rebuilds the buttons and
	 * re-marks the current input.
	 */
	@Override
	public void onValuesChanged(int[] values) {
		int newInput = values[DeviceStatusKeys.SYSTEM_TYPE
				- 1];
		if (systemInput != newInput) {
			systemInput = newInput;
			rebuildInputButtons();
			ApplicationCommon app = appRef.get();
			int input = app.getParamByKey(KeyId.KEY_ID_SYS_INPUT);
			showReceivedInput(input);
		}
		return;
	}

	/**
	 * When device control exists, a true refreshConnectedFlag marks a refresh as pending; a later
	 * completion with the flag false closes the fragment if it is resumed and a refresh was
	 * pending.
	 */
	@Override
	public void onComplete() {
		ApplicationCommon app = appRef.get();
		if (app.hasDeviceControl()) {
			if (app.refreshConnectedFlag()) {
				pendingRefresh = true;
			} else {
				if (resumed && pendingRefresh) {
					pendingRefresh = false;
					closeFragment();
				}
			}
		}
	}

	/**
	 * Passes results to the device control only when the app has one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationCommon app = appRef.get();
		if (app.hasDeviceControl()) {
			app.getDeviceControl().handleActivityResult(requestCode, resultCode, data, getActivity());
		}
	}
}
