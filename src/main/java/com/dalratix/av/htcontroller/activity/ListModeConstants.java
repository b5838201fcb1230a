package com.dalratix.av.htcontroller.activity;

/**
 * The two list modes are numbered from 1, not 0.
 */
final class ListModeConstants
{
	public static final int modeFirst;
	public static final int modeSecond;

	private static final int[] modeValues;

	static
	{
		modeFirst = 1;
		modeSecond = 2;
		modeValues = new int[]{
			modeFirst,
			modeSecond
		};
	}

	protected ListModeConstants() {}
}
