/*
 * Holds the names of nine remote menu keys indexed 0 to 8; get returns null for any other key
 * unless a default is given.
 */
package com.dalratix.av.htcontroller.device;

import android.util.SparseArray;

final class RemoteMenuNames 
		extends SparseArray<String>{

	RemoteMenuNames() {
		super();
		
		put(0,	"REM_MENU_SETUP");
		put(1,	"REM_MENU_INFO");
		put(2,	"REM_MENU_OPTION");
		put(3,	"REM_MENU_UP");
		put(4,	"REM_MENU_DOWN");
		put(5,	"REM_MENU_RIGHT");
		put(6,	"REM_MENU_LEFT");
		put(7,	"REM_MENU_RETURN");
		put(8,	"REM_MENU_ENTER");
		
	}

}
