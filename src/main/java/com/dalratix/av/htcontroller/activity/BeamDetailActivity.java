/*
 * Runs the per-channel beam detail screen: five selectors choose a channel, and two sliders, each
 * a drag track plus increment and decrement buttons, change that channel's beam angle and channel
 * level, plus a test tone toggle. onTouch turns touches into setParam calls on the application
 * through applyBeamLevel and applyChLevel, with runnables on two lazily made handlers repeating or
 * delaying the sends. Device changes come back through onKeyChanged, onValuesChanged and
 * onComplete, which redraw the selected channel or close the screen. The sound mode decides which
 * channels are valid, and the static layoutMode, measured at first focus, picks short or long
 * sizes.
 */
package com.dalratix.av.htcontroller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;
import com.dalratix.av.htcontroller.utils.VolumeUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 *
 * IntelliBeamの詳細画面
 *
 */
public class BeamDetailActivity extends Activity implements View.OnTouchListener, CompletionListener, SettingListener {

    public final String        logTag                = "TVPApp.BDE";

    // Bundle keys of the backup values
    public final String        keyBackupAngle        = "BACKUP_BEAMANGLE";
    public final String        keyBackupChlevel      = "BACKUP_BEAMCHLEVEL";

    // ハンドラ
    private Handler            mainHandler           = null;
    /**
     * Created lazily by getDelayHandler and used only for the test tone timeout. onPause clears
     * the main handler but not this one, so a posted timeout can still run while the screen is
     * paused; onDestroy empties both handlers.
     */
    private Handler            delayHandler          = null;

    // ナビゲーションバーのヘルパ
    private NaviBarHelper      naviBar               = null;
    /**
     * Set true in onResume and false in onPause. onComplete closes the screen on a lost connection
     * only while this is true, so a disconnect seen in the background does not finish the
     * activity.
     */
    private boolean            resumed               = false;
    /**
     * Copied from the application in onCreate and kept current by onComplete. onResume hands it to
     * resumeConnection, unless the session flag is gone, in which case false is passed instead.
     */
    private boolean            connectedFlag         = false;
    /**
     * Last sound status entry seen. onValuesChanged forwards new limits to volumeUtils only when
     * the incoming entry differs from this value, so repeated batches with the same status do
     * nothing here.
     */
    private int                soundStatus           = 27;
    /**
     * Weak reference to the application object. Every method dereferences it with get() and casts
     * to ApplicationCommon; onDestroy sets the field itself to null, so nothing may call into this
     * activity's device paths after destruction.
     */
    WeakReference              appRef;
    private VolumeUtils        volumeUtils           = null;

    // Reset button
    private ImageView          resetButton;
    /**
     * onCreate sets this to GONE. The reset touch branch, the backup step in onCreate and
     * backupValues each check for VISIBLE before doing anything, and the reset button gets this
     * activity as touch listener only in that case.
     */
    private int                resetVisibility;
    /**
     * True from a down on the reset button until the release or until a move leaves the button's
     * own bounds, with no extra margin; mirrored into the button's pressed highlight.
     */
    private boolean            resetPressed          = false;

    // Bubble (speaker icons)
    private FrameLayout        selFrontLeft;
    private FrameLayout        selFrontRight;
    private FrameLayout        selCenter;
    private FrameLayout        selSurroundLeft;
    private FrameLayout        selSurroundRight;

    // Test tone
    private LinearLayout       testToneLayout;
    /**
     * Tone state as last sent by setTestTone. A completed press on the test tone button flips it,
     * and choosing another channel while it is true sends the tone again for the new channel.
     */
    boolean                    testToneOn            = false;
    /**
     * True from a down on the test tone button until the release or until a move leaves the button
     * grown by the common margin; drives the highlight of the layout, its label and its icon.
     */
    private boolean            testTonePressed       = false;

    private final int          LEVEL_NONE            = 0;
    private final int          LEVEL_LOW             = 1;
    private final int          LEVEL_HIGH            = 2;

    // Angle slider
    private LinearLayout       angleSlider           = null;
    FrameLayout                angleIncButton        = null;
    FrameLayout                angleDecButton        = null;
    private FrameLayout        angleSliderTrack      = null;
    boolean                    angleIncPressed       = false;
    boolean                    angleDecPressed       = false;
    /**
     * Drag state of the angle track: 0 idle, 1 while a finger drags inside the track, 2 once a
     * send is pending after the finger left the track or lifted. stepAngle ignores buttons in
     * state 2, and scheduleAngleUpdate posts only in state 2.
     */
    int                        angleDragState        = 0;
    /**
     * Angle that gets sent, rounded to a multiple of 5 by isInAngleSlider; angleRawValue keeps the
     * unrounded position so the thumb follows the finger. The reset loop sets both to the same
     * backup value.
     */
    int                        angleValue            = 0;
    private int                angleRawValue         = 0;
    /**
     * Last horizontal thumb offset in pixels, the start point of the next thumb animation.
     * moveSliderThumb compares against it and skips the animation when the offset is unchanged.
     */
    private CounterHolder      angleThumbOffset      = null;
    /**
     * angleBarScale holds the bar's last start offset and angleBarWidth its last width, both in
     * value units, not pixels. updateSliderBar animates from them, and resetAngleBar sets them to
     * 0 and to the full range of the selected key.
     */
    private CounterHolder      angleBarScale         = null;
    private CounterHolder      angleBarWidth         = null;

    // ChLevel slider
    private LinearLayout       chSlider              = null;
    FrameLayout                chIncButton           = null;
    FrameLayout                chDecButton           = null;
    private FrameLayout        chSliderTrack         = null;
    boolean                    chIncPressed          = false;
    boolean                    chDecPressed          = false;
    /**
     * Same three states as angleDragState, for the channel level track: 0 idle, 1 dragging inside,
     * 2 send pending. stepChLevel ignores buttons in state 2.
     */
    int                        chDragState           = 0;
    /**
     * Level that gets sent and drawn during a drag, set by isInChSlider with no rounding; the
     * reset loop also writes each channel's backup level into it.
     */
    int                        chValue               = 0;
    private CounterHolder      chThumbOffset         = null;
    private CounterHolder      chBarScale            = null;
    private CounterHolder      chBarWidth            = null;

    // Layout mode: 0 = not measured yet, 1 = short, 2 = long
    private static int         layoutMode            = 0;
    // Repeat and send timers
    private final long         ANIM_DELAY            = 200;
    /**
     * Posted by scheduleRepeat on the main handler. angleUpdateRunnable and chUpdateRunnable carry
     * the delayed sends for the two tracks. Each runnable is made on first use and reused, so
     * removeCallbacks with the same instance cancels an earlier post.
     */
    Runnable                   repeatRunnable        = null;
    Runnable                   angleUpdateRunnable   = null;
    Runnable                   chUpdateRunnable      = null;
    /**
     * Read when a button is released: while true, the release makes no step. cancelRepeat and the
     * 500 ms branch of scheduleRepeat set it back to false.
     */
    boolean                    touchCancelled        = false;

    // Test tone
    private final long         TONE_TIMEOUT_MS       = 5000;
    private final int          MAX_VALUE             = 100;
    private final int          MIN_VALUE             = 0;
    Runnable                   toneTimeoutRunnable   = null;

    // Selector state
    private final int          MODE_FRONT_LEFT       = 0;
    private final int          MODE_FRONT_RIGHT      = 1;
    private final int          MODE_CENTER           = 2;
    private final int          MODE_SURROUND_LEFT    = 3;
    private final int          MODE_SURROUND_RIGHT   = 4;
    private final int          MODE_COUNT            = 5;
    /**
     * Fixed channel order for the backup arrays and the reset loop: entry i of backupAngles and
     * backupChlevels belongs to channelIds[i].
     */
    private final int[]        channelIds            = new int[] { MODE_FRONT_LEFT, MODE_FRONT_RIGHT, MODE_CENTER, MODE_SURROUND_LEFT,
            MODE_SURROUND_RIGHT                     };
    /**
     * Five values each, in channelIds order, filled by backupValues or restored from the saved
     * Bundle, and written back to the device by the reset button. A channel without a key keeps 0.
     */
    private int[]              backupAngles          = new int[] { 0, 0, 0, 0, 0 };
    private int[]              backupChlevels        = new int[] { 0, 0, 0, 0, 0 };
    private int                soundOutput;
    private int                soundMode;
    /**
     * One of the MODE_* values and the key into every per-channel map below. MODE_COUNT means no
     * valid channel; updateSelection then leaves the screen.
     */
    int                        selectedChannel;

    // Map from the selector view ids to the MODE_* channels:
    private final SparseIntArray   viewChannels          = new BeamDetailLayoutMap(this);
    // Setting keys of the angle and the channel level per channel:
    final SparseArray          angleKeys             = new BeamDetailAngleKeyMap(this);
    /**
     * Both maps yield KeyId values as Object. Callers cast the result and pass KEY_ID_UNDEF as the
     * default, so a channel with no key is skipped rather than sent.
     */
    final SparseArray          chKeys                = new BeamDetailLevelKeyMap(this);

    // Test tone values, backgrounds, colors and selector images per channel:
    private final SparseIntArray   testToneChannels      = new BeamDetailPositionMap(this);
    private final SparseIntArray   layoutDrawables       = new BeamDetailSliderFrameMap(this);
    private final SparseIntArray   layoutColors          = new BeamDetailColorMap(this);
    /**
     * Selection background image per channel, picked by updateSelection: selectorDrawablesMode3
     * for modes 3 and 7, selectorDrawablesMode5 for mode 5 and selectorDrawablesMode4 for modes 4
     * and 8, with beamdetail_select_void as the fallback.
     */
    private final SparseIntArray   selectorDrawablesMode3   = new BeamDetailSelectFiveMap(this);
    private final SparseIntArray   selectorDrawablesMode5   = new BeamDetailSelectThreeMap(this);
    private final SparseIntArray   selectorDrawablesMode4   = new BeamDetailSelectStereoMap(this);

    private final int          NO_ID                 = -1;



    /**
     * onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Std init methods:
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beamdetail);

        // Cache application reference
        appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) getApplication());
        // fetch initial values
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        // Initial connection state and sound status come from the application's cache, not from a
        // fresh device query.
        connectedFlag = app.getConnectedFlag();
        soundStatus = app.getParamById(DeviceStatusKeys.SOUND_STATUS);

        // Fetch members
        // preload the sound mode and match/reflect the selected channel
        selectedChannel = channelForView(R.id.layout_bd_sel_c);
        resetVisibility = View.GONE;
        // Reads the sound mode and output from the application. An output of 1 calls
        // finishWithResult here, but finish() does not stop onCreate, so the rest of the setup
        // still runs.
        refreshSoundSettings();
        FrameLayout navi = (FrameLayout) findViewById(R.id.navi_bd);
        String title = this.getString(R.string.str_beamdetail_title);
        naviBar = new NaviBarHelper((ApplicationCommon) appRef.get(), navi, title);
        View back = navi.findViewById(R.id.layNaviBack);
        back.setOnTouchListener(this);
        this.resetButton = (ImageView) this.findViewById(R.id.imageview_bd_reset);
        this.resetButton.setVisibility(this.resetVisibility);
        // The reset button gets a listener only when it is visible, so a hidden button never
        // reaches the reset branch of onTouch.
        if(this.resetVisibility == View.VISIBLE)
            this.resetButton.setOnTouchListener(this);

        this.selFrontLeft = (FrameLayout) this.findViewById(R.id.layout_bd_sel_fl);
        this.selFrontRight = (FrameLayout) this.findViewById(R.id.layout_bd_sel_fr);
        this.selCenter = (FrameLayout) this.findViewById(R.id.layout_bd_sel_c);
        this.selSurroundLeft = (FrameLayout) this.findViewById(R.id.layout_bd_sel_sl);
        this.selSurroundRight = (FrameLayout) this.findViewById(R.id.layout_bd_sel_sr);
        // All five selectors share this activity as listener; onTouch tells them apart by view id
        // and channelForView turns the id into a channel.
        this.selFrontLeft.setOnTouchListener(this);
        this.selFrontRight.setOnTouchListener(this);
        this.selCenter.setOnTouchListener(this);
        this.selSurroundLeft.setOnTouchListener(this);
        this.selSurroundRight.setOnTouchListener(this);

        this.testToneLayout = (LinearLayout) this.findViewById(R.id.layout_bd_testtone);
        this.testToneLayout.setOnTouchListener(this);

        // Both sliders are built from the same child ids, so each child is fetched through its own
        // slider root, and onTouch compares view objects, not ids, to tell angle from level.
        this.angleSlider = (LinearLayout) this.findViewById(R.id.beamdetail_silder_angle);
        this.angleIncButton = (FrameLayout) this.angleSlider.findViewById(R.id.layout_sliderbeam_inc);
        this.angleDecButton = (FrameLayout) this.angleSlider.findViewById(R.id.layout_sliderbeam_dec);
        this.angleSliderTrack = (FrameLayout) this.angleSlider.findViewById(R.id.layout_sliderbeam_slider);
        // The angle slider shows text labels on its buttons and hides the icons; the level slider
        // below does the opposite.
        this.angleSlider.findViewById(R.id.imageview_sliderbeam_inc).setVisibility(View.GONE);
        this.angleSlider.findViewById(R.id.imageview_sliderbeam_dec).setVisibility(View.GONE);
        this.angleSlider.findViewById(R.id.textview_sliderbeam_inc).setVisibility(View.VISIBLE);
        this.angleSlider.findViewById(R.id.textview_sliderbeam_dec).setVisibility(View.VISIBLE);
        ((TextView) this.angleSlider.findViewById(R.id.textview_sliderbeam_title)).setText(this.getString(R.string.str_beamdetail_angle));
        // The holders must exist before resetAngleBar, which writes their counts from the range of
        // the selected channel's angle key; the thumb offset starts at 0.
        this.angleThumbOffset = new CounterHolder();
        this.angleThumbOffset.count = 0;
        this.angleBarScale = new CounterHolder();
        this.angleBarWidth = new CounterHolder();
        this.resetAngleBar();

        this.chSlider = (LinearLayout) this.findViewById(R.id.beamdetail_silder_chlevel);
        this.chIncButton = (FrameLayout) this.chSlider.findViewById(R.id.layout_sliderbeam_inc);
        this.chDecButton = (FrameLayout) this.chSlider.findViewById(R.id.layout_sliderbeam_dec);
        this.chSliderTrack = (FrameLayout) this.chSlider.findViewById(R.id.layout_sliderbeam_slider);
        this.chSlider.findViewById(R.id.imageview_sliderbeam_inc).setVisibility(View.VISIBLE);
        this.chSlider.findViewById(R.id.imageview_sliderbeam_dec).setVisibility(View.VISIBLE);
        this.chSlider.findViewById(R.id.textview_sliderbeam_inc).setVisibility(View.GONE);
        this.chSlider.findViewById(R.id.textview_sliderbeam_dec).setVisibility(View.GONE);
        ((TextView) this.chSlider.findViewById(R.id.textview_sliderbeam_title)).setText(this.getString(R.string.str_beamdetail_chlevel));
        this.chThumbOffset = new CounterHolder();
        this.chThumbOffset.count = 0;
        this.chBarScale = new CounterHolder();
        this.chBarWidth = new CounterHolder();
        this.resetChBar();

        // Volume controls live in their own view; onKeyChanged and onValuesChanged forward volume,
        // mute and limits to it.
        this.volumeUtils = (VolumeUtils) this.findViewById(R.id.volumeutils_bd);
        this.volumeUtils.initialize();

        // Handle restoration after orientation change
        if(this.resetVisibility == View.VISIBLE) {
            // On recreation the backups come from the Bundle written by onSaveInstanceState, so a
            // reset still restores the values from first entry rather than the values current at
            // the rotation.
            if(savedInstanceState != null) {
                // Restore the settings saved just before the phone changes orientation
                backupAngles = savedInstanceState.getIntArray(keyBackupAngle);
                backupChlevels = savedInstanceState.getIntArray(keyBackupChlevel);
            }
            else {
                // Normal entry to this activity, backup up all angle and chlevel keys to enable
                // the reset button
                backupValues();
            }
        }

        // Fix to change fonts
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // For this one manufacturer string the angle labels switch to the default typeface, and
        // the two value labels get new left and bottom margins from dimension resources.
        if(manufacturer.equals("Amazon")) {
            TextView tvAngle = (TextView) this.findViewById(R.id.textview_bd_lr_angle);
            tvAngle.setTypeface(Typeface.DEFAULT);
            tvAngle = (TextView) this.findViewById(R.id.textview_bd_lr_angle_s);
            tvAngle.setTypeface(Typeface.DEFAULT);
            tvAngle = (TextView) this.findViewById(R.id.textview_bd_val_angle);
            tvAngle.setTypeface(Typeface.DEFAULT);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvAngle.getLayoutParams();
            int marginBottom = (int) this.getResources().getDimension(R.dimen.general_158);
            int marginLeft = (int) this.getResources().getDimension(R.dimen.general_66);
            lp.setMargins(marginLeft, 0, 0, marginBottom);
            tvAngle.setLayoutParams(lp);

            tvAngle = (TextView) this.findViewById(R.id.textview_bd_val_angle_s);
            tvAngle.setTypeface(Typeface.DEFAULT);

            lp = (ViewGroup.MarginLayoutParams) tvAngle.getLayoutParams();
            marginBottom = (int) this.getResources().getDimension(R.dimen.general_90);
            marginLeft = (int) this.getResources().getDimension(R.dimen.general_72);
            lp.setMargins(marginLeft, 0, 0, marginBottom);
            tvAngle.setLayoutParams(lp);
        }

        // Shift the background image down by the title bar offset
        int offset = ApplicationCommon.getTitleBarOffset();
        // Pads the background image down by the title bar offset; an offset of 0 or less leaves
        // the padding untouched.
        if(offset > 0) {
            ImageView backImage = (ImageView) this.findViewById(R.id.img_bd_background);
            backImage.setPadding(0, offset, 0, 0);
        }

        // Session tracking
        if(savedInstanceState == null) {
            // Tracked only on a fresh start, not when the activity is recreated from saved state,
            // so a rotation does not count as a second visit.
            app.trackScreen(12);
        }
    }

    /**
     * Maps a selector view id to a channel; an id absent from viewChannels gives MODE_CENTER.
     * Under sound modes 4 and 8 the surround views stand for the front channels and the front
     * views give 5, equal to MODE_COUNT, which the selector code rejects. Example: mode 4 and a
     * view mapped to MODE_SURROUND_RIGHT return MODE_FRONT_RIGHT; the same view in mode 3 returns
     * MODE_SURROUND_RIGHT.
     */
    private int channelForView(int viewId) {
        int value = viewChannels.get(viewId, 2); // map default to center

        switch (this.soundMode) {
            case 4:
            case 8:
                if (value == MODE_SURROUND_LEFT) {
                    value = MODE_FRONT_LEFT;
                } else if (value == MODE_SURROUND_RIGHT) {
                    value = MODE_FRONT_RIGHT;
                } else if (value == MODE_FRONT_LEFT || value == MODE_FRONT_RIGHT) {
                    value = 5;
                }
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * onDestroy() を実装します.
     */
    @Override
    protected void onDestroy() {
        // Listeners and handler posts are removed before the fields are nulled, so no queued
        // runnable or late touch can reach the nulled views afterwards.
        super.onDestroy();

        View root = this.findViewById(R.id.root_bd);
        UiUtils.releaseView(root);

        this.resetButton.setOnTouchListener(null);
        this.selFrontLeft.setOnTouchListener(null);
        this.selFrontRight.setOnTouchListener(null);
        this.selCenter.setOnTouchListener(null);
        this.selSurroundLeft.setOnTouchListener(null);
        this.selSurroundRight.setOnTouchListener(null);
        this.testToneLayout.setOnTouchListener(null);

        if(mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        if(delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);

        if(naviBar != null) {
            naviBar.cancelPendingCallbacks();
            FrameLayout navi = (FrameLayout) this.findViewById(R.id.navi_bd);
            View back = navi.findViewById(R.id.layNaviBack);
            back.setOnTouchListener(null);
            naviBar = null;
        }

        // volumeUtils drops its listeners here, before its field is set to null below.
        volumeUtils.removeListeners();

        // Release references
        this.appRef = null;
        this.volumeUtils = null;
        this.resetButton = null;
        this.selFrontLeft = null;
        this.selFrontRight = null;
        this.selCenter = null;
        this.selSurroundLeft = null;
        this.selSurroundRight = null;
        this.testToneLayout = null;
        this.angleSlider = null;
        this.angleIncButton = null;
        this.angleDecButton = null;
        this.angleSliderTrack = null;
        this.angleThumbOffset = null;
        this.angleBarScale = null;
        this.angleBarWidth = null;
        this.chSlider = null;
        this.chIncButton = null;
        this.chDecButton = null;
        this.chSliderTrack = null;
        this.chThumbOffset = null;
        this.chBarScale = null;
        this.chBarWidth = null;
        this.mainHandler = null;
        this.repeatRunnable = null;
        this.delayHandler = null;
        this.toneTimeoutRunnable = null;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        new StringBuilder("BeamDetailActivity.onWindowFocusChanged(").append(hasFocus).append(")");

        // Runs on each gain of focus. The first time, layoutMode is 0 and the views now have real
        // heights, so updateLayoutSizes can measure them; later gains only reread the mode and
        // output and redraw the selection without animation.
        if(hasFocus) {
            // update layout sizes and positions
            if(layoutMode == 0) {
                this.updateLayoutSizes();
            }
            // Update selection
            this.refreshSoundSettings();
            this.updateSelection(false, 0, 0);
            // Tells the volume controls that the layout has been laid out and is ready; called
            // with true only, since this block runs on focus gain.
            volumeUtils.setLayoutReady(hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key leaves the screen with the plain result, the same as the navigation bar's
        // back area; the event is consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // multi-tap protection for buttons: secondary pointers are consumed and ignored.
        boolean result = false;
        // A secondary pointer going down or up has an action index above 0; consuming it here
        // keeps a second finger from starting another press or drag.
        if(event.getActionIndex() > 0) {
            return true;
        }

        // handle individual event types
        switch (v.getId())
        {

            // The tone toggles on release only, and only if the finger stayed on the button (with
            // its margin) since the down.
            case R.id.layout_bd_testtone: {
                result = true;
                int touchAction = event.getActionMasked();
                if(touchAction == MotionEvent.ACTION_DOWN) {
                    this.testTonePressed = true;
                }
                else if(touchAction == MotionEvent.ACTION_MOVE) {
                    if(this.testTonePressed) {
                        // The move is tested against the view grown by the common button margin,
                        // so a small slip does not cancel the press.
                        int protectionMargin = (int) this.getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                        boolean moveIn = UiUtils.isTouchInside(v, event, protectionMargin);

                        // if out of press area move release press
                        if(!moveIn) {
                            this.testTonePressed = false;
                        }
                    }
                }
                else if(touchAction == MotionEvent.ACTION_UP) {
                    if(this.testTonePressed) {
                        this.testTonePressed = false;
                        // The local shadows the field; setTestTone stores the new state into the
                        // field before sending anything.
                        boolean testToneOn = !this.testToneOn;
                        this.setTestTone(testToneOn);
                        if(testToneOn) {
                            // Each turn-on posts the timeout runnable again, 5000 ms after the
                            // press, in place of an earlier one. One runnable instance is reused.
                            if(this.toneTimeoutRunnable == null)
                                this.toneTimeoutRunnable = new BeamDetailPollRunnable(this);
                            this.getDelayHandler().removeCallbacks(this.toneTimeoutRunnable);
                            this.getDelayHandler().postDelayed(this.toneTimeoutRunnable, TONE_TIMEOUT_MS);
                        }
                    }
                }
                // Layout, label and icon all take the same pressed state, so the whole button
                // highlights together.
                this.testToneLayout.setPressed(this.testTonePressed); // this is only for the highlighting
                ((TextView) this.findViewById(R.id.textview_bd_testtone)).setPressed(this.testTonePressed);
                ((ImageView) this.findViewById(R.id.imageview_bd_testtone)).setPressed(this.testTonePressed);
                break;
            }

            case R.id.layout_sliderbeam_slider: {
                // The angle and level tracks share one id; the view object decides which slider
                // handles the touch.
                if(v == this.angleSliderTrack) {
                    result = true; // take over the touch event
                    int touchAction = event.getActionMasked();
                    if(touchAction == MotionEvent.ACTION_DOWN) {
                        // A new touch first removes any delayed send left from the previous drag,
                        // so an older value is not sent after the new one.
                        this.getMainHandler().removeCallbacks(this.angleUpdateRunnable);
                        // Besides the bounds test, isInAngleSlider stores the touch position into
                        // angleRawValue and the rounded angleValue; outside the track it changes
                        // nothing.
                        if(this.isInAngleSlider(v, event)) {
                            // If inside the slider, control the device
                            this.angleDragState = 1;
                            ((ApplicationCommon) this.appRef.get()).startRepeatingTone();
                            // The rounded value goes to the device while the thumb is drawn at the
                            // raw position. Example: track width 400 and x 107 give raw 43, drawn
                            // at 43 and sent as 45.
                            this.applyBeamLevel(selectedChannel, this.angleValue);
                            this.scheduleRepeat(); // start timer to continually apply setting changes to device
                            this.updateAngleSlider(true, selectedChannel, this.angleRawValue); // draw at the raw position
                        }
                    }
                    else if(touchAction == MotionEvent.ACTION_MOVE) {
                        // check if still within the target.
                        if(this.angleDragState == 1) {
                            // check if we are still within the slider
                            boolean inside = isInAngleSlider(v, event);
                            // Inside the track a move only recalculates the values and redraws.
                            // Leaving it sends the last inside value once and moves to state 2
                            // with a delayed send, after which further moves are ignored.
                            if(!inside) {
                                this.applyBeamLevel(selectedChannel, this.angleValue);
                                this.angleDragState = 2; // pending state
                                this.scheduleAngleUpdate();
                            }

                            this.updateAngleSlider(true, selectedChannel, this.angleRawValue); // draw at the raw position
                        }

                    }
                    else if(touchAction == MotionEvent.ACTION_UP) {
                        // set the device to the last updated value by dragging
                        if(this.angleDragState == 1) { // ...sending is pending
                            // Lifting inside the track sends the last value and queues one more
                            // send 200 ms later. Lifting after the finger already left sends
                            // nothing new, since the state is 2.
                            this.applyBeamLevel(selectedChannel, this.angleValue);
                            this.angleDragState = 2; // pending state
                            this.scheduleAngleUpdate();
                        }
                    }
                    else {
                        // Any other action, such as ACTION_CANCEL, drops the drag without sending
                        // and stops the repeating tone.
                        this.angleDragState = 0;
                        ((ApplicationCommon) this.appRef.get()).stopRepeatingTone();
                    }
                }
                else if(v == this.chSliderTrack) {
                    // Same flow as the angle track, except the level is sent and drawn at one
                    // value with no rounding step.
                    result = true; // take over the touch event
                    int touchAction = event.getActionMasked();
                    if(touchAction == MotionEvent.ACTION_DOWN) {
                        this.getMainHandler().removeCallbacks(this.chUpdateRunnable);
                        if(this.isInChSlider(v, event)) {
                            // If inside the slider, control the device
                            this.chDragState = 1;
                            ((ApplicationCommon) this.appRef.get()).startRepeatingTone();
                            this.applyChLevel(selectedChannel, this.chValue);
                            this.scheduleRepeat(); // start timer to continually apply setting changes to device
                            this.updateChSlider(true, selectedChannel, this.chValue);
                        }
                    }
                    else if(touchAction == MotionEvent.ACTION_MOVE) {
                        // check if still within the target.
                        if(this.chDragState == 1) {
                            // check if we are still within the slider
                            boolean inside = isInChSlider(v, event);
                            if(!inside) {
                                this.applyChLevel(selectedChannel, this.chValue);
                                this.chDragState = 2; // pending state
                                this.scheduleChUpdate();
                            }
                            this.updateChSlider(true, selectedChannel, this.chValue);
                        }

                    }
                    else if(touchAction == MotionEvent.ACTION_UP) {
                        // set the device to the last updated value by dragging
                        if(this.chDragState == 1) { // ...sending is pending
                            this.applyChLevel(selectedChannel, this.chValue);
                            this.chDragState = 2; // pending state
                            this.scheduleChUpdate();
                        }
                    }
                    else {
                        // Any other action drops the channel-level drag without sending and stops
                        // the repeating tone.
                        this.chDragState = 0;
                        ((ApplicationCommon) this.appRef.get()).stopRepeatingTone();
                    }
                }
                break;
            }

            // handleAngleButton and handleChButton set the pressed flags; setPressed afterwards
            // mirrors them into the highlight on every event.
            case R.id.layout_sliderbeam_inc: {
                if(v == this.angleIncButton) {
                    // increment button was pressed, multi-tap protection also protects this from angle changes
                    // while the slider is being dragged.
                    result = true;
                    this.handleAngleButton(v, event);
                    this.angleIncButton.setPressed(this.angleIncPressed);
                }
                else if(v == this.chIncButton) {
                    // increment button was pressed, multi-tap protection also protects this from level changes
                    // while the slider is being dragged.
                    result = true;
                    this.handleChButton(v, event);
                    this.chIncButton.setPressed(this.chIncPressed);
                }
                break;
            }

            case R.id.layout_sliderbeam_dec: {
                if(v == this.angleDecButton) {
                    // decrement button was pressed, multi-tap protection also protects this from angle changes
                    // while the slider is being dragged.
                    result = true;
                    this.handleAngleButton(v, event);
                    this.angleDecButton.setPressed(this.angleDecPressed);
                }
                else if(v == this.chDecButton) {
                    // decrement button was pressed, multi-tap protection also protects this from level changes
                    // while the slider is being dragged.
                    result = true;
                    this.handleChButton(v, event);
                    this.chDecButton.setPressed(this.chDecPressed);
                }
                break;
            }
            case R.id.imageview_bd_reset:
                /*
                 * Reset functionality : reset all channel's angle and chlevel value to value at the time of entering this
                 * activity. This activity also saves values of all channel's angle and chlevel when screen rotates by
                 * overriding onSaveInstanceState() and in saved state Bundle.
                 * If saved instance state values are present they are used, otherwise the current device values.
                 */
                result = true;
                // The press follows the same down, move, up pattern as the test tone button but
                // tests the button's own bounds with no margin.
                if(this.resetVisibility == View.VISIBLE) {
                    int touchAction = event.getActionMasked();
                    if(touchAction == MotionEvent.ACTION_DOWN) {
                        this.resetPressed = true;
                    }
                    else if(touchAction == MotionEvent.ACTION_MOVE) {
                        if(this.resetPressed) {
                            boolean moveIn = UiUtils.isTouchInside(v, event, 0);
                            // if out of press area, release press
                            if(!moveIn) {
                                this.resetPressed = false;
                            }
                        }
                    }
                    else if(touchAction == MotionEvent.ACTION_UP) {
                        if(this.resetPressed) {
                            this.resetPressed = false;
                            if(this.resetVisibility == View.VISIBLE) {
                                // Each channel's backups are sent in turn. angleRawValue,
                                // angleValue and chValue end up holding the last channel's
                                // backups, and only the selected channel's sliders are redrawn,
                                // from its own values as the loop passes it.
                                int count = channelIds.length;
                                for (int i = 0; i < count; i++) {
                                    int channel = channelIds[i];
                                    // Reset to backup values
                                    this.angleRawValue = backupAngles[i];
                                    this.angleValue = angleRawValue;
                                    this.applyBeamLevel(channel, this.angleValue);
                                    if(selectedChannel == channel) {
                                        this.updateAngleSlider(true, selectedChannel, this.angleRawValue);
                                    }
                                    this.chValue = backupChlevels[i];
                                    this.applyChLevel(channel, this.chValue);
                                    if(selectedChannel == channel) {
                                        this.updateChSlider(true, selectedChannel, this.chValue);
                                    }
                                }
                            }
                        }
                    }
                    this.resetButton.setPressed(this.resetPressed);
                    break;
                }
                break;

            case R.id.layout_bd_sel_fl:
            case R.id.layout_bd_sel_fr:
            case R.id.layout_bd_sel_c:
            case R.id.layout_bd_sel_sl:
            case R.id.layout_bd_sel_sr: {
                result = true;
                int viewId = v.getId();
                boolean selectable = false;
                // Only ACTION_DOWN acts; moves and releases on a selector are consumed and
                // ignored.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        int candidateChannel = channelForView(viewId);
                        // Valid channels per mode: modes 3 and 7 accept any channel but
                        // MODE_COUNT; modes 4, 8 and 5 accept only front left, front right and
                        // center; any other mode accepts none, so no touch changes the selection.
                        switch (soundMode) {
                            case 3:
                            case 7:
                                if(candidateChannel != MODE_COUNT) {
                                    selectable = true;
                                }
                                break;
                            case 4:
                                if(candidateChannel == MODE_FRONT_LEFT ||
                                        candidateChannel == MODE_FRONT_RIGHT ||
                                        candidateChannel == MODE_CENTER) {
                                    selectable = true;
                                }
                                break;
                            case 8:
                                if(candidateChannel == MODE_FRONT_LEFT ||
                                        candidateChannel == MODE_FRONT_RIGHT ||
                                        candidateChannel == MODE_CENTER) {
                                    selectable = true;
                                }
                                break;
                            case 5:
                                if(candidateChannel == MODE_FRONT_LEFT ||
                                        candidateChannel == MODE_FRONT_RIGHT ||
                                        candidateChannel == MODE_CENTER) {
                                    selectable = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // Touching the current channel again does nothing. A change animates the
                        // detail view in from the center of the touched selector, in screen
                        // coordinates.
                        if(selectable && selectedChannel != candidateChannel) {
                            selectedChannel = candidateChannel;
                            Rect rect = new Rect();
                            v.getGlobalVisibleRect(rect);
                            updateSelection(true, rect.centerX(), rect.centerY());
                            // update test tone levels if enabled
                            if(this.testToneOn) {
                                this.setTestTone(true);
                            }
                        }
                        break;
                }
                break;
            }

            /* Handle navi bar stuff */
            case R.id.layNaviBack: {
                // handleTouch decides whether the touch completed a press on the back area, within
                // the common margin; only then does the screen close.
                result = true;
                FrameLayout navi = (FrameLayout) this.findViewById(R.id.navi_bd);
                int protectionMargin = (int) this.getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                boolean active = naviBar.handleTouch(v, event, navi, protectionMargin);
                if(active) {
                    finishWithResult(false);
                }
                break;
            }
        }

        return result;
    }

    /**
     * onActivityResult() を実装します.
     */
    /*
     * 引数付きの startActivityForResult() が実行されたときにコールされます.
     * @param requestCode : startActivityForResult()の第2引数
     * @param resultCode : 呼出先Activityの setResult()の第1引数
     * @param intent : setし渡されたデータ
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded to the device control only when the application has one; otherwise
        // they are dropped.
        super.onActivityResult(requestCode, resultCode, intent);
        ApplicationCommon app = (ApplicationCommon) this.appRef.get();
        if(app.hasDeviceControl()) {
            app.getDeviceControl().handleActivityResult(requestCode, resultCode, intent, this);
        }
    }

    /**
     * onPause() を実装します.
     */
    @Override
    protected void onPause() {

        // Clearing the main handler drops the repeat and both delayed slider sends, so a value
        // waiting in state 2 is not sent; the tone is switched off and the slider listeners stay
        // detached until onResume.
        super.onPause();
        this.resumed = false;

        ((ApplicationCommon) appRef.get()).pauseConnection(false);

        this.getMainHandler().removeCallbacksAndMessages(null);
        // the dropped sends would have ended the drags
        this.angleDragState = 0;
        this.chDragState = 0;
        // Sends the tone-off command and plays a click; testToneOn becomes false.
        this.setTestTone(false);

        this.volumeUtils.cancelPendingCallbacks();
        this.naviBar.cancelPress();
        ((ApplicationCommon) this.appRef.get()).stopRepeatingTone();

        // detach the slider touch listeners while paused
        this.angleIncButton.setOnTouchListener(null);
        this.angleDecButton.setOnTouchListener(null);
        this.angleSliderTrack.setOnTouchListener(null);

        this.chIncButton.setOnTouchListener(null);
        this.chDecButton.setOnTouchListener(null);
        this.chSliderTrack.setOnTouchListener(null);

    }

    /**
     * onResume() を実装します.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;
        ApplicationCommon app = (ApplicationCommon) this.appRef.get();
        // check connected, and resume (don't adjust visibility here, will
        // handle onWindowFocusChanged())
        boolean connected = this.connectedFlag;
        // Without a session the screen finishes with the other result and the connection resumes
        // as disconnected; the rest of onResume still runs.
        if(!app.getSessionFlag()) {
            // cancel resume
            connected = false;
            this.finishWithResult(true);
        }
        app.resumeConnection(connected, this);
        // update layout sizes and positions
        if(layoutMode != 0) {
            // On later resumes layoutMode is known, so sizes are applied here; the first time,
            // onWindowFocusChanged applies them after measuring.
            this.updateLayoutSizes();
        }
        // update test tone button
        this.setTestTone(false);

        this.volumeUtils.adjustButtonWidths();
        this.naviBar.scheduleHighlightReset();
        this.angleIncButton.setOnTouchListener(this);
        this.angleDecButton.setOnTouchListener(this);

        // With TalkBack the drag tracks get no listener, leaving only the buttons to change
        // values. The listeners set in this method are the ones onPause removes.
        if(AccessibilityHelper.isTalkBackEnabled(this)) {
            this.angleSliderTrack.setOnTouchListener(null);
        }
        else {
            this.angleSliderTrack.setOnTouchListener(this);
        }

        this.chIncButton.setOnTouchListener(this);
        this.chDecButton.setOnTouchListener(this);

        if(AccessibilityHelper.isTalkBackEnabled(this)) {
            this.chSliderTrack.setOnTouchListener(null);
        }
        else {
            this.chSliderTrack.setOnTouchListener(this);
        }

        // Redraw bitmap
        ImageView background = (ImageView) this.findViewById(R.id.img_bd_background);

        // Unbind old image before dereferencing
        background.setImageDrawable(null);

        // The bitmap is set again on each resume because onStop clears the image.
        background.setImageBitmap(app.getBgBitmap());

    }

    /**
     * onSaveInstanceState() を実装します.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The backups are saved whether or not the reset button is visible; onCreate reads them
        // back only when it is.
        super.onSaveInstanceState(outState);
        // Keep the backup angle and ch level values across recreation
        outState.putIntArray(keyBackupAngle, backupAngles);
        outState.putIntArray(keyBackupChlevel, backupChlevels);
    }

    @Override
    protected void onStop() {
        // The bitmap is cleared on stop and set again in onResume.
        super.onStop();

        // Release references to the background bmp so the drawable system can de-allocate it in a timely manner 
        ImageView background = (ImageView) this.findViewById(R.id.img_bd_background);
        background.setImageDrawable(null);    
    }

    ///////////////// SUBROUTINES //////////////////////
    // ==============================================

    private void setSoundOutput(int soundOutput) {
        // Any output value other than 1 is only stored.
        this.soundOutput = soundOutput;
        // leave this screen when the output changes to 1
        if(soundOutput == 1) {
            this.finishWithResult(false);
        }
    }

    /**
     * Stores the state, plays a click, then sends the tone commands: off is one command, on sends
     * time 100 and type 0 first and the tone channel of the selected channel last. Also used to
     * move a running tone to a newly selected channel.
     */
    void setTestTone(boolean testToneOn) {
        this.testToneOn = testToneOn;

        ApplicationCommon app = (ApplicationCommon) this.appRef.get();
        // The click tone plays before the tone commands go out. Only the last setParam call passes
        // true.
        app.playClickTone();
        if(!testToneOn) {
            // turn tone off
            app.setParam(KeyId.KEY_ID_SETUP_TESTTONE, ButtonDirection.SET_OPTION, 0, true);
        }
        else {
            // set tone parameters and turn on
            // Test tone time
            app.setParam(KeyId.KEY_ID_SETUP_TESTTONE_TIME, ButtonDirection.SET_VALUE, 100, false);
            // Test tone type
            app.setParam(KeyId.KEY_ID_SETUP_TESTTONE_TYPE, ButtonDirection.SET_OPTION, 0, false);

            KeyId key = KeyId.KEY_ID_SETUP_TESTTONE;
            int direction = ButtonDirection.SET_OPTION;
            // Under mode 4 or 8, front left and right take the tone channels of slots 3 and 4,
            // matching the selector remap.
            int channel = this.testToneChannels.get(selectedChannel);
            switch (this.soundMode) {
                case 4:
                case 8:
                    if(selectedChannel == 0) {
                        channel = this.testToneChannels.get(3);
                    }
                    else if(selectedChannel == 1) {
                        channel = this.testToneChannels.get(4);
                    }
            }
            app.setParam(key, direction, channel, true);

        }

        // Set test tone button text
        if(this.testToneLayout != null) {
            // The accessibility description reads name, on or off, then the change hint; icon and
            // label get the selected state so their drawables follow the tone.
            int onOffStringKey = (this.testToneOn ? R.string.str_sound_param_state_on : R.string.str_sound_param_state_off);
            StringBuilder sb = new StringBuilder();
            sb.append(this.getString(R.string.str_setup_test));
            sb.append(", ");
            sb.append(this.getString(onOffStringKey));
            sb.append(", ");
            sb.append(this.getString(R.string.str_hint_changessetting));
            this.testToneLayout.setContentDescription(sb);

            ImageView icon = (ImageView) this.findViewById(R.id.imageview_bd_testtone);
            icon.setSelected(testToneOn);

            TextView label = (TextView) this.findViewById(R.id.textview_bd_testtone);
            label.setSelected(testToneOn);
        }
    }

    /**
     * Looks up the angle key of the channel and sends newValue only if it lies within the key's
     * MIN to MAX, both inclusive. Out-of-range values and channels without a key are dropped
     * silently; e.g. with a range of 0 to 180, stepAngle at 180 computes 181 and sends nothing.
     */
    void applyBeamLevel(int id, int newValue) {
        KeyId key = (KeyId) this.angleKeys.get(id, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            ApplicationCommon app = (ApplicationCommon) appRef.get();
            int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
            int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
            if(min <= newValue && newValue <= max) {
                app.setParam(key, ButtonDirection.SET_VALUE, newValue, false);
            }
        }
    }

    /**
     * Same check as applyBeamLevel against the level key's range: a value outside MIN to MAX, or a
     * channel without a level key, sends nothing.
     */
    void applyChLevel(int id, int newValue) {
        KeyId key = (KeyId) this.chKeys.get(id, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            ApplicationCommon app = (ApplicationCommon) appRef.get();
            int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
            int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
            if(min <= newValue && newValue <= max) {
                app.setParam(key, ButtonDirection.SET_VALUE, newValue, false);
            }
        }
    }

    /**
     * Always returns RESULT_OK; RET_COM_GO_ACTIVITY is 6 when ifFinalParent is false and 1 when it
     * is true, then the activity finishes.
     */
    private void finishWithResult(boolean ifFinalParent) {
        Intent intent = new Intent();

        if(!ifFinalParent) {
            intent.putExtra("RET_COM_GO_ACTIVITY", 6);
        }
        else {
            intent.putExtra("RET_COM_GO_ACTIVITY", 1);
        }

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * updateSelection() ... position the <code>beamforcus</code>, adjust the slider/selection lines positions, etc.
     * 
     * @param moveOnTouch
     *            : when <code>true</code>, a transition from the touch point to the detail view is
     *            animated.
     * @param touchX
     *            : touch vector, the x coordinate
     * @param touchY
     *            : touch vector, the y coordinate
     */
    @SuppressLint("NewApi")
    private void updateSelection(boolean moveOnTouch, int touchX, int touchY) {
        // update background layout
        int imageId = R.drawable.beamdetail_select_void;
        // Normalizes selectedChannel for the mode before choosing the image: modes 3 and 7 turn
        // MODE_COUNT into center, modes 4, 5 and 8 turn any channel but front left, front right
        // and center into center, and any other mode sets MODE_COUNT.
        switch (this.soundMode) {
            case 3:
            case 7:
                if(selectedChannel == MODE_COUNT)
                    selectedChannel = MODE_CENTER;
                imageId = this.selectorDrawablesMode3.get(selectedChannel, R.drawable.beamdetail_select_void);
                break;
            case 4:
            case 8:
                if(selectedChannel != MODE_FRONT_LEFT && selectedChannel != MODE_FRONT_RIGHT && selectedChannel != MODE_CENTER) {
                    selectedChannel = MODE_CENTER;
                }
                imageId = this.selectorDrawablesMode4.get(selectedChannel, R.drawable.beamdetail_select_void);
                break;
            case 5:
                if(selectedChannel != MODE_FRONT_LEFT && selectedChannel != MODE_FRONT_RIGHT && selectedChannel != MODE_CENTER) {
                    selectedChannel = MODE_CENTER;
                }
                imageId = this.selectorDrawablesMode5.get(selectedChannel, R.drawable.beamdetail_select_void);
                break;
            default:
                selectedChannel = MODE_COUNT;
                imageId = R.drawable.beamdetail_select_void;
                break;
        }

        // MODE_COUNT here means the mode has no valid channel, so the screen closes instead of
        // drawing.
        if(selectedChannel == MODE_COUNT) {
            this.finishWithResult(false);
        }
        else {
            // update focus image (background)
            ImageView imageView = (ImageView) this.findViewById(R.id.imageview_bd_beamforcus);
            imageView.setImageResource(imageId);

            LinearLayout detail = (LinearLayout) this.findViewById(R.id.layout_bd_beamdetail);

            if(selectedChannel != MODE_COUNT) {
                detail.setVisibility(View.VISIBLE);
                // update layout background

                int drawable = this.layoutDrawables.get(selectedChannel, -1); // drawable of the selected channel
                // Under mode 4 or 8 the front channels borrow the surround slots' background,
                // matching the remap in channelForView.
                switch (this.soundMode) {
                    case 4:
                    case 8:
                        if(selectedChannel == MODE_FRONT_LEFT) {
                            drawable = this.layoutDrawables.get(MODE_SURROUND_LEFT, -1);
                        }
                        else if(selectedChannel == MODE_FRONT_RIGHT) {
                            drawable = this.layoutDrawables.get(MODE_SURROUND_RIGHT, -1);
                        }
                }

                // The drawable is attached with the call that exists on the running API level,
                // setBackgroundDrawable below 16 and setBackground from 16, and its callback is
                // then cleared.
                Drawable d = this.getResources().getDrawable(drawable);
                if(drawable != -1) {
                    if(Build.VERSION.SDK_INT < 16) {
                        detail.setBackgroundDrawable(d);
                    }
                    else {
                        detail.setBackground(d);
                    }

                    // release the drawable's callback
                    d.setCallback(null);
                }

                // Change the color of the slider lines with the channel.
                int colorId = this.layoutColors.get(selectedChannel, -1); // color of the selected channel
                switch (this.soundMode) {
                    case 4:
                    case 8:
                        if(selectedChannel == MODE_FRONT_LEFT) {
                            colorId = this.layoutColors.get(MODE_SURROUND_LEFT, -1);
                        }
                        else if(selectedChannel == MODE_FRONT_RIGHT) {
                            colorId = this.layoutColors.get(MODE_SURROUND_RIGHT, -1);
                        }
                }
                // Both slider value bars take the channel color, and the bar holders are reset to
                // offset 0 and the full range, so the next draw animates from a full-width bar.
                int col = this.getResources().getColor(colorId);
                if(col != -1) {
                    ((ImageView) this.angleSlider.findViewById(R.id.imageview_sliderbeam_value)).setBackgroundColor(col);
                    ((ImageView) this.chSlider.findViewById(R.id.imageview_sliderbeam_value)).setBackgroundColor(col);

                    this.resetAngleBar();
                    this.resetChBar();
                }

                // Only a selector touch animates: the detail view scales from 10% to full size
                // while sliding in from the touch point.
                if(moveOnTouch) {
                    TranslateAnimation anim;
                    AnimationSet animset;
                    anim = null;
                    animset = new AnimationSet(true);

                    // scale the detail view in (0.1 -> 1) while translating it from the touch point to its place
                    ScaleAnimation scale;
                    // First, apply the scale:
                    scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f);

                    // Get/calculate the delta
                    Rect fromRt = new Rect();
                    detail.getGlobalVisibleRect(fromRt);

                    // The slide starts at the touch point relative to the view's top-left corner
                    // and ends at 0: touch (300, 500) with the view at (40, 800) gives tX 260 and
                    // tY -300. Both parts run 150 ms; the scale uses the default top-left pivot.
                    float tX = touchX - fromRt.left;
                    float tY = (fromRt.top - touchY) * -1;

                    anim = new TranslateAnimation(tX, 0, tY, 0);

                    animset.addAnimation(scale);
                    animset.addAnimation(anim);
                    animset.setDuration(150);

                    detail.startAnimation(animset);
                }

                // The new channel's angle and level are read from the application cache; each
                // update method also redraws its slider unless that slider is being dragged.
                ApplicationCommon app = (ApplicationCommon) appRef.get();

                // same for Angle
                KeyId key = (KeyId) this.angleKeys.get(selectedChannel, KeyId.KEY_ID_UNDEF);
                if(key != KeyId.KEY_ID_UNDEF) {
                    int value = app.getParamByKey(key);

                    this.updateAngleText(moveOnTouch, selectedChannel, value);
                }
                // same for ChLevel
                key = (KeyId) this.chKeys.get(selectedChannel, KeyId.KEY_ID_UNDEF);
                if(key != KeyId.KEY_ID_UNDEF) {
                    int value = app.getParamByKey(key);

                    this.updateChLevelText(moveOnTouch, selectedChannel, value);
                }

                String strSurround = getString(R.string.str_surround);
                String strRCh = getString(R.string.str_setup_preset_rch);
                String strLCh = getString(R.string.str_setup_preset_lch);
                String strSelectedChannel = "";

                StringBuilder talkBackStringBuilder = new StringBuilder();

                // BD Selected channel label
                talkBackStringBuilder.append(strLCh);
                talkBackStringBuilder.append(", ");
                // strSelectedChannel captures the name prefix of whichever selector is selected,
                // and the slider titles below embed it. Under modes 4 and 8 the channel is never a
                // surround one here, so the surround selectors always get the change hint.
                if(selectedChannel == MODE_FRONT_LEFT) {
                    strSelectedChannel = talkBackStringBuilder.toString();
                    talkBackStringBuilder.append(getString(R.string.str_selected));
                }
                else {
                    talkBackStringBuilder.append(getString(R.string.str_hint_changessetting));
                }
                selFrontLeft.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                talkBackStringBuilder.append(strRCh);
                talkBackStringBuilder.append(", ");
                if(selectedChannel == MODE_FRONT_RIGHT) {
                    strSelectedChannel = talkBackStringBuilder.toString();
                    talkBackStringBuilder.append(getString(R.string.str_selected));
                }
                else {
                    talkBackStringBuilder.append(getString(R.string.str_hint_changessetting));
                }
                selFrontRight.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                talkBackStringBuilder.append(getString(R.string.str_test_ct));
                talkBackStringBuilder.append(", ");
                if(selectedChannel == MODE_CENTER) {
                    strSelectedChannel = talkBackStringBuilder.toString();
                    talkBackStringBuilder.append(getString(R.string.str_selected));
                }
                else {
                    talkBackStringBuilder.append(getString(R.string.str_hint_changessetting));
                }
                selCenter.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                talkBackStringBuilder.append(strSurround);
                talkBackStringBuilder.append(", ");
                talkBackStringBuilder.append(strLCh);
                talkBackStringBuilder.append(", ");
                if(selectedChannel == MODE_SURROUND_LEFT) {
                    strSelectedChannel = talkBackStringBuilder.toString();
                    talkBackStringBuilder.append(getString(R.string.str_selected));
                }
                else {
                    talkBackStringBuilder.append(getString(R.string.str_hint_changessetting));
                }
                selSurroundLeft.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                talkBackStringBuilder.append(strSurround);
                talkBackStringBuilder.append(", ");
                talkBackStringBuilder.append(strRCh);
                talkBackStringBuilder.append(", ");
                if(selectedChannel == MODE_SURROUND_RIGHT) {
                    strSelectedChannel = talkBackStringBuilder.toString();
                    talkBackStringBuilder.append(getString(R.string.str_selected));
                }
                else {
                    talkBackStringBuilder.append(getString(R.string.str_hint_changessetting));
                }
                selSurroundRight.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                // Angle slider label association with seek bar
                talkBackStringBuilder.append(getString(R.string.str_beamdetail_angle));
                talkBackStringBuilder.append(", ");
                talkBackStringBuilder.append(strSelectedChannel);
                talkBackStringBuilder.append(getString(R.string.str_title));

                // The slider titles announce slider name, selected channel and a title word, tying
                // each slider to the chosen channel for TalkBack.
                TextView sliderAngleTitle = (TextView) this.angleSlider.findViewById(R.id.textview_sliderbeam_title);
                sliderAngleTitle.setContentDescription(talkBackStringBuilder.toString());

                // Clear string builder
                talkBackStringBuilder.setLength(0);
                // ChLevel slider label association with seek bar
                talkBackStringBuilder.append(getString(R.string.str_beamdetail_chlevel));
                talkBackStringBuilder.append(", ");
                talkBackStringBuilder.append(strSelectedChannel);
                talkBackStringBuilder.append(getString(R.string.str_title));
                TextView sliderCHLevelTitle = (TextView) this.chSlider.findViewById(R.id.textview_sliderbeam_title);
                sliderCHLevelTitle.setContentDescription(talkBackStringBuilder.toString());

            }
            else {
                detail.setVisibility(View.GONE);
                this.updateAngleText(false, selectedChannel, 0);
            }
        }
    }

    /**
     * Update the angle text display for the given channel
     * 
     * @param animate
     *            : animate the slider
     * @param channel
     *            : channel
     * @param angle
     *            : raw angle value (0 - 180)
     */
    final void updateAngleText(boolean animate, int channel, int angle) {

        // Turns a raw 0 to 180 angle into a side and a 0 to 90 distance from 90: 60 gives left
        // 30°, 90 gives no side and 00°, 135 gives right 45°, and a value outside 0 to 180 shows
        // 00° with no side. The two-digit format shows 5 as 05°.
        String extra = new String();
        String lr = new String();
        int shownAngle;
        if(channel != MODE_COUNT) {
            if(90 >= angle && angle >= 0) {    // left
                if(angle != 90)
                    lr = this.getString(R.string.str_beamdetail_left);
                shownAngle = 90 - angle;
            }
            else if(90 < angle && angle <= 180) {        // right
                lr = this.getString(R.string.str_beamdetail_right);
                shownAngle = angle - 90;
            }
            else {
                shownAngle = 0;
            }
            extra = (new DecimalFormat("00")).format(shownAngle) + "°";
        }
        else {
            shownAngle = 0;
        }

        // layoutMode 1 writes the short labels; 2, and 0 before measuring, write the long ones.
        // updateLayoutSizes shows only the matching pair.
        if(BeamDetailActivity.layoutMode == 1) {
            (((TextView) this.findViewById(R.id.textview_bd_lr_angle_s)))
                    .setText(lr);
            (((TextView) this.findViewById(R.id.textview_bd_val_angle_s)))
                    .setText(extra);
        }
        else {
            (((TextView) this.findViewById(R.id.textview_bd_lr_angle)))
                    .setText(lr);
            (((TextView) this.findViewById(R.id.textview_bd_val_angle)))
                    .setText(extra);
        }

        // update slider
        if(this.angleDragState == 0) {
            // The slider moves only when no drag runs on it, so device echoes during a drag do not
            // pull the thumb away from the finger.
            this.updateAngleSlider(animate, channel, angle);
        }

        // turn right/left labels updating
        String angleTalkbackText = lr + " " + shownAngle + "°";

        // The button descriptions use the unpadded number, e.g. a side word, a space, then 30°.
        StringBuilder talkBackStringBuilder = new StringBuilder();
        talkBackStringBuilder.append(getString(R.string.str_turnright));
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(angleTalkbackText);
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(getString(R.string.str_hint_changesvalue));
        this.angleIncButton.setContentDescription(talkBackStringBuilder.toString());

        talkBackStringBuilder.setLength(0);
        talkBackStringBuilder.append(getString(R.string.str_turnleft));
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(angleTalkbackText);
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(getString(R.string.str_hint_changesvalue));
        this.angleDecButton.setContentDescription(talkBackStringBuilder.toString());
    }

    /**
     * Positions the angle slider to match the given angle value
     * 
     * @param id
     * @param angle
     */
    private void updateAngleSlider(boolean animate, int id, int angle) {
        // The bar and the thumb both scale by the selected key's range; a channel without an angle
        // key draws nothing.
        KeyId key = (KeyId) this.angleKeys.get(id, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            // Update the value bar
            this.updateSliderBar(animate, ((ImageView) this.angleSlider.findViewById(R.id.imageview_sliderbeam_value)), key, angle, this.angleBarScale, this.angleBarWidth);

            // Update the thumb
            ImageView thumb = (ImageView) this.angleSlider.findViewById(R.id.imageview_sliderbeam_thumb);
            this.moveSliderThumb(animate, this.angleSliderTrack, thumb, key, angle, this.angleThumbOffset);
        }
    }

    /**
     * Update the chLevel text for the given channel and value
     * 
     * @param channel
     * @param value
     */
    final void updateChLevelText(boolean animate, int channel, int value) {
        // Get the values
        String level = String.valueOf(value - 30);

        // build the display values
        StringBuilder sb = new StringBuilder();
        // The shown level is the raw value minus 30, and the padding shrinks as the number grows
        // so the digits line up: raw 30 gives 0 with three spaces, 40 gives 10 with two, 15 gives
        // -15 with one. This text replaces the title set in onCreate.
        sb.append("    ");
        sb.append(this.getString(R.string.str_beamdetail_chlevel));
        switch (level.length()) {
            case 1:
                sb.append("   "); // triple alignment spaces
                break;
            case 2:
                sb.append("  "); // double alignment spaces
                break;
            default:
                sb.append(" ");
                break;
        }
        sb.append(level);

        TextView textView = (TextView) this.chSlider.findViewById(R.id.textview_sliderbeam_title);
        textView.setText(sb.toString());

        if(this.chDragState == 0) {
            this.updateChSlider(animate, channel, value);

        }

        // up/down labels updating
        StringBuilder talkBackStringBuilder = new StringBuilder();
        talkBackStringBuilder.append(getString(R.string.str_up));
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(level);
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(getString(R.string.str_hint_changesvalue));
        this.chIncButton.setContentDescription(talkBackStringBuilder.toString());

        talkBackStringBuilder.setLength(0);
        talkBackStringBuilder.append(getString(R.string.str_down));
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(level);
        talkBackStringBuilder.append(", ");
        talkBackStringBuilder.append(getString(R.string.str_hint_changesvalue));
        this.chDecButton.setContentDescription(talkBackStringBuilder.toString());
    }

    /**
     * Positions the ch level slider to match the given level value
     * 
     * @param id
     * @param level
     */
    private void updateChSlider(boolean animate, int id, int level) {
        // Same as updateAngleSlider but with the level key and the level holders, so both sliders
        // share the bar and thumb code.
        KeyId key = (KeyId) this.chKeys.get(id, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            // Update the value bar
            this.updateSliderBar(animate, ((ImageView) this.chSlider.findViewById(R.id.imageview_sliderbeam_value)), key, level, this.chBarScale, this.chBarWidth);

            // Update the thumb
            ImageView thumb = (ImageView) this.chSlider.findViewById(R.id.imageview_sliderbeam_thumb);
            this.moveSliderThumb(animate, this.chSliderTrack, thumb, key, level, this.chThumbOffset);
        }
    }

    /**
     * Maps a value to a thumb offset around the middle of the range: (raw - min - range/2) *
     * (trackWidth - thumbWidth) / range in integer math. Example: range 0 to 180, track 400, thumb
     * 40, value 135 gives 45 * 360 / 180 = 90 px; value 0 gives -180. The animation fills after,
     * so the thumb stays at the new offset, which the holder records.
     */
    private void moveSliderThumb(boolean animate, FrameLayout track, ImageView thumb, KeyId key, int raw, CounterHolder thumbOld) {
        // Figure out the offset coordinates:
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
        int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
        raw = raw - min;
        int range = max - min;

        int width = track.getWidth();
        int thumbW = thumb.getWidth();

        int scaled = (raw - (range / 2)) * (width - thumbW) / range;
        if(thumbOld.count != scaled) {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation anim = new TranslateAnimation(thumbOld.count, scaled, 0, 0);
            set.addAnimation(anim);
            if(animate)
                set.setDuration(100);
            else
                set.setDuration(0);
            set.setFillAfter(true);
            thumb.startAnimation(set);

            thumbOld.count = scaled;
        }
    }

    /**
     * Draws the value bar as the span between the range center and the value, in value units: at
     * or above the center it starts at the center and grows right, below it starts at the value
     * and ends at the center. Example: range 180, center 90; value 135 gives offset 90 and width
     * 45, value 30 gives offset 30 and width 60.
     */
    private void updateSliderBar(boolean animate, ImageView bar, KeyId key, int raw, CounterHolder origin, CounterHolder last) {
        // Figure out the offset coordinates:
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
        int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
        raw = raw - min;
        int range = max - min;
        int center = range / 2;
        int offsetX;
        int offsetW;
        if(center <= raw) {
            offsetX = center;
            offsetW = raw - center;
        }
        else {
            offsetX = raw;
            offsetW = center - raw;
        }
        if(origin.count != offsetX || last.count != offsetW) {
            float startX, endX, startW, endW;
            AnimationSet set = new AnimationSet(true);
            // The bar is scaled horizontally to width/range and shifted by offset times its pixel
            // width over range; with a 400 px bar, width 45 scales to 0.25 and offset 90 shifts it
            // 200 px. Starting from the stored values animates each change from the last drawn
            // state.
            startW = (float) last.count / (float) range;
            endW = (float) offsetW / (float) range;
            ScaleAnimation anim = new ScaleAnimation(startW, endW, 1, 1);
            set.addAnimation(anim);
            int width = bar.getWidth();
            startX = width * origin.count / range;
            endX = width * offsetX / range;
            TranslateAnimation anim2 = new TranslateAnimation(startX, endX, 0, 0);
            set.addAnimation(anim2);

            if(animate)
                set.setDuration(100);
            else
                set.setDuration(0);
            set.setFillAfter(true);
            bar.startAnimation(set);

            origin.count = offsetX;
            last.count = offsetW;
        }
    }

    /**
     * Tests the touch against the track's own bounds and, if inside, sets angleRawValue and
     * angleValue from x. The outer twentieth on each side snaps to 0 or 180; in between, x is
     * scaled over the remaining width and the sent value rounds to the nearest multiple of 5.
     * Example: width 400, x 107 gives raw 180 * 87 / 360 = 43 and sent 45.
     */
    private boolean isInAngleSlider(View v, MotionEvent event) {
        int height = v.getHeight();
        int width = v.getWidth();
        double x = event.getX();
        double y = event.getY();
        int minWidth = width / 20;

        // in bounds? (0 <= y <= height, 0 <= x <= width)
        boolean result = (0.0 <= y && y <= (double) height) && (0.0 <= x && x <= (double) width);
        if(result) {
            if(x < minWidth) {
                angleRawValue = 0;
                angleValue = 0;
            }
            else if((width - minWidth) < x) {
                angleRawValue = 180;
                angleValue = 180;
            }
            else {
                int value = (int) (180.0 * (x - minWidth) / (width - 2 * minWidth));
                angleRawValue = value; // set position according to point touched.
                angleValue = ((value + 2) / 5) * 5; // step in 5s
            }
        }
        return result;
    }

    /**
     * Is the event point within the slider's fringe?
     */
    private boolean isInChSlider(View v, MotionEvent event) {
        int height = v.getHeight();
        int width = v.getWidth();
        double x = event.getX();
        double y = event.getY();
        int minWidth = width / 20;

        // in bounds? (0 <= y <= height, 0 <= x <= width)
        boolean result = (0.0 <= y && y <= (double) height) && (0.0 <= x && x <= (double) width);
        if(result) {
            if(x < minWidth) {
                chValue = 30 - 20;
            }
            else if((width - minWidth) < x) {
                chValue = 30 + 20;
            }
            else {
                int value = (int) (40.0 * x / width);
                chValue = value + 30 - 20;
            }
        }
        return result;
    }

    /**
     * Reads the current angle and level of each channel from the application cache into the arrays
     * by index; a channel without a key keeps its earlier entry.
     */
    private void backupValues() {
        if(this.resetVisibility == View.VISIBLE) {
            ApplicationCommon app = (ApplicationCommon) this.appRef.get();
            // Backup ch and level state of all ch for reset button functionality
            int count = channelIds.length;
            for (int i = 0; i < count; i++) {
                int channel = channelIds[i];
                KeyId angleKey = (KeyId) this.angleKeys.get(channel, KeyId.KEY_ID_UNDEF);
                if(angleKey != KeyId.KEY_ID_UNDEF) {
                    backupAngles[i] = app.getParamByKey(angleKey);
                }
                KeyId chLKey = (KeyId) this.chKeys.get(channel, KeyId.KEY_ID_UNDEF);
                if(chLKey != KeyId.KEY_ID_UNDEF) {
                    backupChlevels[i] = app.getParamByKey(chLKey);
                }
            }
        }
    }

    /**
     * Created on first use; new Handler() binds to the looper of the calling thread, and every
     * shown caller runs in a touch or lifecycle callback.
     */
    final Handler getMainHandler() {
        if(this.mainHandler == null)
            this.mainHandler = new Handler();
        return this.mainHandler;
    }

    final Handler getDelayHandler() {
        if(this.delayHandler == null)
            this.delayHandler = new Handler();
        return this.delayHandler;
    }

    /**
     * Posts repeatRunnable once, after 200 ms while either slider is dragged or after 500 ms
     * otherwise; the 500 ms path, taken by button presses, also clears touchCancelled.
     */
    private void scheduleRepeat() {
        if(this.repeatRunnable == null) {
            this.repeatRunnable = new BeamDetailPoller(this);
        }
        long delay;
        if(this.angleDragState == 1 || this.chDragState == 1) {
            delay = ANIM_DELAY;
        }
        else {
            delay = 500;
            this.touchCancelled = false;
        }
        this.getMainHandler().postDelayed(this.repeatRunnable, delay);
    }

    /**
     * Removes the posted repeat and clears touchCancelled, so every release, cancel or slip off a
     * button ends the hold.
     */
    private void cancelRepeat() {
        this.getMainHandler().removeCallbacks(this.repeatRunnable);
        this.touchCancelled = false;
    }

    /*
     * Schedule the angle setting message for this activity
     */
    private void scheduleAngleUpdate() {
        // fetch the runnable instance for this activity, or create a new one
        if(this.angleUpdateRunnable == null) {
            // Called right after the state becomes 2: the send is posted 200 ms later, replacing
            // an earlier post, and a new down on the track removes it again.
            this.angleUpdateRunnable = new BeamDetailAngleSendRunnable(this);
        }
        // only when a send is pending
        if(this.angleDragState == 2) {
            // schedule the call, and unschedule any previous call.
            Handler handler = this.getMainHandler();
            handler.removeCallbacks(this.angleUpdateRunnable);
            handler.postDelayed(this.angleUpdateRunnable, ANIM_DELAY);
        }
    }

    private void scheduleChUpdate() {
        // fetch the runnable instance for this activity, or create a new one
        if(this.chUpdateRunnable == null) {
            // Same scheduling as scheduleAngleUpdate for the level track, guarded by chDragState
            // being 2.
            this.chUpdateRunnable = new BeamDetailLevelSendRunnable(this);
        }
        // only when a send is pending
        if(this.chDragState == 2) {
            // schedule the call, and unschedule any previous call.
            Handler handler = this.getMainHandler();
            handler.removeCallbacks(this.chUpdateRunnable);
            handler.postDelayed(this.chUpdateRunnable, ANIM_DELAY);
        }
    }

    /**
     * Decides once per process whether the short or long layout applies (layoutMode is static, so
     * later instances reuse it), then sets sizes and margins of the beam frame, the five
     * selectors, the test tone button and the slider buttons for that layout and for TalkBack.
     */
    private void updateLayoutSizes() {
        // update pixel coordinates placement
        if(BeamDetailActivity.layoutMode == 0) {
            ViewGroup frameOut = (FrameLayout) this.findViewById(R.id.layBdBeamFrameOut);
            ViewGroup frameIn = (LinearLayout) this.findViewById(R.id.layBdBeamFrameIn);
            int outer = frameOut.getHeight();
            int inner = frameIn.getHeight();
            // Heights are only real once the window is laid out, which is why the first call comes
            // from onWindowFocusChanged; an outer frame no taller than the inner content means
            // short mode.
            if(outer <= inner)
                BeamDetailActivity.layoutMode = 1; // short mode
            else
                BeamDetailActivity.layoutMode = 2; // long-mode
        }

        if(BeamDetailActivity.layoutMode == 1) {
            this.findViewById(R.id.textview_bd_lr_angle).setVisibility(View.GONE);
            this.findViewById(R.id.textview_bd_val_angle).setVisibility(View.GONE);
            this.findViewById(R.id.textview_bd_lr_angle_s).setVisibility(View.VISIBLE);
            this.findViewById(R.id.textview_bd_val_angle_s).setVisibility(View.VISIBLE);
        }
        else {
            this.findViewById(R.id.textview_bd_lr_angle).setVisibility(View.VISIBLE);
            this.findViewById(R.id.textview_bd_val_angle).setVisibility(View.VISIBLE);
            this.findViewById(R.id.textview_bd_lr_angle_s).setVisibility(View.GONE);
            this.findViewById(R.id.textview_bd_val_angle_s).setVisibility(View.GONE);
        }

        int id = BeamDetailActivity.layoutMode;
        // Check if Accessibility(talk-back) option is enable on device
        boolean useTalkBack = AccessibilityHelper.isTalkBackEnabled(this);

        int width;
        int height;
        FrameLayout framesLayout = (FrameLayout) this.findViewById(R.id.layBdBeamImgBack);

        ViewGroup.LayoutParams frameParams = framesLayout.getLayoutParams();

        if(id == 1) {
            // Case : short layout
            height = (int) this.getResources().getDimension(R.dimen.general_500);
            frameParams.height = height;
        }
        else {
            // Case : long layout
            height = (int) this.getResources().getDimension(R.dimen.general_610);
            frameParams.height = height;
        }
        framesLayout.setLayoutParams(frameParams);

        int margin77 = (int) this.getResources().getDimension(R.dimen.general_77);
        int margin110 = (int) this.getResources().getDimension(R.dimen.general_110);

        int height152 = (int) this.getResources().getDimension(R.dimen.general_152);
        int height166 = (int) this.getResources().getDimension(R.dimen.general_166);

        int width200 = (int) this.getResources().getDimension(R.dimen.general_200);

        int width203 = (int) this.getResources().getDimension(R.dimen.general_203);
        int width305 = (int) this.getResources().getDimension(R.dimen.general_305);

        width = (int) this.getResources().getDimension(R.dimen.general_333);

        // With TalkBack each selector gets its own width and height from the dimension resources,
        // and the front ones lose their top margin; without it every selector uses the square
        // general_200 size.
        ViewGroup.LayoutParams centerParams = this.selCenter.getLayoutParams();

        // Case : talk-back ON
        if(useTalkBack) {
            centerParams.height = height166;
            centerParams.width = width305;
        }
        // default size
        else {
            centerParams.height = width200;
            centerParams.width = width200;
        }
        this.selCenter.setLayoutParams(centerParams);


        ViewGroup.LayoutParams frontLeftParams = this.selFrontLeft.getLayoutParams();

        // Case : talk-back ON
        if(useTalkBack) {
            frontLeftParams.height = width;
            frontLeftParams.width = height152;
        }
        // default size
        else {
            frontLeftParams.height = width200;
            frontLeftParams.width = width200;
        }
        this.selFrontLeft.setLayoutParams(frontLeftParams);

        ViewGroup.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) this.selFrontLeft.getLayoutParams();

        // Case : talk-back ON and OFF
        if(useTalkBack) {
            // Reset margin
            params.setMargins(0, 0, 0, 0);
        }
        // default margin
        else {
            params.setMargins(0, margin77, 0, 0);
        }
        this.selFrontLeft.setLayoutParams(params);

        frontLeftParams = this.selFrontRight.getLayoutParams();

        // Case : talk-back ON
        if(useTalkBack) {
            frontLeftParams.height = width;
            frontLeftParams.width = height152;
        }
        // default size
        else {
            frontLeftParams.height = width200;
            frontLeftParams.width = width200;
        }
        this.selFrontRight.setLayoutParams(frontLeftParams);

        params = (LinearLayout.MarginLayoutParams) this.selFrontRight.getLayoutParams();

        // Case : talk-back ON and OFF
        if(useTalkBack) {
            // Reset Margin
            params.setMargins(0, 0, 0, 0);
        }
        // default margin
        else {
            params.setMargins(0, margin77, 0, 0);
        }
        this.selFrontRight.setLayoutParams(params);

        frontLeftParams = this.selSurroundLeft.getLayoutParams();

        // Case : talk-back ON
        if(useTalkBack) {
            frontLeftParams.height = height166;
            // short layout uses a narrower width
            if(id == 1) {
                frontLeftParams.width = width203;
            }
            else {
                frontLeftParams.width = width305;
            }
        }
        // default size
        else {
            frontLeftParams.height = width200;
            frontLeftParams.width = width200;
        }
        this.selSurroundLeft.setLayoutParams(frontLeftParams);

        // Surround selectors get a bottom margin only in the long layout: general_110 with
        // TalkBack, general_77 without; the short layout sets none.
        params = (LinearLayout.MarginLayoutParams) this.selSurroundLeft.getLayoutParams();

        // Case : talk-back ON and OFF
        if(id != 1) {
            // Case: talk-back ON
            if(useTalkBack) {
                params.setMargins(0, 0, 0, margin110);
            }
            else {  // Case: talk-back OFF
                params.setMargins(0, 0, 0, margin77);
            }
        }
        else {  // short layout, no matter whether talk-back is on or off
            params.setMargins(0, 0, 0, 0);
        }
        this.selSurroundLeft.setLayoutParams(params);

        frontLeftParams = this.selSurroundRight.getLayoutParams();

        // Case : talk-back ON
        if(useTalkBack) {
            frontLeftParams.height = height166;
            // short layout uses a narrower width
            if(id != 1) {
                frontLeftParams.width = width305;
            }
            else {
                frontLeftParams.width = width203;
            }
        }
        // default size
        else {
            frontLeftParams.height = width200;
            frontLeftParams.width = width200;
        }
        this.selSurroundRight.setLayoutParams(frontLeftParams);

        params = (LinearLayout.MarginLayoutParams) this.selSurroundRight.getLayoutParams();

        // Case : talk-back ON and OFF
        if(id != 1) {
            // Case: talk-back ON
            if(useTalkBack) {
                params.setMargins(0, 0, 0, margin110);
            }
            else {  // Case: talk-back OFF
                params.setMargins(0, 0, 0, margin77);
            }
        }
        else {  // short layout, no matter whether talk-back is on or off
            params.setMargins(0, 0, 0, 0);
        }
        this.selSurroundRight.setLayoutParams(params);

        // The accessibility overlay views are INVISIBLE rather than GONE without TalkBack, so they
        // keep their space and the layout does not shift.
        if(useTalkBack) {
            this.findViewById(R.id.text_bd_acc_sel_c).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_fl).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_fr).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_sl).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_sr).setVisibility(View.VISIBLE);
        }
        else {
            this.findViewById(R.id.text_bd_acc_sel_c).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_fl).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_fr).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_sl).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.layout_bd_acc_sel_sr).setVisibility(View.INVISIBLE);
        }

        // update any other views when Accessibilty is ON
        int layoutId = BeamDetailActivity.layoutMode;
        // Test tone sizes depend on both TalkBack and the layout: full width in the long layout
        // and general_203 in the short one with TalkBack, general_120 without.
        ViewGroup.LayoutParams testToneParams = this.testToneLayout.getLayoutParams();

        if(AccessibilityHelper.isTalkBackEnabled(this)) {
            // Setting dimension for Test Tone when talk-back is ON
            // long layout
            if(layoutId != 1) {
                testToneParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                testToneParams.height = (int) this.getResources().getDimension(R.dimen.general_100);
            }
            // short layout
            else {
                testToneParams.width = (int) this.getResources().getDimension(R.dimen.general_203);
                testToneParams.height = (int) this.getResources().getDimension(R.dimen.general_166);
            }
        }
        // Setting dimension for testtone when talk-back is OFF
        else {
            testToneParams.width = (int) this.getResources().getDimension(R.dimen.general_120);
            testToneParams.height = (int) this.getResources().getDimension(R.dimen.general_100);
        }
        this.testToneLayout.setLayoutParams(testToneParams);

        // Setting margin for Test tone
        LinearLayout.MarginLayoutParams testTonePadingParams =
                (LinearLayout.MarginLayoutParams) testToneLayout.getLayoutParams();
        // long layout
        if(BeamDetailActivity.layoutMode != 1) {
            testTonePadingParams.setMargins(0, 0, 0, (int) this.getResources().getDimension(R.dimen.general_10));
        }
        else {
            // short layout
            testTonePadingParams.setMargins(0, 0, 0, 0);
        }
        this.testToneLayout.setLayoutParams(testTonePadingParams);

        TextView testToneText = (TextView) this.findViewById(R.id.textview_bd_testtone);

        LinearLayout.MarginLayoutParams testTextMarginParams = (LinearLayout.MarginLayoutParams) testToneText.getLayoutParams();

        // short layout
        if(BeamDetailActivity.layoutMode == 1) {
            testTextMarginParams.setMargins(0, 0, 0, (int) this.getResources().getDimension(R.dimen.general_4));
        }
        else {
            // long layout
            testTextMarginParams.setMargins(0, 0, 0, (int) this.getResources().getDimension(R.dimen.general_14));
        }
        testToneText.setLayoutParams(testTextMarginParams);

        int paddingBtn = 0;
        // From here width holds a dimension resource id, not pixels, and color a color resource id
        // or 0; setBackgroundResource(0) removes the background, so the buttons get none without
        // TalkBack.
        int color = 0x00000000;
        // With talk-back the +/- buttons get wider, separated and get a background color.
        if(AccessibilityHelper.isTalkBackEnabled(this)) {
            // Margin between increase and decrease button.
            paddingBtn = (int) this.getResources().getDimension(R.dimen.general_8);
            width = R.dimen.general_294;
            color = R.color.col_base_gray_10;
        }
        else {
            width = R.dimen.general_96;
        }

        // Adjust angle button sizes
        ViewGroup.LayoutParams params2 = this.angleIncButton.getLayoutParams();
        params2.width = (int) this.getResources().getDimension(width);
        this.angleIncButton.setLayoutParams(params2);

        params2 = this.angleDecButton.getLayoutParams();
        params2.width = (int) this.getResources().getDimension(width);
        this.angleDecButton.setLayoutParams(params2);

        // rect only carries left and right margins: each increment button gets paddingBtn on its
        // right and each decrement button on its left, a gap of twice paddingBtn with TalkBack and
        // none without.
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = paddingBtn;
        // margin between increase and decrease button
        LinearLayout.MarginLayoutParams margsP = (LinearLayout.MarginLayoutParams) this.angleIncButton.getLayoutParams();
        margsP.setMargins(0, 0, rect.right, 0);
        this.angleIncButton.setLayoutParams(margsP);
        this.angleIncButton.setBackgroundResource(color);

        rect.left = paddingBtn;
        rect.right = 0;
        margsP = (LinearLayout.MarginLayoutParams) this.angleDecButton.getLayoutParams();
        margsP.setMargins(rect.left, 0, rect.right, 0);
        this.angleDecButton.setLayoutParams(margsP);
        this.angleDecButton.setBackgroundResource(color);

        // Adjust ChLevel button sizes
        params2 = this.chIncButton.getLayoutParams();
        params2.width = (int) this.getResources().getDimension(width);
        this.chIncButton.setLayoutParams(params2);

        params2 = this.chDecButton.getLayoutParams();
        params2.width = (int) this.getResources().getDimension(width);
        this.chDecButton.setLayoutParams(params2);

        rect.left = 0;
        rect.right = paddingBtn;
        // margin between increase and decrease button
        margsP = (LinearLayout.MarginLayoutParams) this.chIncButton.getLayoutParams();
        margsP.setMargins(rect.left, 0, rect.right, 0);
        this.chIncButton.setLayoutParams(margsP);
        this.chIncButton.setBackgroundResource(color);

        rect.left = paddingBtn;
        rect.right = 0;
        margsP = (LinearLayout.MarginLayoutParams) this.chDecButton.getLayoutParams();
        margsP.setMargins(rect.left, 0, rect.right, 0);
        this.chDecButton.setLayoutParams(margsP);
        this.chDecButton.setBackgroundResource(color);

    }

    /**
     * One button step: reads the current value from the application cache, adds or subtracts 1 and
     * sends it through applyBeamLevel, so a step past either end is dropped. Nothing happens while
     * a track send is pending in state 2; the click tone plays only when a key exists.
     */
    final void stepAngle(int buttonDirection) {
        if(this.angleDragState != 2) {
            KeyId key = (KeyId) this.angleKeys.get(selectedChannel, KeyId.KEY_ID_UNDEF);
            if(key != KeyId.KEY_ID_UNDEF) {
                ApplicationCommon app = (ApplicationCommon) appRef.get();
                app.playClickTone();
                int curr = app.getParamByKey(key);
                if(buttonDirection == ButtonDirection.DECREMENT)
                    curr--;
                else
                    curr++;
                this.applyBeamLevel(selectedChannel, curr);
            }
        }
    }

    /**
     * Tracks one press per button: a down sets its flag and starts the repeat timer, a move
     * outside the button plus margin drops the press and the timer, and a release steps once if
     * still pressed and touchCancelled is false. Any other action, such as a cancel, clears both
     * flags without stepping.
     */
    private void handleAngleButton(View v, MotionEvent event) {
        int buttonDirection;
        if(v == this.angleIncButton)
            buttonDirection = ButtonDirection.INCREMENT;
        else if(v == this.angleDecButton)
            buttonDirection = ButtonDirection.DECREMENT;
        else
            return;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    this.angleDecPressed = true;
                }
                else {
                    this.angleIncPressed = true;
                }

                this.scheduleRepeat();
                break;

            case MotionEvent.ACTION_MOVE:
                // Check if touch is in view range
                int protectionMargin = (int) this.getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    if(this.angleDecPressed && !UiUtils.isTouchInside(v, event, protectionMargin)) {
                        this.angleDecPressed = false;
                        this.cancelRepeat();
                    }

                }
                else {
                    if(this.angleIncPressed && !UiUtils.isTouchInside(v, event, protectionMargin)) {
                        this.angleIncPressed = false;
                        this.cancelRepeat();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    if(this.angleDecPressed) {
                        if(!this.touchCancelled) {
                            // TalkBack does not play the click itself for this custom touch
                            // handling, so it is played here before the step.
                            AccessibilityHelper.playClickSound(this, this.angleDecButton);
                            this.stepAngle(buttonDirection);
                        }
                        this.angleDecPressed = false;
                    }
                }
                else {
                    if(this.angleIncPressed) {
                        if(!this.touchCancelled) {
                            AccessibilityHelper.playClickSound(this, this.angleIncButton);
                            this.stepAngle(buttonDirection);
                        }
                        this.angleIncPressed = false;
                    }
                }
                this.cancelRepeat();
                break;

            default:
                this.angleDecPressed = false;
                this.angleIncPressed = false;
                this.cancelRepeat(); // always called on any other touch event
                break;
        }
    }

    /**
     * Same as stepAngle with the level key and chDragState: a step outside the key's range is
     * dropped, and a pending track send blocks buttons.
     */
    final void stepChLevel(int buttonDirection) {
        if(this.chDragState != 2) {
            KeyId key = (KeyId) this.chKeys.get(this.selectedChannel, KeyId.KEY_ID_UNDEF);
            if(key != KeyId.KEY_ID_UNDEF) {
                ApplicationCommon app = (ApplicationCommon) appRef.get();
                app.playClickTone();
                int curr = app.getParamByKey(key);
                if(buttonDirection == ButtonDirection.DECREMENT)
                    curr--;
                else
                    curr++;
                this.applyChLevel(this.selectedChannel, curr);
            }
        }
    }

    /**
     * Same press, slip and release flow as handleAngleButton, with the level flags and
     * stepChLevel.
     */
    private void handleChButton(View v, MotionEvent event) {
        int buttonDirection;
        if(v == this.chIncButton)
            buttonDirection = ButtonDirection.INCREMENT;
        else if(v == this.chDecButton)
            buttonDirection = ButtonDirection.DECREMENT;
        else
            return;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    this.chDecPressed = true;
                }
                else {
                    this.chIncPressed = true;
                }

                this.scheduleRepeat();
                break;

            case MotionEvent.ACTION_MOVE:
                // Check if touch is in view range
                int protectionMargin = (int) this.getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    if(this.chDecPressed && !UiUtils.isTouchInside(v, event, protectionMargin)) {
                        this.chDecPressed = false;
                        this.cancelRepeat();
                    }

                }
                else {
                    if(this.chIncPressed && !UiUtils.isTouchInside(v, event, protectionMargin)) {
                        this.chIncPressed = false;
                        this.cancelRepeat();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(buttonDirection == ButtonDirection.DECREMENT) {
                    if(this.chDecPressed) {
                        if(!this.touchCancelled) {
                            AccessibilityHelper.playClickSound(this, this.chDecButton);
                            this.stepChLevel(buttonDirection);
                        }
                        this.chDecPressed = false;
                    }
                }
                else {
                    if(this.chIncPressed) {
                        if(!this.touchCancelled) {
                            // Setting talkback click sound manually
                            AccessibilityHelper.playClickSound(this, this.chIncButton);
                            this.stepChLevel(buttonDirection);
                        }
                        this.chIncPressed = false;
                    }
                }
                this.cancelRepeat();
                break;

            default:
                this.chDecPressed = false;
                this.chIncPressed = false;
                this.cancelRepeat(); // always called on any other touch event
                break;
        }
    }

    /**
     * Sets the bar holders to offset 0 and the full range of the selected channel's angle key, so
     * the next updateSliderBar animates from a full-width bar; without a key the width stays as it
     * was.
     */
    private void resetAngleBar() {
        this.angleBarScale.count = 0;
        KeyId key = (KeyId) this.angleKeys.get(selectedChannel, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            ApplicationCommon app = (ApplicationCommon) appRef.get();
            int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
            int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
            this.angleBarWidth.count = max - min;
        }
    }

    /**
     * Same as resetAngleBar for the level bar and the selected channel's level key.
     */
    private void resetChBar() {
        this.chBarScale.count = 0;
        KeyId key = (KeyId) this.chKeys.get(selectedChannel, KeyId.KEY_ID_UNDEF);
        if(key != KeyId.KEY_ID_UNDEF) {
            ApplicationCommon app = (ApplicationCommon) appRef.get();
            int max = app.getParamByKeyIndex(key, ParameterRange.MAX);
            int min = app.getParamByKeyIndex(key, ParameterRange.MIN);
            this.chBarWidth.count = max - min;
        }
    }

    /**
     * This will refresh the sound settings and propagate them to the views
     */
    private void refreshSoundSettings() {
        // The output goes through setSoundOutput, so reading an output of 1 here closes the
        // screen.
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        this.soundMode = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
        this.setSoundOutput(app.getParamByKey(KeyId.KEY_ID_SOUND_OUTPUT));
    }


    // DeviceControl Callbacks

    @Override
    public final void onKeyChanged(final KeyId id, int newValue) {
        // Angle and level changes are drawn, without animation, only when they belong to the
        // selected channel; changes to other channels are picked up from the cache when that
        // channel is next selected.
        switch (id) {
            // for IntelliBeam state changes, return to the main activity unless the value is 0 or 1
            case KEY_ID_INTELLIBEAM_STATE:
                if(!(newValue == 0 || newValue == 1)) {
                    this.finishWithResult(true);
                }
                break;

            // react to sound mode changes
            case KEY_ID_SOUND_MODE:
                // A new mode resets the selection to center and redraws; updateSelection closes
                // the screen if the mode is not 3, 4, 5, 7 or 8.
                if(this.soundMode != newValue) {
                    this.soundMode = newValue;
                    // reset to default channel
                    selectedChannel = MODE_CENTER;
                    this.updateSelection(false, 0, 0);
                }
                break;

            // Sound level update propagation
            case KEY_ID_BEAM_CHLEVEL_FL:
                if(selectedChannel == MODE_FRONT_LEFT)
                    this.updateChLevelText(false, MODE_FRONT_LEFT, newValue);
                break;
            case KEY_ID_BEAM_CHLEVEL_FR:
                if(selectedChannel == MODE_FRONT_RIGHT)
                    this.updateChLevelText(false, MODE_FRONT_RIGHT, newValue);
                break;
            case KEY_ID_BEAM_CHLEVEL_C:
                if(selectedChannel == MODE_CENTER)
                    this.updateChLevelText(false, MODE_CENTER, newValue);
                break;
            case KEY_ID_BEAM_CHLEVEL_SL:
                if(selectedChannel == MODE_SURROUND_LEFT)
                    this.updateChLevelText(false, MODE_SURROUND_LEFT, newValue);
                break;
            case KEY_ID_BEAM_CHLEVEL_SR:
                if(selectedChannel == MODE_SURROUND_RIGHT)
                    this.updateChLevelText(false, MODE_SURROUND_RIGHT, newValue);
                break;

            // Angle update propagation
            case KEY_ID_BEAM_ANGLE_FL:
                if(selectedChannel == MODE_FRONT_LEFT)
                    this.updateAngleText(false, MODE_FRONT_LEFT, newValue);
                break;
            case KEY_ID_BEAM_ANGLE_FR:
                if(selectedChannel == MODE_FRONT_RIGHT)
                    this.updateAngleText(false, MODE_FRONT_RIGHT, newValue);
                break;
            case KEY_ID_BEAM_ANGLE_C:
                if(selectedChannel == MODE_CENTER)
                    this.updateAngleText(false, MODE_CENTER, newValue);
                break;
            case KEY_ID_BEAM_ANGLE_SL:
                if(selectedChannel == MODE_SURROUND_LEFT)
                    this.updateAngleText(false, MODE_SURROUND_LEFT, newValue);
                break;
            case KEY_ID_BEAM_ANGLE_SR:
                if(selectedChannel == MODE_SURROUND_RIGHT)
                    this.updateAngleText(false, MODE_SURROUND_RIGHT, newValue);
                break;

            case KEY_ID_SOUND_OUTPUT:
                // Only a changed output reaches setSoundOutput, so a repeated 1 does not finish
                // twice from here.
                if(this.soundOutput != newValue)
                    this.setSoundOutput(newValue);
                break;

            // Volume and mute go straight to the volume controls; they do not depend on the
            // selected channel.
            case KEY_ID_SYS_VOLUME:
                this.volumeUtils.setVolume(newValue);
                break;
            case KEY_ID_SYS_MUTE:
                this.volumeUtils.setMuteState(newValue);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onValuesChanged(int[] rv) {
        int status = rv[DeviceStatusKeys.SOUND_STATUS - 1]; // use index - 1!
        // Limits are refreshed only when the status entry changes.
        if(this.soundStatus != status) {
            this.soundStatus = status;
            this.volumeUtils.updateLimits(rv);
        }
    }

    @Override
    public final void onComplete() {
        // Finish when the connection to the device has been lost.
        ApplicationCommon app = (ApplicationCommon) this.appRef.get();
        // Closes only on a drop from connected to disconnected while resumed. A disconnect seen
        // while paused only leaves connectedFlag as it was.
        if(app.hasDeviceControl()) {
            // A true refresh marks the screen connected; a false one closes it only when the
            // screen is resumed and was connected, so the close happens once per drop.
            if(app.refreshConnectedFlag()) {
                // update caches
                this.connectedFlag = true;
            }
            else if(this.resumed && this.connectedFlag == true) {
                // we went from connected to disconnected:
                this.connectedFlag = false;
                this.finishWithResult(true);
            }
        }
    }

} /* class: BeamDetailActivity */
