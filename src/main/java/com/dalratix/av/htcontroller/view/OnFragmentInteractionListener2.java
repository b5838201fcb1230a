package com.dalratix.av.htcontroller.view;

/**
 * Implemented by the host of a fragment to receive its events
 */
public interface OnFragmentInteractionListener2 {
	/**
	 * InputFragment.closeFragment always passes 0.
	 */
	public void onValueChanged(int value);
}
