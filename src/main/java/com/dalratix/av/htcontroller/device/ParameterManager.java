package com.dalratix.av.htcontroller.device;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's parameter store and model tables. Holds the current value and the attributes
 * (ParameterRange) of every KeyId, and the 1-based status array (DeviceStatusKeys) from the
 * system-info report. A user's change goes to the BeamListener (the device control), a value the
 * device reported goes to the SettingListener (the screen). The model in the status array selects
 * the menu, format and table selectors below.
 */
public final class ParameterManager {

	// Selectors of the current model, set by selectModel.
	public static boolean enabled = false;
	public static int homeMenuType = 0;
	public static int listeningMenuType = 0;
	public static int altListeningMenuType = 0;
	public static int modelType = 0;
	public static int screenType = 0;
	// Report layouts and decoder tables, the same for every model.
	public static int initStatusFormat = 0;
	public static int inputStatusFormat = 1;
	public static int levelTableKey = 0;
	public static int rangeTableKey = 0;
	public static int versionDigits = 3;

	public static final HashMap<Byte, Integer> codeIndexMap = new ByteToIntMap();
	private static final SparseArray<Byte> modelCodes = new IntToByteMap();

	/** Model index to type label; a model without one (0, the demo) has no name. */
	public static final SparseArray<String> MODEL_TYPE_NAMES = new BarNameMap();
	public static final SparseBooleanArray POSITION_SUPPORT = new SparseBooleanArray();
	public static final SparseBooleanArray BEAM_SUPPORT = new SparseBooleanArray();
	/** The model switch's rows: every model with a code, 0 (the default, demo) first. */
	public static final int[] MODEL_PARAMS = new int[modelCodes.size()];

	private static final String[] TYPE_LABELS = {"[Bar1]", "[Bar2]", "[Base]", "[Rack]"};
	// Per type label: homeMenuType, listeningMenuType, altListeningMenuType, modelType,
	// screenType, then the flags position, beam, target, cinema DSP.
	private static final int[][] TYPE_ROWS = {
		{3, 2, 3, 0, 0, 1, 1, 1, 1},
		{2, 2, 2, 1, 0, 0, 1, 0, 1},
		{1, 1, 0, 4, 1, 1, 0, 0, 0},
		{0, 0, 0, 2, 1, 0, 0, 0, 0}};
	/** Models above this index are the newer ones, with the extended report control. */
	private static final int LAST_BASIC_MODEL = 16;
	private static final String MODEL_NAME_PREFIX = "SB-";

	private static final int[] values = new int[KeyId.values().length];
	private static final int[][] attributes = new int[KeyId.values().length][];
	private static final int[] status = new int[DeviceStatusKeys.values().length];

	private static BeamListener beamListener;
	private static SettingListener settingListener;

	static {
		for (KeyId key : KeyId.values()) {
			range(key, 0, 255, 0);
		}
		range(KeyId.KEY_ID_SYS_POWER, 0, 1, 0);
		range(KeyId.KEY_ID_SYS_BLUETOOTH_STANDBY, 0, 1, 0);
		range(KeyId.KEY_ID_SYS_INPUT, 0, 15, 0);
		range(KeyId.KEY_ID_SYS_VOLUME, 0, 50, 10);
		range(KeyId.KEY_ID_SYS_MUTE, 0, 1, 0);
		range(KeyId.KEY_ID_DSP, 0, 21, 0);
		range(KeyId.KEY_ID_SETUP_ID, 0, 3, 2);
		range(KeyId.KEY_ID_SETUP_WIDTH, 200, 800, 400);
		range(KeyId.KEY_ID_SETUP_LENGTH, 200, 800, 400);
		range(KeyId.KEY_ID_SETUP_OFFSET, 0, 800, 200);
		range(KeyId.KEY_ID_SETUP_DISTANCE, 100, 800, 300);
		range(KeyId.KEY_ID_SETUP_UNIT, 0, 1, 0);
		range(KeyId.KEY_ID_SETUP_TESTTONE, 0, 5, 0);
		range(KeyId.KEY_ID_SETUP_TESTTONE_TIME, 1, 255, 3);
		range(KeyId.KEY_ID_SETUP_TESTTONE_TYPE, 0, 3, 0);
		range(KeyId.KEY_ID_SOUND_OUTPUT, 0, 6, 0);
		range(KeyId.KEY_ID_SOUND_SWLEVEL, -6, 6, 0);
		range(KeyId.KEY_ID_SOUND_TONE_TREBLE, -6, 6, 0);
		range(KeyId.KEY_ID_SOUND_TONE_BASS, -6, 6, 0);
		for (KeyId key : new KeyId[]{KeyId.KEY_ID_SOUND_CLEARVOICE, KeyId.KEY_ID_SOUND_ENHANCER,
				KeyId.KEY_ID_SOUND_UNIVOLUME, KeyId.KEY_ID_SOUND_DIALOGLIFT, KeyId.KEY_ID_SOUND_ADAPTIVEDRC,
				KeyId.KEY_ID_SOUND_BASSEXT, KeyId.KEY_ID_IMG_LOCATION_STATE, KeyId.KEY_ID_DISP_STATE_SETUP,
				KeyId.KEY_ID_DISP_STATE_OPTION, KeyId.KEY_ID_DISP_STATE_DISABLE, KeyId.KEY_ID_HDMI_CEC_STATE,
				KeyId.KEY_ID_HDMI_CTRL}) {
			range(key, 0, 1, 0);
		}
		range(KeyId.KEY_ID_SOUND_MODE, 0, 10, 0);
		range(KeyId.KEY_ID_INTELLIBEAM_STATE, 0, 15, 0);
		range(KeyId.KEY_ID_INTELLIBEAM_MODE, 0, 2, 0);
		range(KeyId.KEY_ID_INTELLIBEAM_CMND, 0, 8, 0);
		for (int i = KeyId.KEY_ID_BEAM_CHLEVEL_FL.ordinal(); i <= KeyId.KEY_ID_BEAM_CHLEVEL_SR.ordinal(); i++) {
			// channel level 10..50 is -20..+20 around 30; beam angle 0..180 has straight ahead at 90
			range(KeyId.values()[i], 10, 50, 30);
			range(KeyId.values()[i + 5], 0, 180, 90);
		}
		range(KeyId.KEY_ID_IMG_LOCATION_LCH, -10, 10, 0);
		range(KeyId.KEY_ID_IMG_LOCATION_RCH, -10, 10, 0);
		// the target screen's angle: 0..180 with straight ahead at 90
		range(KeyId.KEY_ID_TARGET_ANGLE, 0, 180, 45);
		range(KeyId.KEY_ID_VOLUME_TRIM, -6, 6, 0);
		range(KeyId.KEY_ID_DISP_DIMMER, -2, 0, 0);
		range(KeyId.KEY_ID_DISP_OSD_LANGUAGE, 0, 10, 0);
		range(KeyId.KEY_ID_BEAM_OUTPUT_CH, 0, 2, 0);
		range(KeyId.KEY_ID_HDMI_CEC_ADDRESS, 0, 15, 0);
		range(KeyId.KEY_ID_UNDEF, 0, 0, 0);

		for (int i = 0; i < MODEL_TYPE_NAMES.size(); i++) {
			int model = MODEL_TYPE_NAMES.keyAt(i);
			POSITION_SUPPORT.put(model, typeRow(model)[5] != 0);
			BEAM_SUPPORT.put(model, typeRow(model)[6] != 0);
		}
		for (int i = 0; i < modelCodes.size(); i++) {
			MODEL_PARAMS[i] = modelCodes.keyAt(i);
		}
	}

	public ParameterManager(Activity host) {
	}

	private static void range(KeyId key, int min, int max, int def) {
		attributes[key.ordinal()] = new int[]{min, max, def, 1};
	}

	private static int[] typeRow(int model) {
		int type = Arrays.asList(TYPE_LABELS).indexOf(MODEL_TYPE_NAMES.get(model));
		return TYPE_ROWS[Math.max(type, 0)];
	}

	/** Puts every value at its default and selects model 0, the demo. */
	public static void initialize() {
		for (KeyId key : KeyId.values()) {
			values[key.ordinal()] = attributes[key.ordinal()][ParameterRange.DEFAULT];
		}
		Arrays.fill(status, 0);
		status[DeviceStatusKeys.MAX_VOLUME - 1] = getAttribute(KeyId.KEY_ID_SYS_VOLUME, ParameterRange.MAX);
		status[DeviceStatusKeys.VOLUME_LIMIT - 1] = getAttribute(KeyId.KEY_ID_SYS_VOLUME, ParameterRange.MAX);
		selectModel(0);
	}

	private static void selectModel(int model) {
		int[] row = typeRow(model);
		homeMenuType = row[0];
		listeningMenuType = row[1];
		altListeningMenuType = row[2];
		modelType = row[3];
		screenType = row[4];
		enabled = row[8] != 0;
		// the newer models take a test tone with time and type
		int longTone = model > LAST_BASIC_MODEL ? 1 : 0;
		attributes[KeyId.KEY_ID_SETUP_TESTTONE_TIME.ordinal()][ParameterRange.AVAILABLE] = longTone;
		attributes[KeyId.KEY_ID_SETUP_TESTTONE_TYPE.ordinal()][ParameterRange.AVAILABLE] = longTone;
	}

	public static int getValue(KeyId key) {
		return values[key.ordinal()];
	}

	public static int getAttribute(KeyId key, int attribute) {
		return attributes[key.ordinal()][attribute];
	}

	public static int getValueById(int statusKey) {
		return status[statusKey - 1];
	}

	/** Sets a status slot and passes the whole array to the SettingListener. */
	public static void setStatus(int statusKey, int value) {
		status[statusKey - 1] = value;
		if (statusKey == DeviceStatusKeys.DEVICE_MODEL) {
			selectModel(value);
			if (modelCodes.get(value) != null) {
				status[DeviceStatusKeys.STATUS_CODE - 1] = modelCodes.get(value);
			}
		}
		if (settingListener != null) {
			settingListener.onValuesChanged(status.clone());
		}
	}

	/** Stores a value the device reported; commitValue then tells the SettingListener. */
	public static void setValue(KeyId key, int value) {
		values[key.ordinal()] = value;
	}

	public static void commitValue(KeyId key, int value) {
		if (settingListener != null) {
			settingListener.onKeyChanged(key, value);
		}
	}

	/**
	 * The user's change: the operation (ButtonDirection) gives the new value, kept within MIN and
	 * MAX, and the BeamListener gets it when it changed or when forced; the SettingListener gets
	 * it when it changed.
	 */
	public static void setValue(KeyId key, int operation, int value, boolean force) {
		int oldValue = values[key.ordinal()];
		int newValue;
		switch (operation) {
		case ButtonDirection.UP:
			newValue = oldValue + value;
			break;
		case ButtonDirection.DOWN:
			newValue = oldValue - value;
			break;
		case ButtonDirection.TOGGLE:
			newValue = oldValue == 0 ? 1 : 0;
			break;
		default:
			newValue = value;
		}
		newValue = Math.max(getAttribute(key, ParameterRange.MIN), Math.min(getAttribute(key, ParameterRange.MAX), newValue));
		values[key.ordinal()] = newValue;
		if ((force || newValue != oldValue) && beamListener != null) {
			beamListener.onBeamChanged(key, oldValue, newValue, force);
		}
		// The screen shows the new value now: the device's echo of it is no change, and it never
		// comes without a link (demo).
		if (newValue != oldValue) {
			commitValue(key, newValue);
		}
	}

	public static void setBeamListener(BeamListener listener) {
		beamListener = listener;
	}

	public static void setSettingListener(SettingListener listener) {
		settingListener = listener;
	}

	public static byte[] getRemoteCode(String name) {
		byte[] code = (byte[]) RemoteCommands.commands.get(name);
		return code != null ? code : (byte[]) RemoteCommands.defaultCommands.get(name);
	}

	/** The system-info report named a model of the tables. */
	public static boolean isKnownSystem() {
		return MODEL_TYPE_NAMES.get(status[DeviceStatusKeys.DEVICE_MODEL - 1]) != null;
	}

	public static boolean isExtendedModel() {
		return status[DeviceStatusKeys.DEVICE_MODEL - 1] > LAST_BASIC_MODEL;
	}

	/** DSP index of a sound report: the program byte, or 0 (off) for a program outside the table. */
	public static int resolveValue(byte modelCode, byte mode, byte program) {
		return PacketDecoder.dspNameTable.indexOfKey(program) >= 0 ? program : 0;
	}

	/** A Bluetooth name of a supported sound bar starts with the models' name prefix. */
	public static boolean isSupportedDevice(String name) {
		return name != null && name.startsWith(MODEL_NAME_PREFIX);
	}

	public static boolean isTargetScene(int model) {
		return MODEL_TYPE_NAMES.get(model) != null && typeRow(model)[7] != 0;
	}

	public static String getModelName(int model, String fallback) {
		return MODEL_TYPE_NAMES.get(model) != null
				? String.format(Locale.US, "%s%d", MODEL_NAME_PREFIX, 100 + model) : fallback;
	}

	public static int getDspNameRes(int model, int dsp, int output) {
		return dsp >= 0 && dsp < UiUtils.dspModeNameResIds.length ? UiUtils.dspModeNameResIds[dsp] : R.string.str_no_character;
	}

	public static int getDspIconRes(int model, int dsp, int output) {
		return dsp >= 0 && dsp < UiUtils.dspModeIconResIds.length ? UiUtils.dspModeIconResIds[dsp] : R.drawable.icon_dsp_prohibition_light;
	}

	public static int getInputNameRes(int model, int input) {
		int last = UiUtils.inputNameResIds.length - 1;
		return UiUtils.inputNameResIds[input >= 0 && input < last ? input : last];
	}

	public static int getInputIconRes(int model, int input) {
		int last = UiUtils.inputIconResIds.length - 1;
		return UiUtils.inputIconResIds[input >= 0 && input < last ? input : last];
	}
}
