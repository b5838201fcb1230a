/*
 * Maps screen numbers 1 to 17 to fixed screen name strings. As a raw SparseArray it returns null
 * for any other key.
 */
package com.dalratix.av.htcontroller.utils;

import android.util.SparseArray;

final class ScreenNameMap extends SparseArray {

	/**
	 * Keys are contiguous, so a caller can only test for a valid screen by checking for a null
	 * result.
	 */
	ScreenNameMap(){
		this.put(1,"Home");
		this.put(2,"Dsp");
		this.put(3,"Input");
		this.put(4,"Sound");
		this.put(5,"Position");
		this.put(6,"Infomation");
		this.put(7,"Standby");
		this.put(8,"Debug");
		this.put(9,"ReportTest");
		this.put(10,"Target");
		this.put(11,"BeamSetting");
		this.put(12,"BeamDetail");
		this.put(13,"PlaybackMode");
		this.put(14,"Model");
		this.put(15,"Opening");
		this.put(16,"Consent");
		this.put(17,"License");
	}


}
