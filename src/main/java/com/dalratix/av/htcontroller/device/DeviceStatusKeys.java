package com.dalratix.av.htcontroller.device;

/**
 * 1-based slots of ParameterManager's status array; listeners read key K as values[K - 1].
 * Slots 1 to 7 come from the system-info report in this order, 8 is the raw system code, and 9
 * and 10 are the volume scale and limit of the model.
 */
public final class DeviceStatusKeys {
	public static final int CONNECTION = 1;
	public static final int DEVICE_NAME = 2;
	public static final int DEVICE_MODEL = 3;
	public static final int DEVICE_VERSION = 4;
	public static final int DEVICE_STATE = 5;
	public static final int DEVICE_REGION = 6;
	public static final int DEVICE_OPTIONS = 7;
	public static final int STATUS_CODE = 8;
	public static final int MAX_VOLUME = 9;
	public static final int VOLUME_LIMIT = 10;

	// the model index, under the names its readers use
	public static final int MODEL_ID = DEVICE_MODEL;
	public static final int MODEL = DEVICE_MODEL;
	public static final int SYSTEM = DEVICE_MODEL;
	public static final int SYSTEM_TYPE = DEVICE_MODEL;
	public static final int STAT_SOURCE_BUTTON = DEVICE_MODEL;
	public static final int SCENE = DEVICE_MODEL;
	public static final int SOUND_STATUS = DEVICE_MODEL;
	public static final int SOUND_SETTINGS = DEVICE_MODEL;
	public static final int SELECTED_OUTPUT = DEVICE_MODEL;
	public static final int BEAM_STATUS = DEVICE_MODEL;
	public static final int SETUP_TITLE = DEVICE_MODEL;

	// the 32-bit firmware version
	public static final int STATUS_VALUE = DEVICE_STATE;
	public static final int INT_VER_SYS = DEVICE_STATE;

	public static final int VERSION_MAJOR = DEVICE_NAME;
	public static final int VERSION_MINOR = DEVICE_VERSION;

	public static final int FIRST = 1;
	public static final int SECOND = 2;
	public static final int THIRD = 3;
	public static final int FOURTH = 4;
	public static final int FIFTH = 5;
	public static final int SIXTH = 6;
	public static final int SEVENTH = 7;
	public static final int EIGHTH = 8;

	private static final int[] VALUES = {CONNECTION, DEVICE_NAME, DEVICE_MODEL, DEVICE_VERSION, DEVICE_STATE,
			DEVICE_REGION, DEVICE_OPTIONS, STATUS_CODE, MAX_VOLUME, VOLUME_LIMIT};

	public static int[] values() {
		return VALUES.clone();
	}
}
