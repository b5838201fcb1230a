package com.dalratix.av.htcontroller.device;

/**
 * Operations for ParameterManager.setValue(key, op, value, force), also used as local step
 * directions. Every set-like name gives the value as it is; UP and DOWN step by the value; TOGGLE
 * flips 0 and 1. Names for one operation share one value.
 */
public final class ButtonDirection {
	public static final int SET = 1;
	public static final int DIRECT = SET;
	public static final int SET_VALUE = SET;
	public static final int ABSOLUTE = SET;
	public static final int SWITCH = SET;
	public static final int UP = 2;
	public static final int INCREMENT = UP;
	public static final int DOWN = 3;
	public static final int DECREMENT = DOWN;
	public static final int TOGGLE = 4;
	public static final int SELECT = 5;
	public static final int SET_OPTION = 6;
	public static final int SET_ID = 7;
	public static final int INC = 8;
	public static final int DEC = 9;

	public static final int FIRST = 1;
	public static final int SECOND = 2;
	public static final int THIRD = 3;
	public static final int FOURTH = 4;
	public static final int FIFTH = 5;
	public static final int SIXTH = 6;
	public static final int SEVENTH = 7;
	public static final int EIGHTH = 8;
	public static final int NINTH = 9;

	private static final int[] VALUES = {FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH};

	public static int[] values() {
		return VALUES.clone();
	}
}
