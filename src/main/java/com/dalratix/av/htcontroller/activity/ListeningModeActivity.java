/*
 * Shows up to six listening-mode menus built from a mode table, marks the menu that holds the
 * device's current sound mode, and passes a new sound mode to the application when a menu button
 * is tapped. onCreate loads modeConfigs from ListeningModeTable rows and reads the current
 * parameters. It then calls setupButtons, which fills the lookup maps, and updateSelection, which
 * reads them, so setupButtons must run first. The device callbacks rebuild the menus when the
 * sound output crosses into or out of type 1, and redraw the selection when the sound mode
 * changes. onClick looks up the mode to send in the same maps, and a second tap on a selected
 * grouped menu cycles through its types.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.ListeningModeTable;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

public class ListeningModeActivity extends Activity implements View.OnClickListener, View.OnTouchListener, CompletionListener, SettingListener {
	public final String logTag = "TVPApp.LMD";
	/**
	 * Set true in onResume and false in onPause; onComplete only finishes the activity while this
	 * is true.
	 */
	private boolean resumed = false;

	private ListeningModeTable modeHelper = null;
	/**
	 * Last sound mode read from the application or reported by the device; onClick compares taps
	 * against this value.
	 */
	private int soundMode = 0xff;

	/**
	 * Keyed by menu layout id, with slot 3 of that menu's config as the value. updateSelection
	 * uses it only to walk the menus by index.
	 */
	private SparseIntArray viewToGroup = new SparseIntArray();
	/**
	 * Menu layout id to that menu's mode id, filled with the same keys as viewToGroup so that
	 * index i names the same menu in both. onClick turns a tapped layout id into a mode id here.
	 */
	private SparseIntArray viewToMenuId = new SparseIntArray();
	/**
	 * onValuesChanged rebuilds the menus only when the reported output differs from this value.
	 */
	private int selectedOutput = 27; // dummy

	private final int indexNone = 0;
	private final int indexOne = 1;
	private final int indexTwo = 2;
	private final int indexThree = 3;

	private final int typeNormal = 0;
	private final int typeAlternate = 1;

	/**
	 * Sound mode value (slot 3 or slot 5 of a menu's config) to the owning menu and its type.
	 * Filled by setupButtons; a later menu with the same value overwrites an earlier one.
	 */
	private SparseArray<SparseIntArray> menuIdMap = new SparseArray<SparseIntArray>();

	private final int slot0 = 0;
	private final int slot1 = 1;
	private final int slot2 = 2;
	private final int slot3 = 3;
	private final int slot4 = 4;
	private final int slot5 = 5;
	private final int slot6 = 6;
	private final int slot7 = 7;
	private final int slot8 = 8;

	/**
	 * Mode id to slots 0–8 from one table row. Slot 0 is the icon, 2 is the group name, 3/5 are
	 * the first and second mode values with names in 4/6, and onClick also reads slots 1 and 7.
	 */
	private SparseArray<SparseIntArray> modeConfigs = new SparseArray<SparseIntArray>();

	private WeakReference appRef;
	/**
	 * Last KEY_ID_SOUND_OUTPUT value; when it is 1, sound modes pass through mapModeIndex before
	 * any lookup.
	 */
	private int modeType = 6;
	private NaviBarHelper naviBar = null;
	/**
	 * Starts from the application's connected flag. onComplete sets it while refreshConnectedFlag
	 * is true and finishes the activity once that flag drops while resumed. onResume passes it to
	 * resumeConnection as the refresh flag.
	 */
	private boolean closeOnDisconnect = false;
	private final SparseArray outputLabels = new OutputLabelMap(this);

	/**
	 * Folds raw mode values into 0 or 1 and returns 255 for anything else. For example, 4 gives 0,
	 * 9 gives 1 and 2 gives 255.
	 */
	private static int mapModeIndex(int i) {
		int m;

		switch (i) {
		case 0:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			m = 0;  // typeNormal = index 0
			break;
		case 1:
		case 9:
			m = 1;  // typeAlternate = index 1
			break;
		default:
			m = 255;
			break;
		}

		return m;
	}

	/**
	 * Rebuilds all three maps from the mode ids for the current modeType. If either id list does
	 * not have exactly six entries, the method returns with the maps left empty.
	 */
	private void setupButtons() {
		viewToGroup.clear();
		viewToMenuId.clear();
		menuIdMap.clear();

		// modes and menus are paired by index: modes[i] belongs to the menu layout menus[i].
		int[] modes = modeHelper.getModeIds(modeType);
		int[] menus = modeHelper.getMenuIds();
		if ((menus.length != 6) || (modes.length != 6)) {
			return;
		}

		for (int i = 0; i < 6; i++) {
			int menuId = menus[i];
			int modeId = modes[i];
			LinearLayout menu = (LinearLayout)findViewById(menuId);
			if (menu == null) continue;

			FrameLayout button = (FrameLayout)menu.findViewById(R.id.lay_listening_button);

			// mode id 0 means no mode on this menu
			if (modeId != 0) {
				menu.setVisibility(View.VISIBLE);
				button.findViewById(R.id.img_listening_btn).setOnClickListener(this);

				FrameLayout group0 = (FrameLayout)menu.findViewById(R.id.lay_listening_group0);
				FrameLayout group2 = (FrameLayout)menu.findViewById(R.id.lay_listening_group2);

				// 255 in slots 3 and 5 means the menu has no first or second mode.
				int iconId = modeConfigs.get(modeId).get(0, 0);
				int groupNameId = modeConfigs.get(modeId).get(2, 0);
				int idOne = modeConfigs.get(modeId).get(3, 255);
				int idTwo = modeConfigs.get(modeId).get(5, 255);
				int nameOne = modeConfigs.get(modeId).get(4, 0);
				int nameTwo = modeConfigs.get(modeId).get(6, 0);

				// the high byte of the mode id selects the menu group
				if ((modeId & 0xff00) == 0) {
					group0.setVisibility(View.VISIBLE);
					group2.setVisibility(View.GONE);

					ImageView item = (ImageView)menu.findViewById(R.id.img_listening_grp0_icon);
					item.setImageResource(iconId);

					TextView text = (TextView)menu.findViewById(R.id.txt_listening_grp0_name);
					text.setText(getString(nameOne));
				} else if ((modeId & 0xff00) == 256) {
					group0.setVisibility(View.GONE);
					group2.setVisibility(View.GONE);
				} else if ((modeId & 0xff00) == 512) {
					group0.setVisibility(View.GONE);
					group2.setVisibility(View.VISIBLE);

					ImageView item = (ImageView)menu.findViewById(R.id.img_listening_grp2_icon);
					item.setImageResource(iconId);

					TextView text = (TextView)menu.findViewById(R.id.txt_listening_grp2_grpname);
					text.setText(getString(groupNameId));

					text = (TextView)menu.findViewById(R.id.txt_listening_grp2_name1);
					text.setText(getString(nameOne));

					text = (TextView)menu.findViewById(R.id.txt_listening_grp2_name2);
					text.setText(getString(nameTwo));

				} else if ((modeId & 0xff00) == 768) {
					group0.setVisibility(View.GONE);
					group2.setVisibility(View.GONE);
				} else {
					// An unknown high byte skips registration, so that menu is never highlighted,
					// and onClick gets 0 from viewToMenuId and sends nothing.
					continue;
				}

				// key 0: mode id of the menu, key 1: type within the menu
				if (idOne != 255) {
					// For example, if slot 3 holds 5 and slot 5 holds 6, sound mode 5 maps to this
					// menu as the normal type and 6 maps to it as the alternate type.
					SparseIntArray idTypeMapping = new SparseIntArray();
					idTypeMapping.put(0, modeId);
					idTypeMapping.put(1, typeNormal);
					menuIdMap.put(idOne, idTypeMapping);
				}

				if (idTwo != 255) {
					SparseIntArray idTypeMapping = new SparseIntArray();
					idTypeMapping.put(0, modeId);
					idTypeMapping.put(1, typeAlternate);
					menuIdMap.put(idTwo, idTypeMapping);
				}
			} else {
				menu.setVisibility(View.GONE);
				button.findViewById(R.id.img_listening_btn).setOnClickListener(null);
			}

			// Runs for menus with mode id 0 as well, so hidden menus still appear in both maps.
			int modeGroup = modeConfigs.get(modeId).get(3, 0);
			viewToGroup.put(menuId, modeGroup);
			viewToMenuId.put(menuId, modeId);
		}
	}

	/**
	 * Takes selectedMenuId and selectedType from menuIdMap for the current mode, then updates
	 * every registered menu. If the mode is 255 or unknown, selectedMenuId stays 0 and
	 * selectedType stays indexThree.
	 */
	private void updateSelection(int soundMode) {
		if (modeType == 1) {
			soundMode = mapModeIndex(soundMode);
		}

		int selectedMenuId = 0;
		int selectedType = indexThree;
		if (soundMode != 255) {
			SparseIntArray idTypeMapping = menuIdMap.get(soundMode);
			if (idTypeMapping != null) {
				selectedMenuId = idTypeMapping.get(0, 0);
				selectedType = idTypeMapping.get(1, indexThree);
			}
		}

		// Reads keys from viewToGroup and values from viewToMenuId at the same index; this relies
		// on setupButtons putting identical keys in both.
		for (int i = 0; i < viewToGroup.size(); i++) {
			int resId = viewToGroup.keyAt(i);
			LinearLayout item = (LinearLayout)findViewById(resId);
			int menuId = viewToMenuId.valueAt(i);
			ImageView buttonIcon = (ImageView)item.findViewById(R.id.img_listening_btn);
			if (buttonIcon != null) {
				boolean isSelected = (selectedMenuId == menuId);
				buttonIcon.setSelected(isSelected);

				int visibility = (isSelected) ? View.VISIBLE : View.INVISIBLE;
				// menu 2 is the target mode and shows the target icon instead of the check mark
				if (menuId == 2) {
					item.findViewById(R.id.img_listening_checkon).setVisibility(View.GONE);
					item.findViewById(R.id.img_listening_target_icon).setVisibility(visibility);
				} else {
					item.findViewById(R.id.img_listening_checkon).setVisibility(visibility);
					item.findViewById(R.id.img_listening_target_icon).setVisibility(View.GONE);
				}

				// The high byte decides the accessibility text. Byte 0 gets a single-item
				// description, and byte 2 gets a group description naming the chosen type.
				int mode = menuId & 0xff00;

				switch (mode) {
					case 0: {
						int nameId = modeConfigs.get(menuId).get(4, 0);
						String description = AccessibilityHelper.buildItemDescription(this, nameId, isSelected);
						FrameLayout button = (FrameLayout)item.findViewById(R.id.lay_listening_button);
						button.setContentDescription(description);
						break;
					}
					case 256:
						break;
					case 512: {
						item.findViewById(R.id.img_listening_grp2_frame1).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.img_listening_grp2_frame2).setVisibility(View.INVISIBLE);

						// typeNameId stays 0 when the menu is not selected, so the description
						// then names only the group.
						int typeNameId = 0;
						if (isSelected) {
							// The normal type frames item 1 and names slot 4; any other type
							// frames item 2 and names slot 6.
							if (selectedType == typeNormal) {
								item.findViewById(R.id.img_listening_grp2_frame1).setVisibility(View.VISIBLE);
								typeNameId = modeConfigs.get(menuId).get(4, 0);
							} else {
								item.findViewById(R.id.img_listening_grp2_frame2).setVisibility(View.VISIBLE);
								typeNameId = modeConfigs.get(menuId).get(6, 0);
							}
						}

						int groupNameId = modeConfigs.get(menuId).get(2, 0);
						String description = AccessibilityHelper.buildGroupDescription(this, groupNameId, typeNameId, isSelected);
						FrameLayout button = (FrameLayout)item.findViewById(R.id.lay_listening_button);
						button.setContentDescription(description);
						break;
					}
					case 768:
						break;
					default:
						break;
				}
			}
		}
	}

	private void onSoundModeChanged(int value) {
		// Storing the value before redrawing keeps onClick's comparison in step with what is
		// shown.
		soundMode = value;

		int resId = UiUtils.getListeningModeNameRes(soundMode, modeType);
		final String simpleName = getString(resId);

		String msg = simpleName + " (received from system)";

		updateSelection(soundMode);
	}

	/**
	 * Returns true only when the output moves into or out of type 1, the one case in which mode
	 * lookups change. 6→1 gives false^true = true, 1→1 gives true^true = false, and 3→6 gives
	 * false^false = false.
	 */
	private boolean updateModeType(int value) {
		boolean soundOutputChanged = (modeType == 1);
		soundOutputChanged ^= (value == 1);
		modeType = value;
		return soundOutputChanged;
	}

	@Override
	public final void onKeyChanged(KeyId key, int value) {
		switch (key) {
		case KEY_ID_SOUND_MODE: {
			onSoundModeChanged(value);
			break;
		}
		case KEY_ID_SOUND_OUTPUT: {
			// The mode-to-menu mapping has changed, so the current mode is read again from the
			// application after the rebuild.
			if (updateModeType(value)) {
				setupButtons();

				ApplicationCommon app = (ApplicationCommon)appRef.get();
				value = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
				onSoundModeChanged(value);
			}
			break;
		}
		case KEY_ID_INTELLIBEAM_STATE:
			// Any intellibeam state other than 0 or 1 closes the screen.
			if (value != 0 && value != 1) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onValuesChanged(int[] values) {
		// The status array is indexed one below the DeviceStatusKeys value.
		int value = values[DeviceStatusKeys.SELECTED_OUTPUT - 1];
		if (selectedOutput != value) {
			selectedOutput = value;
			setupButtons();

			ApplicationCommon app = (ApplicationCommon)appRef.get();
			value = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
			onSoundModeChanged(value);
		}
	}

	@Override
	public final void onComplete() {
		// Does nothing without device control.
		ApplicationCommon app = (ApplicationCommon)appRef.get();
		if (!app.hasDeviceControl()) {
			return;
		}
		if (app.refreshConnectedFlag()) {
			closeOnDisconnect = true;
		} else if (resumed && closeOnDisconnect) {
			closeOnDisconnect = false;
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the TargetActivity launched from onClick. If it returns RET_COM_GO_HOME,
		// the activity closes without tracking the screen. Any other request code goes to device
		// control and is not tracked either.
		boolean refreshScreen = true;
		ApplicationCommon app = (ApplicationCommon)appRef.get();
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				if (data.getBooleanExtra("RET_COM_GO_HOME", false)) {
					refreshScreen = false;
					finish();
				}
			}
			break;
		default:
			refreshScreen = false;
			if (app.hasDeviceControl()) {
				app.getDeviceControl().handleActivityResult(requestCode, resultCode, data, this);
			}
			break;
		}

		if (refreshScreen) {
			app.trackScreen(13);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_listening_btn:
			ApplicationCommon app = (ApplicationCommon)appRef.get();
			app.playClickTone();
			if (app.isDeviceReady()) {
				// The button sits inside lay_listening_button inside the menu LinearLayout, so the
				// grandparent's id is the key for viewToMenuId.
				LinearLayout container = (LinearLayout)view.getParent().getParent();
				int menuId = container.getId();
				int oldSoundMode = soundMode;
				int newSoundMode = soundMode;

				// Maps types 0, 1 and 2 to the config slots that hold their mode values.
				int[] typeSlots = new int[3];
				typeSlots[0] = 3;
				typeSlots[1] = 5;
				typeSlots[2] = 7;

				app = (ApplicationCommon)appRef.get();
				int pickedMode;
				int max = app.getParamByKeyIndex(KeyId.KEY_ID_SOUND_MODE, ParameterRange.MAX);
				int min = app.getParamByKeyIndex(KeyId.KEY_ID_SOUND_MODE, ParameterRange.MIN);
				// A current mode outside the device's min..max range leaves pickedMode at 255 and
				// sends nothing.
				if ((min > newSoundMode) || (newSoundMode > max)) {
					pickedMode = 255;
				} else {
					int modeId = newSoundMode;
					if (modeType == 1) {
						modeId = mapModeIndex(newSoundMode);
					}

					// From here menuId holds the menu's mode id, not the layout id.
					menuId = viewToMenuId.get(menuId, 0);
					pickedMode = 255;
					if (menuId != 0) {
						SparseIntArray idTypeMapping = menuIdMap.get(modeId);
						int selectedMenuId = (idTypeMapping != null) ? idTypeMapping.get(0, 0) : 0;

						pickedMode = newSoundMode;
						// Tapping an unselected menu sends its first mode. That is slot 3 for high
						// bytes 0 and 1, and slot 1 for high bytes 2 and 3. For example, tapping
						// menu 0x205 sends modeConfigs[0x205] slot 1.
						if (menuId != selectedMenuId) {
							int typeId = 3;
							switch (menuId & 0xff00) {
							case 0:
								typeId = 3;
								break;
							case 256:
								typeId = 3;
								break;
							case 512:
								typeId = 1;
								break;
							case 768:
								typeId = 1;
								break;
							}

							pickedMode = modeConfigs.get(menuId).get(typeId, 255);
							app.setParam(KeyId.KEY_ID_SOUND_MODE, ButtonDirection.DIRECT, pickedMode, false);
						} else {
							// A selected menu with high byte 0 or 1 keeps pickedMode equal to the
							// current mode and sends nothing.
							int type = typeNormal;
							int group = menuId & 0xff00;
							// tapping the selected grouped menu again rotates through its types
							if ((group == 512) || (group == 768)) {
								// Here menuId is non-zero and equals selectedMenuId, so
								// idTypeMapping is non-null. The next type wraps past 1 for 0x200
								// and past 2 for 0x300, and typeSlots turns types 0, 1, 2 into
								// slots 3, 5, 7. For example, 0x300 at type 1 gives type 2 and
								// slot 7; 0x200 at type 1 gives type 0 and slot 3.
								type = idTypeMapping.get(1, indexThree) + 1;
								int rotateMax = (group == 512) ? 1 : 2;
								type = (type > rotateMax) ? indexNone : type;
								type = typeSlots[type];

								pickedMode = modeConfigs.get(menuId).get(type, 255);
								if (pickedMode != 255) {
									app.setParam(KeyId.KEY_ID_SOUND_MODE, ButtonDirection.DIRECT, pickedMode, false);
								}
							}
						}
					}
				}
				newSoundMode = pickedMode;

				// The target settings open only when the current mode is 2 and the tap leaves it
				// at 2, which is a tap on the menu already selected. The result comes back as
				// request 10.
				if ((oldSoundMode == 2) && (newSoundMode == 2)) {
					Intent targetSetting = new Intent(getApplicationContext(), TargetActivity.class);
					startActivityForResult(targetSetting, 10);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listening);

		modeHelper = new ListeningModeTable();
		int[][] modeTable = modeHelper.getModeTable();
		if (modeTable != null) {
			// Each row needs at least ten columns: column 0 is the mode id and columns 1–9 become
			// slots 0–8.
			for (int i = 0; i < modeTable.length; i++) {
				SparseIntArray slots = new SparseIntArray();
				slots.put(slot0, modeTable[i][1]);
				slots.put(slot1, modeTable[i][2]);
				slots.put(slot2, modeTable[i][3]);
				slots.put(slot3, modeTable[i][4]);
				slots.put(slot4, modeTable[i][5]);
				slots.put(slot5, modeTable[i][6]);
				slots.put(slot6, modeTable[i][7]);
				slots.put(slot7, modeTable[i][8]);
				slots.put(slot8, modeTable[i][9]);
				modeConfigs.put(modeTable[i][0], slots);
			}
		}

		appRef = new WeakReference((ApplicationCommon)getApplication());

		ApplicationCommon app = (ApplicationCommon)appRef.get();
		closeOnDisconnect = app.getConnectedFlag();

		selectedOutput = app.getParamById(DeviceStatusKeys.SELECTED_OUTPUT);
		int value = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
		soundMode = value;
		TextView targetOut = (TextView)findViewById(R.id.text_listening_outout);
		targetOut.setVisibility(View.GONE);

		value = app.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT);
		updateModeType(value);

		FrameLayout headerLayout = (FrameLayout)findViewById(R.id.navi_listening);
		final String title = getString(R.string.str_title_listeningmode);
		naviBar = new NaviBarHelper((ApplicationCommon)appRef.get(), headerLayout, title);

		headerLayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);

		setupButtons();
		updateSelection(soundMode);

		int topPadding = ApplicationCommon.getTitleBarOffset();
		if (topPadding > 0) {
			ImageView back = (ImageView)findViewById(R.id.img_listening_background);
			back.setPadding(0, topPadding, 0, 0);
		}

		// The screen is tracked only on a fresh start, not on recreation from saved state.
		if (savedInstanceState == null) {
			app.trackScreen(13);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiUtils.releaseView(findViewById(R.id.root_listening));
		if (naviBar != null) {
			naviBar.cancelPendingCallbacks();
			FrameLayout header = (FrameLayout)findViewById(R.id.navi_listening);
			View backBtn = header.findViewById(R.id.layNaviBack);
			backBtn.setOnTouchListener(null);
			naviBar = null;
		}

		viewToGroup.clear();
		viewToMenuId.clear();
		menuIdMap.clear();
		modeConfigs.clear();
		modeHelper.clearCaches();
		modeHelper = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing resumed first stops onComplete from finishing the activity while it is paused.
		resumed = false;

		((ApplicationCommon)appRef.get()).pauseConnection(false);
		naviBar.cancelPress();
	}

	@Override
	protected void onResume() {
		// If the session flag is false, the activity finishes but still resumes the connection,
		// with refresh forced to false. The menus are rebuilt only when the output crossed type 1
		// while paused. The sound mode is always read again.
		super.onResume();
		resumed = true;

		ApplicationCommon app = (ApplicationCommon)appRef.get();
		boolean refresh = closeOnDisconnect;
		if (!app.getSessionFlag()) {
			refresh = false;
			finish();
		}

		app.resumeConnection(refresh, this);

		if (updateModeType(app.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT))) {
			setupButtons();
		}
		onSoundModeChanged(app.getParamByKey(KeyId.KEY_ID_SOUND_MODE));
		naviBar.scheduleHighlightReset();

		ImageView back = (ImageView)findViewById(R.id.img_listening_background);
		// Clearing the drawable before setting the background bitmap matches onStop, which drops
		// the image while the activity is not visible.
		back.setImageDrawable(null);
		Bitmap bitmap = app.getBgBitmap();
		back.setImageBitmap(bitmap);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImageView back = (ImageView)findViewById(R.id.img_listening_background);
		back.setImageDrawable(null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean handled = false;
		switch (view.getId()) {
		case R.id.layNaviBack:
			FrameLayout header = (FrameLayout)findViewById(R.id.navi_listening);
			int touchmargin = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
			if (naviBar.handleTouch(view, motionEvent, header, touchmargin)) {
				finish();
			}
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}
}
