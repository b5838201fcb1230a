package com.dalratix.av.htcontroller.activity;

/**
 * The two monitor modes are numbered from 1, not 0.
 */
final class ListModeConstants
{
	public static final int monitorOff;
	public static final int monitorOn;

	private static final int[] modeValues;

	static
	{
		monitorOff = 1;
		monitorOn = 2;
		modeValues = new int[]{
			monitorOff,
			monitorOn
		};
	}

	protected ListModeConstants() {}
}
