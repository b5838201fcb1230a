/*
 * Shows a standby screen where the user drags a knob down a slider track, or taps the track when
 * TalkBack is on, to toggle device power, while a blinking state image prompts the slide. onCreate
 * snapshots the connection flag, sound setting, power and Bluetooth standby values from
 * ApplicationCommon; onCreateView derives slider geometry from dimension resources; onResume
 * resets the slider, wires listeners and starts the blink. onTouch tracks knobOffset within
 * 0..travelRange, and a full slide calls finishSlide, which posts powerToggleTask on the shared
 * Handler and fades the knob out. Device callbacks update the cached state and may call
 * exitStandby, which removes the fragment and reports 0 to the activity.
 */
package com.dalratix.av.htcontroller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Power standby fragment with power slider and system status display.
 *
 */
public final class StandbyFragment extends Fragment
        implements View.OnClickListener, View.OnTouchListener,
        CompletionListener, SettingListener {

    /**
     * Toggles between two values (1->0, otherwise 1).
     *
     * @param value the current value
     * @return the toggled value
     */
    private static int toggleValue(final int value) {
        // Anything other than 1 maps to 1, so 1 gives 0, 0 gives 1, and an unexpected 2 also gives
        // 1.
        return (value == 1) ? 0 : 1;
    }

    /**
     * Exits standby mode and notifies parent activity.
     */
    final void exitStandby() {
        getActivity();
        // Removes this fragment, then reports 0 through listener; listener is set in onAttach and
        // cleared in onDetach, so this must run while the fragment is attached.
        getFragmentManager().beginTransaction()
                .remove(this).commit();
        listener.onValueChanged(0);
    }

    /**
     * 点滅用のアルファアニメーション.
     */
    AlphaAnimation blinkAnimation;

    /**
     * アニメーション継続時間(ミリ秒).
     */
    private long blinkDuration = 1000L;

    /**
     * 点滅中かどうかを示すフラグ.
     */
    boolean blinking;

    /**
     * 点滅アニメーションを開始する.
     */
    private void startBlink() {
        // Fades from transparent to opaque over blinkDuration (1000 ms), reverses and repeats
        // forever, so one full pulse takes 2000 ms; blinking is set so stopBlink knows an
        // animation is running.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(blinkDuration);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        stateImage.startAnimation(blinkAnimation);
        blinking = true;
    }

    /**
     * 点滅アニメーションを停止する.
     */
    private void stopBlink() {
        // Does nothing unless a blink runs, so repeated calls are harmless; the zero-length 0-to-0
        // alpha with fillAfter holds the image invisible instead of letting it jump back to full
        // opacity after cancel.
        if (blinking) {
            blinkAnimation.cancel();
            blinkAnimation = new AlphaAnimation(0.0f, 0.0f);
            blinkAnimation.setDuration(0);
            blinkAnimation.setFillAfter(true);
            stateImage.startAnimation(blinkAnimation);
            blinking = false;
        }
    }

    /**
     * パワー状態表示画像.
     */
    ImageView stateImage = null;

    /**
     * ハンドラ.
     */
    private Handler handler = null;

    /**
     * ハンドラ取得.
     *
     * @return ハンドラ
     */
    final Handler getHandler() {
        // Created on first use and bound to the looper of the thread making that call; onDestroy
        // reads the field directly so it never creates one just to clear it.
        if (null == handler) {
            handler = new Handler();
        }
        return handler;
    }

    private final int repeatMode = 2;

    // Bluetoothスタンバイ値
    private int btStandbyState = 0;
    // パワー値
    private int powerState = 1;

    /**
     * Activity interface for value changes.
     */
    private ValueChangeListener listener;
    /**
     * ルートView.
     */
    private View rootView = null;
    /**
     * スライダーのスライドを視覚効果付きで終了する.
     */
    private void finishSlide() {
        // The click tone plays on every finished slide, but the power toggle is scheduled only
        // when the device is ready.
        final ApplicationCommon app = appRef.get();
        app.playClickTone();

        // デバイス操作可能なら遅延タスクを登録する
        if (app.isDeviceReady()) {
            // powerToggleTask runs after defaultDuration, the same 1000 ms the knob fade below
            // lasts. It is posted only when the device is ready.
            getHandler().postDelayed(powerToggleTask, defaultDuration);
        }

        // With sliderReady false, onTouch stops starting knob animations, and with knobEnabled
        // false it ignores slider events, until onResume restores both; sliderHidden then makes
        // the fade below run once per resume.
        sliderReady = false;
        knobEnabled = false;
        // ノブを移動・フェードアウトさせる
        if (!sliderReady && !sliderHidden) {
            sliderHidden = true;
            stateImage.setVisibility(View.GONE);
            final long d = defaultDuration;
            // The translation starts and ends at travelRange, so the knob is held at the bottom
            // while its alpha goes from 1 to 0 over 1000 ms; for example with travelRange 200 px
            // it stays 200 px down as it fades, and fillAfter keeps it hidden.
            final AnimationSet t = new AnimationSet(true);
            t.addAnimation(new TranslateAnimation(0, 0,
                travelRange, travelRange));
            t.addAnimation(new AlphaAnimation(1, 0));
            t.setDuration(d);
            t.setFillAfter(true);
            rootView.findViewById(R.id.layPowSliderKnob).startAnimation(t);
        }
    }

    /**
     * スライド完了後に実行するタスク.
     */
    Runnable powerToggleTask = new PowerKeyTask(this);

    /**
     * スライダー準備完了フラグ.
     */
    private boolean sliderReady = true;
    /**
     * スライダー非表示フラグ.
     */
    private boolean sliderHidden = false;
    /**
     * クリックスライダーを使用するか.
     */
    private boolean useClickSlider = false;
    /** スライダ移動最大.
     */
    private float travelRange;

    /**
     * 固定範囲のノブの中心Ｘ座標.
     */
    private float knobCenterX;

    /**
     * 固定範囲のノブの中心Ｙ座標.
     */
    private float knobCenterY;

    /**
     * ノブスライド動作を許可する.
     */
    private boolean knobEnabled = true;

    /**
     * ノブのスライド距離.
     */
    private float knobOffset;

    /**
     * ノブのタッチ判定幅.
     */
    private float hitWidth;

    /**
     * ノブのタッチ判定高さ.
     */
    private float hitHeight;

    /**
     * タッチ判定の余白.
     */
    private float touchSlop;

    /**
     * ドラッグ中フラグ.
     */
    private boolean touchActive = false;
    /**
     * 接触開始時のＹ軸位置.
     */
    private float touchStartY;
    /**
     * 操作パネルのスライダー背景のＸ軸長さ.
     */
    private float sliderBackWidth;
    /**
     * 操作パネルのスライダー背景のＹ軸長さ.
     */
    private float sliderBackHeight;
    /**
     * 操作パネルのスライダーのＸ軸サイズ.
     */
    private float sliderWidth;

    /**
     * 操作パネルのスライダーのＹ軸サイズ.
     */
    private float sliderHeight;
    /**
     * スライダの最上位置.
     */
    private float sliderTop;

    /**
     * スライダの高さ（ピクセル）.
     */
    private int sliderHeightPx;

    /**
     * 共有データ.
     */
    ApplicationCommon app = null;

    /**
     * ナビゲーションバーヘルパー.
     */
    private NaviBarHelper naviBar = null;

    /**
     * フラグメント表示中か.
     */
    private boolean resumed = false;

    /** 接続状態フラグ. */
    private boolean connected = false;

    /** 音場設定値. */
    private int soundSettings = 27;

    /** コンストラクタ.
     */
    public StandbyFragment() { }

    /** デフォルトの遅延時間(ミリ秒).　*/
    private final int defaultDuration = 1000;

    /**
     * The host activity must implement ValueChangeListener, otherwise attaching fails at once with
     * a RuntimeException; exitStandby relies on this listener.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ValueChangeListener) {
            this.listener = (ValueChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ValueChangeListener");
        }
        getActivity();
    }

    /**
     * Handles clicks on the slider base and the two toggle buttons; any other view, such as
     * layNaviBack, falls to default and does nothing here.
     */
    @Override
    public void onClick(final View v) {

        final ApplicationCommon app = appRef.get();
        switch (v.getId()) {
            // onResume registers this click listener on the base in every case, so the
            // useClickSlider check makes a tap finish the slide only while TalkBack is on.
            case R.id.layPowSliderBase:
                // 画面全体タッチによるクリックスライダーの処理
                if (useClickSlider) {
                    finishSlide();
                }
                break;
            // The toggle uses the cached powerState rather than asking the device; powerState
            // itself changes only when onKeyChanged reports KEY_ID_SYS_POWER, so a cached 1 sends
            // 0.
            case R.id.btn_power:
                app.playClickTone();

                if (app.isDeviceReady()) {
                    int currentPower = powerState;
                    // トグル動作をする
                    currentPower = toggleValue(currentPower);
                    app.setParam(KeyId.KEY_ID_SYS_POWER,
                            ButtonDirection.SET, currentPower, true);
                }
                break;
            // Same toggle for Bluetooth standby, based on btStandbyState, which onKeyChanged keeps
            // up to date.
            case R.id.btn_btstandby:
                app.playClickTone();

                if (app.isDeviceReady()) {
                    int currentStandby = btStandbyState;
                    // トグル動作をする
                    currentStandby = toggleValue(currentStandby);
                    app.setParam(KeyId.KEY_ID_SYS_BLUETOOTH_STANDBY,
                            ButtonDirection.SET, currentStandby, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 共有データ.
     */
    WeakReference<ApplicationCommon> appRef;

    /**
     * Reads the connection flag and the three values before any view exists, so onCreateView can
     * decide knobEnabled from powerState and connected.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        appRef = new WeakReference<ApplicationCommon>  (
                (ApplicationCommon) activity.getApplication());
        this.app = appRef.get();
        connected = app.getConnectedFlag();
        soundSettings = app.getParamById(DeviceStatusKeys.SOUND_SETTINGS);
        btStandbyState = app.getParamByKey(KeyId.KEY_ID_SYS_BLUETOOTH_STANDBY);
        powerState = app.getParamByKey(KeyId.KEY_ID_SYS_POWER);
    }

    /**
     * The root view is made focusable in touch mode and given focus so StandbyKeyListener receives
     * the back key and calls exitStandby.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,  final Bundle savedInstanceState) {
        // ビューの生成
        rootView = inflater.inflate(
                R.layout.fragment_standby, container, false);

        // 各種コントロール取得、イベントリスナーの定義も行う
        rootView.setOnKeyListener(new StandbyKeyListener(this));
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        "Amazon".equals(Build.MANUFACTURER);
            stateImage = (ImageView) rootView.findViewById(
                R.id.img_pow_slider_state2);


        // スライダーの高さ（ピクセル）の初期化
        sliderHeightPx = (int) getResources().getDimension(
            R.dimen.dim_pow_slider_height);
        // The knob can be slid only when power is 1, or at any power while not connected.
        knobEnabled = (powerState == 1);

        if (!connected) {
            knobEnabled = true;
        }

        rootView.findViewById(R.id.layPowState).setVisibility(View.GONE);
        rootView.findViewById(R.id.layPowBtStd).setVisibility(View.GONE);

        // ナビバーの準備
        FrameLayout naviBack =
            (FrameLayout) rootView.findViewById(R.id.navi_standby);
        String primaryText = getString(R.string.str_title_standby);
        // The navigation bar helper gets the application, the back frame and the standby title
        // text.
        naviBar = new NaviBarHelper(appRef.get(), naviBack, primaryText);
        // ナビゲーション戻るボタン制御
        naviBack.findViewById(R.id.layNaviBack).setOnTouchListener(this);

        // 設定値をメンバに保持
        sliderWidth = getResources().getDimension(R.dimen.dim_pow_slider_width);
        sliderHeight = getResources().getDimension(
            R.dimen.dim_pow_slider_height);
        sliderTop = 0;
        sliderBackWidth = getResources().getDimension(
            R.dimen.dim_pow_slider_back_width);
        sliderBackHeight = getResources().getDimension(
            R.dimen.dim_pow_slider_back_height);
        // Example with back height 300 and slider height 100: knobCenterY is 50, hitHeight is
        // about 33.3, and travelRange is 300 - 100 - 0 = 200, the farthest the knob can move down.
        knobCenterX = sliderBackWidth / 2;
        knobCenterY = sliderTop + sliderHeight / 2;
        touchSlop = 0;
        hitWidth = sliderWidth / 3 + touchSlop;
        hitHeight = sliderHeight / 3 + touchSlop;
        travelRange = sliderBackHeight - sliderHeight - sliderTop * 2;

        // Pads the background image down by the title bar offset only when it is positive.
        final int titleBarOffset = ApplicationCommon.getTitleBarOffset();
        if (titleBarOffset > 0) {
            ((ImageView) rootView.findViewById(R.id.img_standby_background))
                    .setPadding(0, titleBarOffset, 0,  0);
        }

        // The screen is tracked only when no saved state exists, so a recreation from saved state
        // is not counted again.
        if (null == savedInstanceState) {
            // フラグメント初回生成時にトラッキングする
            app.trackScreen(7);
        }

        // Accessibility: スタンバイ画面のコンテントディスクリプションを設定
        final StringBuilder cd = new StringBuilder();
        // The content description joins the title, the off-state text and the power heading,
        // separated by a space and a comma.
        cd.append(getString(R.string.str_title_standby));
        cd.append(" ");
        cd.append(getString(R.string.str_sound_param_state_off));
        cd.append(", ");
        cd.append(getString(R.string.str_power_head));
        ((FrameLayout) rootView.findViewById(R.id.layPowSliderBase))
            .setContentDescription(cd);
        super.onResume();
        return rootView;
    }

    /**
     * Assumes onCreateView ran, since rootView is used to release the views and to detach the
     * navigation touch listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        UiUtils.releaseView(rootView.findViewById(R.id.root_pow));

        // The handler is null if getHandler was never called. Otherwise all pending tasks,
        // including powerToggleTask, are dropped.
        if (null != handler) {
            // 動作中のハンドラを停止
            handler.removeCallbacksAndMessages(null);
        }

        // アニメーション解除
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
            blinkAnimation = null;
        }

        // ナビゲーションヘルパー解除
        if (null != naviBar) {
            // Pending navigation callbacks are cancelled and the touch listener removed before
            // naviBar is cleared, so the null check skips this on a second call.
            naviBar.cancelPendingCallbacks();

            final FrameLayout naviBack =
                    (FrameLayout) rootView.findViewById(R.id.navi_standby);
            naviBack.findViewById(R.id.layNaviBack).setOnTouchListener(null);
            naviBar = null;
        }
    }

    /**
     * Clearing the listener means exitStandby must not be reached after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * resumed becomes false first, so onComplete no longer exits standby while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;

        // Blinking stops and pending tasks are dropped on pause, so a queued powerToggleTask never
        // runs while the fragment is not shown.
        stopBlink();

        // ハンドラの動作を停止
        getHandler().removeCallbacksAndMessages(null);

        // The connection is paused together with the fragment; onResume resumes it.
        appRef.get().pauseConnection(false);

        // naviBar exists here because it is created in onCreateView and only cleared in onDestroy.
        naviBar.cancelPress();
    }

    @Override
        public void onResume() {
        super.onResume();
        this.resumed = true;

        // The slider is reset on every resume, so the slide can be done again after finishSlide,
        // also when its delayed task was dropped on pause.
        sliderReady = true;
        sliderHidden = false;
        // Same rule as in onCreateView, re-evaluated with the latest powerState from onKeyChanged.
        knobEnabled = (powerState == 1) || !connected;
        // Makes the state image visible again and clears the knob's fill-after fade, undoing what
        // finishSlide did.
        stateImage.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layPowSliderKnob).clearAnimation();
        final ApplicationCommon app = appRef.get();
        boolean connectFlag = connected;
        // Without a session the fragment exits standby and the connection is resumed with false
        // instead of the cached connected flag.
        if (!app.getSessionFlag()) {
            exitStandby();
            connectFlag = false;
        }

        app.resumeConnection(connectFlag, getActivity());
        startBlink();
        naviBar.scheduleHighlightReset();
        // 背景イメージ
        final ImageView standbyBack = (ImageView) rootView
                .findViewById(R.id.img_standby_background);
        // The old drawable is dropped before the shared background bitmap is set; onStop clears it
        // again.
        standbyBack.setImageDrawable(null); // キャッシュクリア
        standbyBack.setImageBitmap(app.getBgBitmap()); // ビットマップ移譲
        // Accessibility: タップスライダー実装分岐
        useClickSlider = AccessibilityHelper
                .isTalkBackEnabled(getActivity());
        if (useClickSlider) {
            rootView.findViewById(R.id.layPowSliderBase).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.layPowSliderFrame).setOnTouchListener(this);
        }
        // The background routes touches to onTouch, whose default case returns true, so touches on
        // it are consumed.
        standbyBack.setClickable(true);
        standbyBack.setOnTouchListener(this);
        // クリック音を再生しない
        standbyBack.setSoundEffectsEnabled(false);
        // Accessibility: 背景へのスワイプジェスチャによるフォーカス移動を防止
        standbyBack.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // タッチ音を再生しない
        rootView.findViewById(R.id.root_pow).setSoundEffectsEnabled(false);
        // Accessibility: フォーカス移動を抑止
        rootView.findViewById(R.id.root_pow).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Registered whether or not TalkBack is on; onClick ignores the base unless useClickSlider
        // is set.
        rootView.findViewById(R.id.layPowSliderBase).setOnClickListener(this);

        rootView.findViewById(R.id.layNaviBack).setOnClickListener(this);

    }

    /**
     * Clearing the drawable drops the view's hold on the background bitmap while stopped; onResume
     * sets it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // メモリリーク対策
        ImageView standbyBack = (ImageView)
                rootView.findViewById(R.id.img_standby_background);
        standbyBack.setImageDrawable(null);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
        FrameLayout naviBack;
        int hitArea;
        switch (v.getId()) {
            // handleTouch decides from the touch and the hit area whether the back button was
            // pressed; a true result exits standby.
            case R.id.layNaviBack:
                naviBack = (FrameLayout)
                        rootView.findViewById(R.id.navi_standby);
                hitArea = (int) getResources().getDimension(
                        R.dimen.dim_com_btn_area_plus);
                if (naviBar.handleTouch(v, e, naviBack, hitArea)) {
                    exitStandby();
                }
                break;
            case R.id.layPowSliderFrame:
                // タップスライダー機能
                if (knobEnabled) {
                    final float x = e.getX(0);
                    final float y = e.getY(0);
                    // The offset before this event is kept as the start point of the knob
                    // animation.
                    final float previousKnobOffset = knobOffset;
                    boolean newTouchActive = touchActive;

                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // A drag starts only inside the hit box around the knob's resting
                            // center; with knobCenterY 50 and hitHeight 33.3, a press at y 70
                            // starts it and one at y 90 does not.
                            if (Math.abs(knobCenterX - x) < hitWidth
                                   && Math.abs(knobCenterY - y) < hitHeight) {
                                // ドラッグ開始
                                touchStartY = y;
                                // スライダー押下時に点滅を中止
                                stopBlink();
                                newTouchActive = true;
                            } else {
                                // ドラッグ開始していない
                                newTouchActive = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            newTouchActive = false;
                            break;
                        // Relies on the drag state from earlier events and on the finger staying
                        // within the hit width and the slider back; with touchStartY 50, y 180
                        // gives offset 130, while y 290 gives 240, clamped to travelRange 200.
                        case MotionEvent.ACTION_MOVE:
                            if (newTouchActive
                                    && Math.abs(knobCenterX - x) < hitWidth
                                    && y > -touchSlop
                                    && y < sliderBackHeight + touchSlop) {
                                final float offset = y - touchStartY;
                                if (offset < 0) {
                                    knobOffset = 0;
                                } else if (offset > travelRange) {
                                    knobOffset = travelRange;
                                } else {
                                    knobOffset = offset;
                                }
                            }
                            break;
                        // Any other action, such as a cancel, drops the offset and ends the drag.
                        default:
                            knobOffset = 0;
                            newTouchActive = false;
                            break;
                        }

                        // ACTION_UP does not reset knobOffset, so the last move decides: an active
                        // drag only animates, a release at or past travelRange finishes the slide,
                        // and a partial release snaps back to 0 and restarts the blink.
                        boolean invalidate = false;
                        if (newTouchActive) {
                            invalidate = true;
                        } else if (knobOffset > 0) {
                            if (knobOffset >= travelRange) {
                                // スライダーが一番下まで移動された場合
                                finishSlide();
                            } else {
                                // 途中までドラッグして指を離した場合
                                knobOffset = 0;
                                startBlink();
                                invalidate = true;
                            }
                        } else {
                            // 未操作状態に戻す
                            knobOffset = 0;
                            startBlink();
                            invalidate = true;
                        }
                        if (invalidate && sliderReady) {
                            // Positions are fractions of the parent height; with back height 300,
                            // an offset of 130 gives a delta of about 0.433.
                            final float fromYDelta =
                                previousKnobOffset / sliderBackHeight;
                            final float toYDelta =
                                knobOffset / sliderBackHeight;
                            final TranslateAnimation t =
                                    new TranslateAnimation(
                                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                                    TranslateAnimation.RELATIVE_TO_PARENT,
                                    fromYDelta,
                                    TranslateAnimation.RELATIVE_TO_PARENT,
                                    toYDelta);
                            t.setDuration(sliderHeightPx);
                            t.setFillAfter(true);
                            rootView.findViewById(R.id.layPowSliderKnob)
                                    .startAnimation(t);
                        }
                        // The drag state is saved for the next event, which reads it as
                        // newTouchActive.
                        touchActive = newTouchActive;
                }
                return true;
            default:
                break;
        }
        return true;
        }

        /**
         * Key ids index the array from 1, so SOUND_SETTINGS is read at position SOUND_SETTINGS -
         * 1; the field changes only when the value differs.
         */
        @Override
        public void onValuesChanged(final int[] params) {
            final int setting = params[DeviceStatusKeys.SOUND_SETTINGS - 1];
            if (soundSettings != setting) {
                soundSettings = setting;
                final ApplicationCommon app = appRef.get();
            }
        }

        @Override
        public void onKeyChanged(final KeyId id, final int value) {
            switch (id) {
                case KEY_ID_SYS_POWER:
                    // Power 1 enables the knob and shows the on text; any other value disables it
                    // and shows off.
                    powerState = value;
                    int powMsg = R.string.str_sound_param_state_off;
                    if (powerState == 1) {
                        knobEnabled = true;
                        powMsg = R.string.str_sound_param_state_on;
                    } else {
                        knobEnabled = false;
                    }
                    ((TextView) rootView
                            .findViewById(R.id.txt_power_state))
                            .setText(getString(powMsg));
                    // While not connected, a power report of 0 leaves standby.
                    if (!connected && value == 0) {
                        exitStandby();
                    }
                    break;
                case KEY_ID_SYS_BLUETOOTH_STANDBY:
                    // Only the text changes for Bluetooth standby; the knob is not affected.
                    btStandbyState = value;
                    int btStandbyMsg = R.string.str_sound_param_state_off;
                    if (btStandbyState == 1) {
                        btStandbyMsg = R.string.str_sound_param_state_on;
                    }
                    ((TextView) rootView
                            .findViewById(R.id.txt_power_btstandby_state))
                            .setText(getString(btStandbyMsg));
                    break;
                case KEY_ID_INTELLIBEAM_STATE:
                    // Any value other than 0 or 1 leaves standby.
                    if (value != 0 && value != 1) {
                        // 0, 1 以外の場合はスタンバイを解除する。
                        exitStandby();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onComplete() {
            final ApplicationCommon app = appRef.get();
            // Does nothing without device control; a refreshed flag of true marks the fragment
            // connected.
            if (app.hasDeviceControl()) {
                if (app.refreshConnectedFlag()) {
                    this.connected = true;
                } else {
                    // Losing the connection exits standby only while resumed and previously
                    // connected; connected is cleared first so later calls do not exit again.
                    if (resumed && connected) {
                        // スタンバイ状態を解除する
                        this.connected = false;
                        exitStandby();
                    }
                }
            }
        }

        @Override
        public void onActivityResult(final int requestCode,
                final int resultCode,
                final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            final ApplicationCommon app = appRef.get();
            // The result is passed to the device control only when one is present.
            if (app.hasDeviceControl()) {
                app.getDeviceControl().handleActivityResult(
                        requestCode, resultCode, data, getActivity());
            }
        }
}
