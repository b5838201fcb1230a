/*
 * Volume bar widget with mute, up and down controls. initialize and updateLimits read the volume,
 * maximum and limit into fields. Inputs from the device arrive through setVolume and setMuteState
 * and feed updateDisplay, which writes the number, the spoken descriptions and a scaled bar.
 * Touches on the up and down buttons keep a pressed flag per button. Press schedules a
 * VolumeRepeatTask on a shared Handler, and release sends one step through commitVolume. The
 * repeatReady flag caps a press at one command until setVolume or release resets it.
 * setLayoutReady must run after layout, because it measures the button used for drag-off
 * detection.
 */
package com.dalratix.av.htcontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;

import java.lang.ref.WeakReference;

public class VolumeUtils extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private Context context;
	/**
	 * Centre of the down button, measured in setLayoutReady; moves on either button are measured
	 * against it.
	 */
	private float touchCenterX;
	private float touchCenterY;
	private float touchSlop;
	private View rootView = null;
	/**
	 * A negative value is shown as "--".
	 */
	private int volume;
	private int muteState = 0;
	private int maxVolume;
	private int volumeLimit;
	/**
	 * Last bar value drawn; the next animation starts from it.
	 */
	private int barProgress = 0;
	private Handler handler;
	private final int animationDurationMs;
	private final int holdDelayMs;
	long repeatIntervalMs;
	private final int stepSize;
	boolean incPressed;
	boolean decPressed;
	private boolean repeatReady;
	/**
	 * The constructor casts the view's context to Activity, so this widget must be inflated with
	 * an Activity context.
	 */
	final WeakReference<ApplicationCommon> appRef;
	private final boolean enabledFlag;
	private final boolean disabledFlag;
	Runnable repeatRunnable;
	public final String logTag;

	public VolumeUtils(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.logTag = "TVPApp.VOL";
		this.enabledFlag = true;
		this.disabledFlag = false;
		this.animationDurationMs = 200;
		this.holdDelayMs = 500;
		this.repeatIntervalMs = 200L;
		this.stepSize = 1;
		this.incPressed = false;
		this.decPressed = false;
		this.repeatReady = true;

		this.context = context;
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.volume, this);

		Activity activity = (Activity)getContext();
		this.appRef = new WeakReference<>((ApplicationCommon)activity.getApplication());
	}

	/**
	 * The text uses the volume field rather than progress: 7 shows as " 7", 12 as "12" and -1 as
	 * "--". The bar animates only if the old or new value is non-zero and maxVolume is positive.
	 * Example: previous 20, progress 25, max 50 scales from 0.4 to 0.5 over 200 ms. setFillAfter
	 * keeps the bar at 0.5 afterwards. The bar image is deselected only for a mute state of
	 * exactly 1.
	 */
	private void updateDisplay(int progress, int muteState) {
		int previousProgress = this.barProgress;
		this.barProgress = progress;
		String volume = "";
		if (this.volume < 0) {
			volume = "--";
		} else if (this.volume < 10) {
			volume = " " + Integer.toString(this.volume);
		} else {
			volume = Integer.toString(this.volume);
		}
		((TextView)findViewById(R.id.txt_volume)).setText(volume);
		StringBuilder builder = new StringBuilder();
		builder.append(this.context.getString(R.string.str_volumeup)).append(", ").append(volume).append(", ").append(this.context.getString(R.string.str_hint_changesvalue));
		this.rootView.findViewById(R.id.layVolInc).setContentDescription(builder);
		StringBuilder builder2 = new StringBuilder();
		builder2.append(this.context.getString(R.string.str_volumedown)).append(", ").append(volume).append(", ").append(this.context.getString(R.string.str_hint_changesvalue));
		this.rootView.findViewById(R.id.layVolDec).setContentDescription(builder2);
		if ((previousProgress != 0) || (this.barProgress != 0)) {
			if (this.maxVolume > 0) {
				boolean selected = true;
				ImageView imageView = (ImageView)this.rootView.findViewById(R.id.img_vol_bar_body);
				if (muteState == 1) {
					selected = false;
				}
				imageView.setSelected(selected);
				float scaleX = this.barProgress;
				float maxScaleX = (float)this.maxVolume;
				scaleX = scaleX / maxScaleX;
				float fromScaleX = (float)previousProgress / (float)this.maxVolume;
				ScaleAnimation animation = new ScaleAnimation(fromScaleX, scaleX, 1.0F, 1.0F);
				animation.setDuration(this.animationDurationMs);
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			} else {
				new StringBuilder("updateVolumeDisplay : max volume=(").append(Integer.toString(this.maxVolume)).append(") < 0");
			}
		}
	}

	/**
	 * True pulls volume and mute from the application, and only when the device is ready; false
	 * redraws the cached values. Either way updateDisplay runs twice, once per update.
	 */
	private void refreshFromService(boolean isFromService) {
		if(isFromService){
			ApplicationCommon appCommon = appRef.get();
			if(appCommon.isDeviceReady()){
				updateVolume(appCommon.getParamByKey(KeyId.KEY_ID_SYS_VOLUME));
				updateMute(appCommon.getParamByKey(KeyId.KEY_ID_SYS_MUTE));
			}
		}else {
			updateVolume(this.volume);
			updateMute(this.muteState);
		}
	}

	/**
	 * Any non-zero value marks the mute button selected and reads as "on", so the whole widget is
	 * redrawn with the current volume.
	 */
	private void updateMute(int muteState) {
		this.muteState = muteState;
		boolean selected = true;
		if(muteState == 0){
			selected = false;
		}
		((FrameLayout)this.rootView.findViewById(R.id.layVolMute)).setSelected(selected);
		((ImageView)this.rootView.findViewById(R.id.img_vol_mute_button)).setSelected(selected);
		int stateTextId;
		if(muteState == 0) {
			stateTextId = R.string.str_sound_param_state_off;
		} else {
			stateTextId = R.string.str_sound_param_state_on;
		}
		StringBuilder sb = (new StringBuilder()).append(this.context.getString(R.string.str_mute)).append(", ").append(this.context.getString(stateTextId)).append(", ").append(this.context.getString(R.string.str_hint_changessetting));
		this.rootView.findViewById(R.id.layVolMute).setContentDescription(sb);
		updateDisplay(this.volume, this.muteState);
	}

	private void updateVolume(int volume) {
		this.volume = volume;
		updateDisplay(this.volume, this.muteState);
	}

	/**
	 * Created on first use; the no-argument Handler binds to the calling thread's Looper, so the
	 * first call must come from a thread with one.
	 */
	final Handler obtainHandler() {
		if (this.handler == null) {
			this.handler = new Handler();
		}
		return this.handler;
	}

	/**
	 * Sends at most one volume command until repeatReady is re-armed. setVolume and button release
	 * re-arm it. playClickTone runs on every call, even when nothing is sent.
	 */
	final void commitVolume(VolumeMode mode) {
		ApplicationCommon app = this.appRef.get();
		app.playClickTone();
		if (this.repeatReady) {
			this.repeatReady = false;
			if (app.isDeviceReady()) {
				// Every mode other than REPEAT_UP steps down by stepSize.
				if (VolumeMode.REPEAT_UP != mode) {
					app.setParam(KeyId.KEY_ID_SYS_VOLUME, ButtonDirection.DOWN, this.stepSize, false);
				} else if (this.volume < this.volumeLimit) {
					app.setParam(KeyId.KEY_ID_SYS_VOLUME, ButtonDirection.UP, this.stepSize, false);
				} else if (this.volume != this.volumeLimit) {
					int targetVolume = this.volumeLimit;
					app.setParam(KeyId.KEY_ID_SYS_VOLUME, ButtonDirection.DIRECT, targetVolume, false);
				}
			}
		}
	}

	/**
	 * The task fires after the 500 ms hold delay, and it is cancelled only by clearing every
	 * callback on the shared handler.
	 */
	private void scheduleRepeat() {
		VolumeRepeatTask repeatTask = new VolumeRepeatTask(this);
		this.repeatRunnable = repeatTask;
		Handler repeatHandler = obtainHandler();
		long delay = this.holdDelayMs;
		repeatHandler.postDelayed(repeatTask, delay);
	}

	/**
	 * When the device is not ready, volume, maxVolume and volumeLimit keep their earlier values,
	 * which start at 0. Listeners are attached here and detached in removeListeners.
	 */
	public final void initialize() {
		ApplicationCommon app = this.appRef.get();
		if(app.isDeviceReady()){
			this.volume = app.getParamByKey(KeyId.KEY_ID_SYS_VOLUME);
			this.maxVolume = app.getParamById(DeviceStatusKeys.MAX_VOLUME);
			this.volumeLimit = app.getParamById(DeviceStatusKeys.VOLUME_LIMIT);
		}
		this.rootView.findViewById(R.id.layVolMute).setOnClickListener(this);
		this.rootView.findViewById(R.id.layVolInc).setOnTouchListener(this);
		this.rootView.findViewById(R.id.layVolDec).setOnTouchListener(this);
		refreshFromService(false);
		if (Build.MANUFACTURER.equals("Amazon")) {
			((TextView)this.findViewById(R.id.txt_volume)).setTypeface(Typeface.DEFAULT);
		}
	}

	public final void setMuteState(int muteValue) {
		updateMute(muteValue);
	}

	/**
	 * getWidth and getHeight return 0 before layout, which would put the centre at (0,0). Example:
	 * a 120 by 80 button gives centre (60,40).
	 */
	public final void setLayoutReady(boolean armed) {
		if (armed) {
			updateDisplay(this.volume, this.muteState);
			this.touchSlop = this.getResources().getDimension(R.dimen.dim_vol_range_touch);
			FrameLayout decButton = (FrameLayout)this.rootView.findViewById(R.id.layVolDec);
			float height = (float)decButton.getHeight();
			float halfWidth = (float)decButton.getWidth() / 2.0F;
			this.touchCenterX = halfWidth;
			height /= 2.0F;
			this.touchCenterY = height;
		}
	}

	/**
	 * Status keys are 1-based while the array is 0-based, so params must reach index VOLUME_LIMIT
	 * - 1.
	 */
	public final void updateLimits(int[] params) {
		this.maxVolume = params[DeviceStatusKeys.MAX_VOLUME - 1];
		this.volumeLimit = params[DeviceStatusKeys.VOLUME_LIMIT - 1];
		refreshFromService(false);
	}

	/**
	 * With TalkBack on, mute fills the row and the
	 * up/down buttons get a fixed width.
	 */
	public final void adjustButtonWidths() {
		int muteWidth;
		int stepWidth;
		// Pulls fresh device values before resizing, so the widths follow the latest state.
		refreshFromService(true);
		if (AccessibilityHelper.isTalkBackEnabled(this.context)) {
			stepWidth = (int)this.getResources().getDimension(R.dimen.general_204);
			muteWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			muteWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			stepWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		FrameLayout layMute = (FrameLayout)this.rootView.findViewById(R.id.layVolMute);
		ViewGroup.LayoutParams muteLayoutParams = layMute.getLayoutParams();
		muteLayoutParams.width = muteWidth;
		layMute.setLayoutParams(muteLayoutParams);
		FrameLayout layDec = (FrameLayout)this.rootView.findViewById(R.id.layVolDec);
		ViewGroup.LayoutParams layDecParams = layDec.getLayoutParams();
		layDecParams.width = stepWidth;
		layDec.setLayoutParams(layDecParams);
		FrameLayout layInc = (FrameLayout)this.rootView.findViewById(R.id.layVolInc);
		ViewGroup.LayoutParams layIncParams = layInc.getLayoutParams();
		layIncParams.width = stepWidth;
		layInc.setLayoutParams(layIncParams);
	}

	/**
	 * Re-arms commitVolume, so the next press or repeat may send again.
	 */
	public final void setVolume(int volume) {
		this.repeatReady = true;
		updateVolume(volume);
	}

	/**
	 * Clears every callback on the shared handler, including a pending repeat task.
	 */
	public final void cancelPendingCallbacks() {
		Handler callbackHandler = obtainHandler();
		callbackHandler.removeCallbacksAndMessages(null);
	}

	public final void removeListeners() {
		this.rootView.findViewById(R.id.layVolMute).setOnClickListener(null);
		this.rootView.findViewById(R.id.layVolInc).setOnTouchListener(null);
		this.rootView.findViewById(R.id.layVolDec).setOnTouchListener(null);
	}

	@Override
	public void onClick(View v) {
		// Reads the current mute state from the application and sends its opposite (non-zero
		// becomes 0, zero becomes 1). The click tone plays even when the device is not ready.
		int id = v.getId();
		if(id == R.id.layVolMute){
			ApplicationCommon app = this.appRef.get();
			app.playClickTone();
			if(app.isDeviceReady()){
				int mute = app.getParamByKey(KeyId.KEY_ID_SYS_MUTE);
				int mode = 1;
				if(mute != 0){
					mode = 0;
				}
				app.setParam(KeyId.KEY_ID_SYS_MUTE, ButtonDirection.SWITCH, mode, false);
			}
		}
	}

	/**
	 * Only a release while still pressed
	 * sends a command, so dragging off the button or cancelling sends nothing.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for both buttons consumes ACTION_DOWN, so the rest of the gesture is
		// delivered here.
		boolean handled = true;
		// Index 0 covers single-pointer actions and the first pointer's own down and up.
		if ( event.getActionIndex() != 0) {
			// A second pointer releases both buttons
			this.incPressed = false;
			this.decPressed = false;
			((FrameLayout)this.rootView.findViewById(R.id.layVolInc)).setPressed(this.incPressed);
			((FrameLayout)this.rootView.findViewById(R.id.layVolDec)).setPressed(this.decPressed);
		} else {
			int id = view.getId();
			int action = event.getActionMasked();
			switch(id) {
				case R.id.layVolInc: {
					new StringBuilder("onTouch() : volume + (key=" + action + ")");
					// pressed starts from the field, and the switch only computes the new state.
					// Side effects run only on a change, so a repeated DOWN schedules nothing.
					boolean pressed = this.incPressed;
					switch(action) {
						case MotionEvent.ACTION_DOWN:
							pressed = true;
							break;
						case MotionEvent.ACTION_UP:
							if (pressed) {
								commitVolume(VolumeMode.REPEAT_UP);
								pressed = false;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (this.incPressed) {
								float deltaX = Math.abs(event.getX() - this.touchCenterX);
								float deltaY = Math.abs(event.getY() - this.touchCenterY);
								// Example: slop 30, centre (60,40) and finger at (100,45) give dx
								// 40, which releases the button.
								if (deltaX > this.touchSlop || deltaY > this.touchSlop) {
									pressed = false;
								}
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							pressed = false;
							break;
						default:
							break;
					}
					// Press schedules the repeat. Release re-arms repeatReady and clears the
					// handler, so no repeat fires after the finger is gone.
					if (this.incPressed != pressed) {
						if (pressed) {
							this.incPressed = true;
							scheduleRepeat();
						} else {
							this.incPressed = false;
							this.repeatReady = true;
							Handler repeatHandler = obtainHandler();
							repeatHandler.removeCallbacksAndMessages(null);
						}
						((FrameLayout) this.rootView.findViewById(R.id.layVolInc)).setPressed(this.incPressed);
					}
					break;
				}
				case R.id.layVolDec: {
					new StringBuilder("onTouch() : volume - (key=" + action + ")");
					// Same state machine as the up button, but release sends REPEAT_DOWN.
					boolean pressed = this.decPressed;
					switch(action) {
						case MotionEvent.ACTION_DOWN:
							pressed = true;
							break;
						case MotionEvent.ACTION_UP:
							if (pressed) {
								commitVolume(VolumeMode.REPEAT_DOWN);
								pressed = false;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (this.decPressed) {
								float deltaX = Math.abs(event.getX() - this.touchCenterX);
								float deltaY = Math.abs(event.getY() - this.touchCenterY);
								if (deltaX > this.touchSlop || deltaY > this.touchSlop) {
									pressed = false;
								}
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							pressed = false;
							break;
						default:
							break;
					}
					if (this.decPressed != pressed) {
						if (pressed) {
							this.decPressed = true;
							scheduleRepeat();
						} else {
							this.decPressed = false;
							this.repeatReady = true;
							Handler repeatHandler = obtainHandler();
							repeatHandler.removeCallbacksAndMessages(null);
						}
						((FrameLayout) this.rootView.findViewById(R.id.layVolDec)).setPressed(this.decPressed);
					}
					break;
				}
				default:
					// Other views are not consumed, so their own touch handling still runs.
					handled = false;
					break;
			}
		}

		return handled;
	}
}
