package com.dalratix.av.htcontroller.utils;

/**
 * ボリューム操作のモード
 */
enum VolumeMode {
	
	/** リピート下操作 */
	REPEAT_DOWN,
	
	/** リピート上操作 */
	REPEAT_UP
};
