/*
 * Application object that creates the DeviceControl in onCreate and hands it to activities. Its
 * parameter wrappers return 0 or do nothing until the control has parameters. It sends Google
 * Analytics events: pauseConnection reports reconnect failures and the current sound toggles, and
 * trackScreen reports screen opens. Tracking consent kept in preferences is applied as the
 * library's opt-out at start-up. Screen size feeds a static layout size and title bar offset, and
 * the layout size decides how the cached background bitmap is decoded.
 */
package com.dalratix.av.htcontroller.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.DeviceControl;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterRange;

import java.util.Locale;

/** Applicationのユーティリティ機能クラス */

public class
ApplicationCommon
	extends Application
{
	
	public final String			logTag			= "TVPApp.APPCMN";
	
	private DeviceControl		deviceControl	= null;
	private String				versionName;
	private boolean				connectedFlag		= false;
	private boolean 			sessionFlag 		= false;
	
	private String				remoteName 		= "";

	private static 	int 		lastFailCount 	= 0;
	
	private ClickFeedback		clickFeedback 	= null;

	private static int			screenWidth;
	private static int			screenHeight;
	/**
	 * Design size of 640 by 1136, scaled down for narrower screens by setScreenSize and used by
	 * getBgBitmap.
	 */
	private static int			layoutWidth 			= 640;
	private static int			layoutHeight 			= 1136;
	private static int			titleBarOffset = 0;
	private static Bitmap		bgBitmap 		= null;
	private static Bitmap		bgBitmapCache 	= null;
	
	public static final 
	SparseArray<String>
	screenNames= new ScreenNameMap();
	
	private Tracker 			tracker;
	/**
	 * Off after onCreate; trackDeviceConnection turns it on when a device name arrives.
	 */
	private boolean 			trackingEnabled = false;
	private String				screenName 		= "";
	private String				lastScreenName 	= "";

	
	/**
	 * A nonzero value becomes action ON and zero becomes OFF, with the raw number as the value;
	 * for example, a fail count of 3 sends ON with value 3.
	 */
	private void
	sendToggleEvent(String category, int on) {
		
		sendEvent(category, (on != 0)?"ON":"OFF", "bb", on);
	}
	
	/**
	 * A null or empty category is dropped before the tracking check, and every sent event carries
	 * the current screenName on the shared tracker.
	 */
	private void
	sendEvent(String category, String action, String label, long value) {
		Tracker gaTracker;

		if(category == null || category.length() == 0) {
			return;
		}
		
		if(!trackingEnabled) {
			// CNFAIL events are sent even with tracking off. The check compares references, and
			// the "CNFAIL" literal in pauseConnection is the same interned string.
			if(category != "CNFAIL") {
				return;
			}
		}

		gaTracker = getTracker();
		
		if(gaTracker != null) {
			gaTracker.setScreenName(screenName);
			gaTracker.send(new HitBuilders.EventBuilder()
								.setCategory(category)
								.setAction(action)
								.setLabel(label)
								.setValue(value)
								.build());
		}
	}

	private
	Tracker
	getTracker() {
		
		if(tracker == null) {
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		
		return tracker;
	}
	
	public final
	DeviceControl
	getDeviceControl() {
		
		return deviceControl;
	}

	public final
	boolean
	hasDeviceControl() {
		
		return deviceControl != null;
	}

	/**
	 * Returns 0 until the control has parameters, so a real 0 and no data look the same; the value
	 * itself comes from the static ParameterManager.
	 */
	public final
	int
	getParamById(int id) {
		int result;
		
		result = 0;
		if(deviceControl != null) {
			if(deviceControl.getParameters() != null) {
				result = ParameterManager.getValueById(id);
			}
		}
		
		return result;
	}
	
	public final
	int
	getParamByKey(KeyId id) {
		int result;
		
		result = 0;
		if(deviceControl != null) {
			if(deviceControl.getParameters() != null) {
				result = ParameterManager.getValue(id);
			}
		}
		
		return result;
	}

	public final
	int
	getParamByKeyIndex(KeyId id, int index) {
		int result;
		
		result = 0;
		if(deviceControl != null) {
			if(deviceControl.getParameters() != null) {
				result = ParameterManager.getAttribute(id, index);
			}
		}
		
		return result;
	}

	public
	static
	boolean
	isParameterEnabled() {
		
		return ParameterManager.enabled;
	}

	public final
	String
	getVersionName() {
		
		return versionName;
	}
	
	public
	static
	int getTitleBarOffset() {
		
		return titleBarOffset;
	}

	/**
	 * Compares height with width times 1.775, halves the shortfall, subtracts the title bar height
	 * when the half exceeds it, and scales the rest by density. Example: 720 by 1184 gives 1278, a
	 * shortfall of 94 and a half of 47. A title bar of 40 leaves 7, and density 2 gives 14. Widths
	 * under 640 keep the 640:1136 ratio, so width 480 gives a layout of 480 by 852.
	 */
	public final
	void
	setScreenSize(int width, int height) {
		float overflow;
		float result;
		int largest;

		screenWidth = width;
		screenHeight = height;

		overflow = 0;
		largest = (int)(screenWidth * 1.775);
		if(largest <= screenHeight) {
			titleBarOffset = 0;
		} else {
			overflow = largest - screenHeight;
			// The cast binds to overflow, so the halving is integer division: 95 gives 47.
			result = (int) overflow / 2;
			
			largest = (int) getResources().getDimension(R.dimen.dim_com_title_bar_height);
			if(result > largest) {
				result -= largest;
			}

			titleBarOffset = (int) (result * getResources().getDisplayMetrics().density + 0.5f);
		}
		
		if(width < 640) {
			layoutWidth = width;
			layoutHeight = Math.round(1136.0f * width / 640.0f);
		} else {
			layoutWidth = 640;
			layoutHeight = 1136;
		}
	}
	
	public final
	void
	attachActivity(Activity activity) {

		if(deviceControl != null) {
			deviceControl.attachActivity(activity);
		}
	}
	
	public final
	void
	setParam(KeyId key, int group, int param, boolean notify) {
		
		if(deviceControl != null) {
			if(deviceControl.getParameters() != null) {
				ParameterManager.setValue(key, group, param, notify);
			}
		}
	}
	
	public final
	void
	setRemoteName(String remote) {
		
		remoteName = remote;
	}

	/**
	 * Detaches the status listener and passes the connection change to the control. It then
	 * reports reconnect failures, the on or off state of each sound feature the device marks
	 * available, and TalkBack when it is on.
	 */
	public final
	void
	pauseConnection(boolean force) {
		int univolume, clvoice, enhancer, bassext;
		
		if(deviceControl == null) {
			
			return;
		}

		deviceControl.setStatusListener(null);
		
		// Short-circuit evaluation refreshes connectedFlag only when force is true. A forced pause
		// with the flag set takes the same (false, false) path as an unforced one.
		if(!force || refreshConnectedFlag()) {
			deviceControl.handleConnectionChange(false, false);
		} else {
			deviceControl.handleConnectionChange(true, true);
		}
		
		// A nonzero count is reported only when it differs from the last one sent; lastFailCount is
		// static, so this holds across calls.
		int failCount = DeviceControl.reconnectAttempts;
		if(failCount != 0) {
			if(failCount != lastFailCount) {
				lastFailCount = failCount;
				sendToggleEvent("CNFAIL", failCount);
			}
		}
		
		univolume = getParamByKey(KeyId.KEY_ID_SOUND_UNIVOLUME);
		clvoice = getParamByKey(KeyId.KEY_ID_SOUND_CLEARVOICE);
		enhancer = getParamByKey(KeyId.KEY_ID_SOUND_ENHANCER);
		bassext = getParamByKey(KeyId.KEY_ID_SOUND_BASSEXT);
		
		if(ParameterManager.getAttribute(KeyId.KEY_ID_SOUND_UNIVOLUME, ParameterRange.AVAILABLE) != 0) {
			sendToggleEvent("UNIVOL", univolume);
		}
		if(ParameterManager.getAttribute(KeyId.KEY_ID_SOUND_CLEARVOICE, ParameterRange.AVAILABLE) != 0) {
			sendToggleEvent("CLRVOICE", clvoice);
		}
		if(ParameterManager.getAttribute(KeyId.KEY_ID_SOUND_ENHANCER, ParameterRange.AVAILABLE) != 0) {
			sendToggleEvent("ENHANCER", enhancer);
		}
		if(ParameterManager.getAttribute(KeyId.KEY_ID_SOUND_BASSEXT, ParameterRange.AVAILABLE) != 0) {
			sendToggleEvent("EXBASE", bassext);
		}
		
		if(AccessibilityHelper.isTalkBackEnabled(this)) {
			sendToggleEvent("TALKBK", 1);
		}
	}
	
	/**
	 * The activity must implement CompletionListener, or the cast throws ClassCastException after
	 * the connect has already begun.
	 */
	public final
	void
	resumeConnection(boolean wake, Activity activity) {
		
		if(deviceControl != null) {
			deviceControl.initBluetoothInfo();
			deviceControl.beginConnect(wake, activity);
			deviceControl.setStatusListener((CompletionListener) activity);
		}
	}
	
	/**
	 * Splits versionNo into four bytes and passes the top 2, 3 or 4 of them, most significant
	 * first, to UiUtils.toVersionString according to ParameterManager.versionDigits. Any other
	 * count gives the unknown-version text. Example: 0x01020300 with 3 digits passes 1, 2, 3.
	 */
	public final
	String
	getVersionText(int versionNo) {
		
		String result;
		
		int parts;
		byte[] items;
		
		items = new byte[4];
		for(int i = 0; i < 4; i++) {
			items[i] = 0;
		}

		parts = versionNo;
		items[3] =(byte)((parts	& 0xFF000000) >> 24);
		items[2] =(byte)((parts	& 0x00FF0000) >> 16);
		items[1] =(byte)((parts	& 0x0000FF00) >> 8);
		items[0] =(byte)((parts	& 0x000000FF) >> 0);
		
		switch(ParameterManager.versionDigits) {
		case 2: {
			result = UiUtils.toVersionString(new byte[]{items[3], items[2],}, getString(R.string.str_com_version_unkown));
		} break;
		case 3: {
			result = UiUtils.toVersionString(new byte[]{items[3], items[2], items[1]}, getString(R.string.str_com_version_unkown));
		} break;
		case 4: {
			result = UiUtils.toVersionString(new byte[]{items[3], items[2], items[1], items[0]}, getString(R.string.str_com_version_unkown));
		} break;
		default:
			result = getString(R.string.str_com_version_unkown);
			return result;
		}

		return result;
	}
	
	/**
	 * For a non-null name, turns tracking on and keeps the suffixed name as screenName for later
	 * events. The preference flag is written before the screen view is sent, so that view goes out
	 * at most once.
	 */
	public final
	void
	trackDeviceConnection(String name) {
		
		if(name != null) {
			
			setTrackingEnabled(true);
			
			name = name + "_ACME";
			
			SharedPreferences pref;
			pref = getSharedPreferences("file_tracking_send_device", Context.MODE_PRIVATE);
			if(!pref.getBoolean("key_tracking_send_device", false)) {
				SharedPreferences.Editor edit;

				edit = getSharedPreferences("file_tracking_send_device", Context.MODE_PRIVATE).edit();
				edit.putBoolean("key_tracking_send_device", true);
				edit.commit();
				
				String.format("saveTrackingState() : KEY_TRACKING_SEND_DEVICE[%b]", true);
					
					if(trackingEnabled) {
						Tracker result = getTracker();
						if(result != null) {
							result.setScreenName(name);
							result.send(new HitBuilders.AppViewBuilder()
									.build());
						}
					}
					
				}

			screenName = name;	
		}
	}
	

	public final
	void
	setSessionFlag(boolean set) {
		
		sessionFlag = set;
	}
	
	public final
	boolean
	getSessionFlag() {
		
		return sessionFlag;
	}
	
	public final
	boolean
	isDeviceReady() {
		
		return deviceControl != null && deviceControl.getParameters() != null;
	}
	
	public final
	String
	getRemoteName() {
		
		return remoteName;
	}
	
	/**
	 * The default title is replaced only when the locale is exactly ja_JP, the SETUP_TITLE value
	 * is nonzero and connectedFlag is set. It is then replaced by the first three characters of a
	 * model name that differs from the fallback, plus a space and the offset string.
	 */
	public final
	String
	getSetupTitle() {
		
		String fallbackTitle;
		boolean useModelLabel;
		String result;

		String modelName;
		int model;
		
		result = getString(R.string.str_title_setup);
		
		model = getParamById(DeviceStatusKeys.SETUP_TITLE);
		fallbackTitle = getString(R.string.str_title_demo);
		useModelLabel = false;

		if(Locale.JAPAN.equals(Locale.getDefault())) {
			if(model != 0) {
				if(connectedFlag) {
					useModelLabel = true;
				}
			}
		}
		
		if(useModelLabel) {
			modelName = ParameterManager.getModelName(model, fallbackTitle);
			if((!modelName.equals(fallbackTitle)) && modelName.length() >= 3) {
				result = modelName.subSequence(0, 3) + " " + getString(R.string.str_pos_offset);
			}
		}
	
		return result;
	}
	
	public final
	String
	getDeviceName() {
		
		String result = null;
		
		if(deviceControl != null) {
			result = deviceControl.getDeviceName();
		}
		
		return result;
	}
	
	/**
	 * Decodes the background once into a static field that onTerminate recycles. A bounds-only
	 * decode reads the size first, and a sample size is derived only when the image is smaller
	 * than the layout in both directions.
	 */
	public final
	Bitmap
	getBgBitmap() {
		
		final int outWidth;
		final int outHeight;
		
		BitmapFactory.Options bmpOptions = null;
		int		sampleSize;
		
		if(bgBitmap == null) {
			sampleSize = 1;
			bmpOptions = new BitmapFactory.Options();
			bmpOptions.inPurgeable = true;
			
			Resources r = getResources();
			
			final int reqWidth = layoutWidth;
			final int reqHeight = layoutHeight;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(r, R.drawable.com_img_background_vague, options);
			outWidth = options.outWidth;
			outHeight = options.outHeight;
			// Here the ratio is below 1, so it rounds to 0 or 1, which BitmapFactory treats alike
			// as no downsampling; for example, 200 by 400 against 640 by 1136 gives 0.
			if (outWidth < reqWidth && outHeight < reqHeight) {
				if ((float)reqWidth / reqHeight > (float)outWidth / outHeight) {
					sampleSize = Math.round((float)outWidth / layoutWidth);
				} else {
					sampleSize = Math.round((float)outHeight / layoutHeight);
				}
			}

			bmpOptions.inSampleSize = sampleSize;
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_img_background_vague, bmpOptions);

			Log.d(logTag, "Bitmap mBitmapBgVague(" + bgBitmap.getWidth() + ", " + bgBitmap.getHeight() + ")");
		}
		return bgBitmap;
	}
	
	public final
    void
    playClickTone() {
		
		if(clickFeedback != null) {
			clickFeedback.playTone();
		}
		
	}
	
	/**
	 * Creates the DeviceControl that every wrapper depends on and falls back to the
	 * unknown-version text when the package lookup fails. It primes the tracker with event
	 * tracking off, and syncs opt-out only when isTrackingAvailable holds.
	 */
	@Override
	public 
	void
	onCreate() {

		final boolean tracking;
		
		super.onCreate();
		tracking = false;
		deviceControl = new DeviceControl(getApplicationContext());
		
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch(PackageManager.NameNotFoundException e) {
			getClass().getName();
			versionName = getString(R.string.str_com_version_unkown);
		}
		
		clickFeedback = new ClickFeedback();
		
		getTracker();
		setTrackingEnabled(tracking);
		
		if(isTrackingAvailable()) {
			if(syncOptOutState()) {
				Log.d(logTag, "Tracking Start");
			}
		}
	}
	
	@Override
	public 
	void
	onTerminate() {
		
		super.onTerminate();

		if(bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
			Log.d(logTag, "Bitmap mBitmapBgVague recycle");
		}
	}
	
	public final
	void
    startRepeatingTone() {
		
		if(clickFeedback != null) {
			clickFeedback.startRepeating();
		}
	}
	
	public final
	void
	stopRepeatingTone() {
		
		if(clickFeedback != null) {
			clickFeedback.stopRepeating();
		}
	}

	/**
	 * Only keys 1 to 19 are tracked, and a repeat of the last screen is skipped, so opening key 5
	 * twice sends one event. lastScreenName updates even when sendEvent drops the event, as when
	 * tracking is off or the name is empty.
	 */
	public final
	void
	trackScreen(int key) {
		String id;
		
		if(key <= 0) {
			return;
		}
		
		if(key > 19) {
			return;
		}
		
		id = screenNames.get(key, "");

		if(!lastScreenName.equals(id)) {

			sendEvent(id, "open", "", 0);
			lastScreenName = id;
		}
		
	}
	
	/**
	 * Clearing lastScreenName on disable lets the first screen after re-enabling be sent even if
	 * it repeats.
	 */
	public final
	void
	setTrackingEnabled(boolean enabled) {
		
		if(!enabled) {
			lastScreenName = "";
		}
		trackingEnabled = enabled;
	}

	/**
	 * Stores 2 for agreed or 1 for declined under key_tracking_state, and sets the analytics
	 * opt-out to the opposite of agreed straight away.
	 */
	public final
	void
	setTrackingConsent(boolean agreed) {
		GoogleAnalytics analytics;
		
		int state;
		boolean optOut;
		
		if(agreed) {
			optOut = false;
			state = 2;
		} else {
			optOut = true;
			state = 1;
		}
		
		SharedPreferences.Editor editor = getSharedPreferences("file_tracking_state", Context.MODE_PRIVATE).edit();
		editor.putInt("key_tracking_state", state);
		editor.commit();
		
		String.format("saveTrackingState() : KEY_TRACKING_STATE[%s]", state);
		analytics = GoogleAnalytics.getInstance(this);
		analytics.setAppOptOut(optOut);
	}

	public final
	boolean
	isTrackingAvailable() {
		
		return ConnectionPrefs.getTrackingState(this) != 0;
	}

	/**
	 * Only a stored state of 2 counts as consent; any other value leaves opt-out on.
	 */
	public final
	boolean
	syncOptOutState() {
		boolean result = ConnectionPrefs.getTrackingState(this) == 2;

		// tracking on needs opt-out off, and the other way round
		if(result == GoogleAnalytics.getInstance(this).getAppOptOut()) {

			GoogleAnalytics.getInstance(this).setAppOptOut(!result);
		}

		return result;
	}
	
	public final
	boolean
	refreshConnectedFlag() {
		
		// Connected is read from bit 0x20 of the status flags; the values 19 (0x13) and 65 (0x41)
		// set by DeviceConnector.syncDeviceState both give false.
		connectedFlag = deviceControl != null && (DeviceControl.getStatusFlags() & 0x0020) != 0;
		return connectedFlag;
	}
	
	public final
	boolean
	getConnectedFlag() {
		
		return connectedFlag;
	}
	
	public final
	boolean
	isDeviceConnected() {
		
		if(deviceControl == null) {
			return false;
		} else {
			return deviceControl.isConnectBusy();
		}
	}

	
}
