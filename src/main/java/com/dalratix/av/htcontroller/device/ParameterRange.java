package com.dalratix.av.htcontroller.device;

/**
 * Attribute selectors for ParameterManager.getAttribute. SEND_TYPE reads the same attribute as
 * AVAILABLE: a test-tone time or type that the model takes is sent in the long form.
 */
public final class ParameterRange {
	public static final int MIN = 0;
	public static final int MAX = 1;
	public static final int DEFAULT = 2;
	public static final int AVAILABLE = 3;
	public static final int SEND_TYPE = AVAILABLE;
}
