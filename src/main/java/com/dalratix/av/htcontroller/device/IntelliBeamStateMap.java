/*
 * The keys are 0 to 6 and 17 to 25, so the indexes run 0 to 15 without a gap; state 17 gives index
 * 7. A byte outside these keys gets null from get.
 */
package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

// Maps IntelliBeam state bytes to sequential indexes.
final class IntelliBeamStateMap 
		extends HashMap<Byte, Integer>{

	IntelliBeamStateMap() {

		super();
		
		put((byte) 0, 	0);
		put((byte) 1, 	1);
		put((byte) 2, 	2);
		put((byte) 3, 	3);
		put((byte) 4, 	4);
		put((byte) 5, 	5);
		put((byte) 6, 	6);
		put((byte) 17, 	7);
		put((byte) 18, 	8);
		put((byte) 19, 	9);
		put((byte) 20, 	10);
		put((byte) 21, 	11);
		put((byte) 22, 	12);
		put((byte) 23, 	13);
		put((byte) 24, 	14);
		put((byte) 25, 	15);
		
	}
	
}
