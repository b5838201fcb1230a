/*
 * Runs the target-angle screen, where the user picks a beam direction between 0 and 180 degrees in
 * steps of 2. The angle is set by touching the sweep area or, when TalkBack is on, with turn-left
 * and turn-right buttons. Each input updates targetAngle, which drives updateAngleView (rotates
 * the two domain images and the arrow, moves the man icon) and showAngleLabels. Button presses
 * send the value through ApplicationCommon.setParam. Device callbacks keep the screen in step with
 * the device and close it when the scene or sound mode no longer allows a target or the connection
 * drops. touchState keeps device echoes from overriding an active drag.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.ButtonDirection;
import com.dalratix.av.htcontroller.device.CompletionListener;
import com.dalratix.av.htcontroller.device.DeviceStatusKeys;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;
import com.dalratix.av.htcontroller.device.ParameterRange;
import com.dalratix.av.htcontroller.device.SettingListener;
import com.dalratix.av.htcontroller.utils.AccessibilityHelper;
import com.dalratix.av.htcontroller.utils.ApplicationCommon;
import com.dalratix.av.htcontroller.utils.NaviBarHelper;
import com.dalratix.av.htcontroller.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Activity of the TARGET screen.
 *
 */
public class TargetActivity extends Activity implements View.OnTouchListener, CompletionListener, SettingListener {
    /**
     * Current angle in degrees, 0 at full left, 90 at center, 180 at full right; package-private
     * like several fields below, so classes in the same package can read and set it.
     */
    int targetAngle;
    private int maxAngle;
    private int minAngle;
    private FrameLayout animLayout;
    /**
     * Geometry of the sweep area, filled in onWindowFocusChanged once the layout has real sizes;
     * touch hit-testing and man placement read these values.
     */
    private double viewWidth;
    private double viewHeight;
    private double centerX;
    private double centerY;
    /**
     * Distance from the center point at which the man icon sits for a given angle.
     */
    private double radius;
    private double thumbSize;
    private double margin;
    /**
     * Clamp box for the man icon's top-left corner, so the icon stays inside the area and never
     * rises above the center line.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    /**
     * Angles the two domain images and the arrow were last animated to; each new rotation starts
     * from these values, so they must be updated whenever an animation starts.
     */
    private int leftDomainAngle;
    private int rightDomainAngle;
    private int arrowAngle;
    /**
     * Angle at which the labels show no side and 0 degrees.
     */
    final int centerAngle = 90;
    /**
     * Last translate target of the man icon; the next TranslateAnimation starts here, so
     * successive moves chain without a jump because fillAfter keeps the view at its end point.
     */
    private double manX = 0.0;
    private double manY = 0.0;
    /**
     * Duration in milliseconds for stepped or dragged updates; a full redraw uses 0 instead.
     */
    private final long animDuration = 100L;

    /**
     * Accessibility turn buttons, shown only when TalkBack is on; their content descriptions are
     * rewritten on every label update.
     */
    private FrameLayout turnLeftLayout;
    private FrameLayout turnRightLayout;

    /**
     * Moves the angle 2 degrees left (direction 0) or right (any other value), clamped to 0..180,
     * and snaps odd results back toward the start; from 89 going left, 87 becomes 88, and going
     * right, 91 becomes 90.
     */
    private static int stepAngle(int currentAngle, int direction) {
        int newAngle = (direction == 0) ? currentAngle - 2 : currentAngle + 2;
        if (newAngle < 0) return 0;
        if (newAngle > 180) return 180;
        // Only an odd starting angle can give an odd result here, because the step is 2 and both
        // bounds are even.
        if (newAngle % 2 != 0) {
            return (direction == 0) ? newAngle + 1 : newAngle - 1;
        }
        return newAngle;
    }

    /**
     * Shows the side and the offset from center; 100 gives the right-side text and "10°", 85 gives
     * the left-side text and "05°" because of the "00" pattern.
     */
    void showAngleLabels(int angle) {
        String lrText = new String();
        int degrees = 0;
        // An angle outside minAngle..maxAngle, other than 90, matches no branch and shows an empty
        // side text with "00°".
        if (angle == 90) {
            lrText = "";
            degrees = 0;
        } else if (90 < angle && angle <= maxAngle) {
            lrText = getString(R.string.str_beamdetail_right);
            degrees = angle - 90;
        } else if (90 > angle && angle >= minAngle) {
            lrText = getString(R.string.str_beamdetail_left);
            degrees = 90 - angle;
        }
        String angleText = new DecimalFormat("00").format(degrees) + "°";
        ((TextView) findViewById(R.id.textview_tg_lr_disp)).setText(lrText);
        ((TextView) findViewById(R.id.textview_tg_prmdisp)).setText(angleText);
        // Both turn buttons get the same side and value so a screen reader announces the current
        // angle on either one.
        updateContentDescription(0, lrText, degrees);
        updateContentDescription(1, lrText, degrees);
    }

    /**
     * Animates the screen to angle; resetX and resetY set the man's position directly when both
     * are above -1, playAnim forces every animation even when the angle is unchanged, and
     * loopInvalidate picks the 100 ms duration instead of 0.
     */
    final void updateAngleView(int angle, double resetX, double resetY, boolean playAnim, boolean loopInvalidate) {
        boolean invalidate = false;
        long duration = loopInvalidate ? animDuration : 0;
        // The left domain only matters on the left half: if it already sits right of center and
        // the new angle is too, it stays as it is.
        if (leftDomainAngle > 90 && angle > 90) {
            // no l-domain animation needed
        } else {
            // Rotation is the negated angle about the image's top-right corner; going from 0 to 40
            // rotates from 0 to -40 degrees.
            float fromDegrees = (leftDomainAngle + 0) * -1f;
            float toDegrees = (angle + 0) * -1f;
            if (fromDegrees != toDegrees || playAnim) {
                ImageView l_domain = (ImageView) findViewById(R.id.imageview_tg_domain_l);
                final RotateAnimation l_animation = new RotateAnimation(fromDegrees, toDegrees,
                        l_domain.getWidth(), 0);
                // Record the new angle before the animation runs so the next call starts from it.
                leftDomainAngle = angle;
                l_animation.setDuration(duration);
                l_animation.setFillAfter(true);
                l_domain.startAnimation(l_animation);
                invalidate = true;
                // A completion listener is attached only when the result lies left of center.
                if (angle < 90) {
                    l_animation.setAnimationListener(new DomainLeftAnimationListener(this));
                }
            }
        }
        // Mirror of the left-domain check: no rotation while both the old and new angles are left
        // of center.
        if (90 > rightDomainAngle && 90 > angle) {
            // no r-domain animation needed
        } else {
            // The right domain rests at 180, so its rotation is measured from there; angle 120
            // gives -(120 - 180) = 60 degrees about the image's top-left corner.
            final int r_centerAngle = 180;
            float fromDegrees = (rightDomainAngle - r_centerAngle) * -1f;
            float toDegrees = (angle - r_centerAngle) * -1f;
            if (fromDegrees != toDegrees || playAnim) {
                ImageView r_domain = (ImageView) findViewById(R.id.imageview_tg_domain_r);
                RotateAnimation r_animation = new RotateAnimation(fromDegrees, toDegrees, 0, 0);
                rightDomainAngle = angle;
                r_animation.setDuration(duration);
                r_animation.setFillAfter(true);
                r_domain.startAnimation(r_animation);
                if (90 < angle) {
                    r_animation.setAnimationListener(new DomainRightAnimationListener(this));
                }
                invalidate = true;
            }
        }
        // The arrow points at center when angle is 90; angle 120 gives -30 degrees, rotating about
        // a point half the image width in from its top-left corner.
        float fromDegrees = ((arrowAngle - centerAngle) * -1);
        float toDegrees = ((angle - centerAngle) * -1);
        if (fromDegrees != toDegrees || playAnim) {
            ImageView arrow = (ImageView) findViewById(R.id.imageview_tg_arrow);
            float centerX = arrow.getWidth() / 2;
            float centerY = arrow.getWidth() / 2;
            RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, centerX, centerY);
            arrowAngle = angle;
            animation.setDuration(duration);
            animation.setFillAfter(true);
            arrow.startAnimation(animation);
            animation.setAnimationListener(new TargetArrowAnimationListener(this));
        }
        // angle move.
        final double halfThumb = thumbSize / 2;
        double moveX = 0.0d;
        double moveY = 0.0d;
        // Touch input passes its own coordinates so the man follows the finger; otherwise the man
        // moves only when a domain animation started in this call.
        if (resetX > -1 && resetY > -1) {
            moveX = resetX;
            moveY = resetY;
            invalidate = true;
        } else if (invalidate) {
            // Polar placement with 90 straight down: angle 90 gives sin 0 and cos 1, so the man
            // sits radius below the center; angle 180 gives sin 1 and cos 0, so the man sits
            // radius to the right.
            final double x = Math.sin(Math.toRadians(angle - 90));
            final double y = Math.cos(Math.toRadians(angle - 90));
            moveX = centerX + x * radius;
            moveY = centerY + y * radius;
        }
        // The computed point is the icon's center; subtracting half the thumb size turns it into
        // the top-left offset that the translation and the clamp box use.
        if (invalidate) {
            moveX -= halfThumb;
            moveY -= halfThumb;
            if (moveX < minX) { moveX = minX; }
            else if (maxX < moveX) { moveX = maxX; }
            if (moveY < minY) { moveY = minY; }
            else if (maxY < moveY) { moveY = maxY; }
            TranslateAnimation man_animation =
                new TranslateAnimation((float) manX, (float) moveX, (float) manY, (float) moveY);
            man_animation.setDuration(duration);
            man_animation.setFillAfter(true);
            findViewById(R.id.imageview_tg_man).startAnimation(man_animation);
            man_animation.setAnimationListener(new TargetManAnimationListener(this));
            findViewById(R.id.imageview_tg_man).startAnimation(man_animation);
            // Keep the end point so the next animation starts where this one ended.
            manX = moveX;
            manY = moveY;
        }
        return;
    }

    /**
     * Index 0 is the turn-left button and 1 the turn-right button; any other index changes nothing
     * because no layout is chosen.
     */
    private void updateContentDescription(int index, String title, int value) {
        int stringId = 0;
        FrameLayout frameLayout = null;
        switch (index) {
            case 0:
                stringId = R.string.str_turnleft;
                frameLayout = turnLeftLayout;
                break;
            case 1:
                stringId = R.string.str_turnright;
                frameLayout = turnRightLayout;
                break;
        }
        if (frameLayout != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(stringId)).append(", ");
            builder.append(title).append(" ").append(value).append("°").append(", ");
            builder.append(getString(R.string.str_hint_changesvalue));
            frameLayout.setContentDescription(builder);
        }
    }

    /**
     * Takes a view id, despite the parameter name, and steps the angle once; at 0 or 180 the step
     * gives no change, so nothing plays, redraws or gets sent.
     */
    final void onAccessoryButtonPressed(int index) {
        int newAngle = targetAngle;
        FrameLayout layout = null;
        if (index == R.id.layout_acc_turnleft) {
            newAngle = stepAngle(targetAngle, 0);
            layout = turnLeftLayout;
        } else if (index == R.id.layout_acc_turnright) {
            newAngle = stepAngle(targetAngle, 1);
            layout = turnRightLayout;
        }
        // A changed angle plays the click, animates with the short duration, refreshes the labels
        // and sends the value to the device, in that order.
        if (targetAngle != newAngle) {
            targetAngle = newAngle;
            AccessibilityHelper.playClickSound(getApplication(), layout);
            updateAngleView(newAngle, -1, -1, false, true);
            showAngleLabels(newAngle);
            sendTargetAngle(newAngle);
        }
    }

    /**
     * Values outside the device range read in loadAngleDefaults are not sent; a toast appears
     * instead.
     */
    final void sendTargetAngle(int angle) {
        if (minAngle <= angle && angle <= maxAngle) {
            ((ApplicationCommon) appRef.get()).setParam(
                    KeyId.KEY_ID_TARGET_ANGLE, ButtonDirection.DIRECT, angle, true);
        } else {
            Toast.makeText(this, "Target Angle Value Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the angle, arrow and domain positions to their resting values and reads the allowed
     * range from the application's parameter table.
     */
    private void loadAngleDefaults() {
        targetAngle = centerAngle;
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        maxAngle = app.getParamByKeyIndex(KeyId.KEY_ID_TARGET_ANGLE, ParameterRange.MAX);
        minAngle = app.getParamByKeyIndex(KeyId.KEY_ID_TARGET_ANGLE, ParameterRange.MIN);
        arrowAngle = centerAngle;
        // 0 and 180 are the resting angles of the left and right domains, matching the start
        // values that updateAngleView measures rotations from.
        leftDomainAngle = 0;
        rightDomainAngle = 180;
    }

    /**
     * Target mode requires a target scene and sound mode 2; otherwise the screen closes, and it
     * asks for home only if it had been connected and the refresh now reports no connection.
     */
    private boolean checkSoundMode(int scene, int soundMode) {
        boolean isTargetOn = ParameterManager.isTargetScene(scene) && (soundMode == 2);
        if (!isTargetOn) {
            boolean connected = ((ApplicationCommon) appRef.get()).refreshConnectedFlag();
            finishAndGoHome(goHomeOnDisconnect && !connected);
        }
        return isTargetOn;
    }

    /**
     * Device pushes for single keys; an intellibeam state other than 0 or 1 closes the screen and
     * asks for home.
     */
    @Override
    public final void onKeyChanged(KeyId keyId, int value) {
        switch (keyId) {
            case KEY_ID_INTELLIBEAM_STATE:
                if (value == 0 || value == 1) break;
                finishAndGoHome(true);
                return;
            case KEY_ID_SOUND_MODE:
                // Only a real change of sound mode triggers the recheck, which may close the
                // screen.
                if (this.soundMode != value) {
                    this.soundMode = value;
                    checkSoundMode(this.sceneIndex, this.soundMode);
                }
                return;
            case KEY_ID_TARGET_ANGLE:
                // While a finger is down or a drag is still settling, device echoes are ignored so
                // they do not pull the angle away from the user.
                if (touchState != STATE_IDLE) return;
                if (targetAngle == value) return;
                targetAngle = value;
                showAngleLabels(targetAngle);
                updateAngleView(value, -1, -1, false, true);
            default:
                return;
        }
    }

    /**
     * Full status update; values is indexed by key minus one, and only a scene change causes a
     * reload.
     */
    @Override
    public final void onValuesChanged(int[] values) {
        int newScene = values[DeviceStatusKeys.SCENE - 1];
        if (this.sceneIndex == newScene) return;
        this.sceneIndex = newScene;
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        this.soundMode = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
        // When the new scene still allows target mode, defaults are reloaded, any pending touch
        // work is dropped, and the device's current angle is drawn at once with forced animations.
        if (!checkSoundMode(sceneIndex, soundMode)) return;
        loadAngleDefaults();
        cancelTouchRunnable();
        touchState = STATE_IDLE;
        targetAngle = app.getParamByKey(KeyId.KEY_ID_TARGET_ANGLE);
        showAngleLabels(targetAngle);
        updateAngleView(targetAngle, -1, -1, true, false);
    }

    /**
     * Called after a device exchange; a connected result arms goHomeOnDisconnect, and a later
     * disconnected result while resumed disarms it and closes the screen asking for home.
     */
    @Override
    public final void onComplete() {
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        if (!app.hasDeviceControl()) return;
        if (app.refreshConnectedFlag()) {
            goHomeOnDisconnect = true;
            return;
        }
        if (resumed && goHomeOnDisconnect) {
            goHomeOnDisconnect = false;
            finishAndGoHome(true);
        }
    }

    /**
     * Layout sizes are known only once the window has focus, so geometry is computed here before
     * the first full redraw.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        new StringBuilder().append("TargetActivity.onWindowFocusChanged(").append(hasFocus).append(")");
        if (!hasFocus) return;
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        sceneIndex = app.getParamById(DeviceStatusKeys.SCENE);
        soundMode = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
        if (!checkSoundMode(sceneIndex, soundMode)) return;
        viewWidth = animLayout.getWidth();
        viewHeight = animLayout.getHeight();
        centerX = viewWidth / 2;
        // The center point sits a fixed dimension below the top of the area and halfway across it.
        centerY = getResources().getDimension(R.dimen.general_88);
        thumbSize = getResources().getDimension(R.dimen.general_46);
        margin = getResources().getDimension(R.dimen.general_4);
        radius = getResources().getDimension(R.dimen.general_212) +
            getResources().getDimension(R.dimen.general_20);
        minX = margin;
        maxX = viewWidth - thumbSize - margin;
        // minY keeps the man's top edge no higher than half a thumb above the center point.
        minY = centerY - (thumbSize / 2);
        maxY = viewHeight - thumbSize - margin;
        targetAngle = app.getParamByKey(KeyId.KEY_ID_TARGET_ANGLE);
        showAngleLabels(targetAngle);
        updateAngleView(targetAngle, -1, -1, true, false);
    }

    /**
     * Hands activity results to the device control object when one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        if (app.hasDeviceControl()) {
            app.getDeviceControl().handleActivityResult(requestCode, resultCode, data, this);
        }
    }

    /**
     * Sets up views and state; a recreated instance closes itself right away without asking for
     * home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_target);
        animLayout = (FrameLayout) findViewById(R.id.layout_tg_anim);
        turnLeftLayout = (FrameLayout) findViewById(R.id.layout_acc_turnleft);
        turnRightLayout = (FrameLayout) findViewById(R.id.layout_acc_turnright);
        appRef = new WeakReference<ApplicationCommon>((ApplicationCommon) getApplication());
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        // goHomeOnDisconnect starts as the current connection flag, so only a screen that began
        // connected later asks to go home on loss.
        goHomeOnDisconnect = app.getConnectedFlag();
        sceneIndex = app.getParamById(DeviceStatusKeys.SCENE);
        soundMode = app.getParamByKey(KeyId.KEY_ID_SOUND_MODE);
        if (savedInstanceState == null) {
            checkSoundMode(sceneIndex, soundMode);
        } else {
            finishAndGoHome(false);
        }
        loadAngleDefaults();
        FrameLayout naviLayout = (FrameLayout) findViewById(R.id.navi_tg);
        String naviTitle = getString(R.string.str_title_target);
        naviBar = new NaviBarHelper((ApplicationCommon) appRef.get(), naviLayout, naviTitle);
        naviLayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);
        findViewById(R.id.layout_tg_base)
            .setBackgroundColor(getResources().getColor(R.color.col_base_20));
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For one device manufacturer, the angle labels switch to the default typeface and the
        // value label gets fixed top and bottom margins.
        if (manufacturer.equals("Amazon")) {
            TextView tvLrDisp = (TextView) findViewById(R.id.textview_tg_lr_disp);
            tvLrDisp.setTypeface(Typeface.DEFAULT);
            TextView tvPrmDisp = (TextView) findViewById(R.id.textview_tg_prmdisp);
            tvPrmDisp.setTypeface(Typeface.DEFAULT);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvPrmDisp.getLayoutParams();
            int bottomMargin = (int) getResources().getDimension(R.dimen.general_90);
            int topMargin = (int) getResources().getDimension(R.dimen.general_42);
            params.setMargins(0, topMargin, 0, bottomMargin);
            tvPrmDisp.setLayoutParams(params);
        }
        // A positive title bar offset pushes the background image down by that many pixels.
        int offset = ApplicationCommon.getTitleBarOffset();
        if (offset > 0) {
            ImageView bgImageView = (ImageView) findViewById(R.id.img_tg_background);
            bgImageView.setPadding(0, offset, 0, 0);
        }
        // The screen is tracked only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            app.trackScreen(10);
        }
    }

    /**
     * Releases views, detaches the back-button listener and drops pending callbacks so no runnable
     * runs against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.releaseView(findViewById(R.id.root_tg));
        if (naviBar != null) {
            naviBar.cancelPendingCallbacks();
            ((FrameLayout)findViewById(R.id.navi_tg))
                .findViewById(R.id.layNaviBack).setOnTouchListener(null);
            naviBar = null;
        }
        cancelTouchRunnable();
        if (longPressHandler != null) {
            longPressHandler.removeCallbacksAndMessages(null);
            longPressHandler = null;
        }
        animHandler = null;
        touchRunnable = null;
        longPressRunnable = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAndGoHome(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing stops the connection, pending touch work, the repeating tone and any navigation
     * press, and returns touchState to idle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        resumed = false;
        app.pauseConnection(false);
        cancelTouchRunnable();
        touchState = STATE_IDLE;
        app.stopRepeatingTone();
        naviBar.cancelPress();
    }

    /**
     * Rechecks the connection, picks the input path, resumes the connection and reloads images.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        ApplicationCommon app = (ApplicationCommon) appRef.get();
        // goHomeOnDisconnect doubles as "was connected"; a screen that was connected but now is
        // not closes without asking for home.
        boolean wasConnected = goHomeOnDisconnect;
        boolean connected = goHomeOnDisconnect;
        if (goHomeOnDisconnect) {
            connected = app.refreshConnectedFlag();
        }
        if (wasConnected && !connected) {
            finishAndGoHome(false);
            connected = false;
        } else {
            connected = wasConnected;
        }
        // With TalkBack the turn buttons take touches and the sweep area ignores them; without it
        // the buttons are hidden and the sweep area takes touches.
        if (AccessibilityHelper.isTalkBackEnabled(this)) {
            findViewById(R.id.layout_acc).setVisibility(View.VISIBLE);
            turnLeftLayout.setOnTouchListener(this);
            turnRightLayout.setOnTouchListener(this);
            animLayout.setOnTouchListener(null);
        } else {
            findViewById(R.id.layout_acc).setVisibility(View.GONE);
            turnLeftLayout.setOnTouchListener(null);
            turnRightLayout.setOnTouchListener(null);
            animLayout.setOnTouchListener(this);
        }
        app.resumeConnection(connected, this);
        cancelTouchRunnable();
        touchState = STATE_IDLE;
        app.startRepeatingTone();
        naviBar.scheduleHighlightReset();
        // The background bitmap comes from the application each time the screen resumes, and
        // onStop clears it again.
        ImageView bgImageView = (ImageView) findViewById(R.id.img_tg_background);
        bgImageView.setImageDrawable(null);
        bgImageView.setImageBitmap(app.getBgBitmap());
        ((ImageView) findViewById(R.id.imageview_tg_domain_l)).setImageDrawable(null);
        ((ImageView) findViewById(R.id.imageview_tg_domain_r)).setImageDrawable(null);
        ((ImageView) findViewById(R.id.imageview_tg_arrow)).setImageDrawable(null);
        ((ImageView) findViewById(R.id.imageview_tg_man)).setImageDrawable(null);
        // Flags read by classes in the same package; they are cleared on each resume.
        leftDomainAnimDone = false;
        rightDomainAnimDone = false;
        manAnimDone = false;
        arrowAnimDone = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((ImageView) findViewById(R.id.img_tg_background)).setImageDrawable(null);
    }

    WeakReference appRef;
    boolean resumed = false;
    /**
     * Armed while the connection is known to be up; decides whether a later loss sends the user
     * home.
     */
    boolean goHomeOnDisconnect = false;
    private NaviBarHelper naviBar = null;
    /**
     * Initial values are replaced in onCreate before any use.
     */
    private int sceneIndex = 27;
    private int soundMode = 255;
    /**
     * Touch states: idle, finger down on the sweep area, and drag finished or left the area.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_TOUCHING = 1;
    static final int STATE_MOVING = 2;
    int touchState = 0;

    /**
     * Closes the screen with RESULT_OK and a boolean extra telling the caller whether to return
     * home.
     */
    private void finishAndGoHome(boolean goHome) {
        Intent intent = new Intent();
        intent.putExtra("RET_COM_GO_HOME", goHome);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Removes a pending touch runnable; it is a no-op before the first touch creates one.
     */
    private void cancelTouchRunnable() {
        if (touchRunnable != null) {
            getAnimHandler().removeCallbacks(touchRunnable);
        }
    }

    /**
     * Drops a pending long press and clears its fired flag so the next release counts as a tap.
     */
    private void cancelLongPress() {
        getLongPressHandler().removeCallbacks(longPressRunnable);
        longPressFired = false;
    }

    /**
     * Maps a touch inside the area to an angle and moves the man to the finger; returns false for
     * touches outside, leaving the angle unchanged.
     */
    private boolean handleTargetTouch(MotionEvent event) {
        double touchX = event.getX();
        double touchY = event.getY();
        boolean touched = false;
        if (0.0d <= touchX && touchX <= viewWidth && 0.0d <= touchY && touchY <= viewHeight) {
            touched = true;
        }
        if (!touched) return false;

        double deltaX = touchX - centerX;
        double deltaY = touchY - centerY;
        int angle;
        // Touches at or above the center line snap to a full side: 180 on the right, 0 on the
        // left.
        if (deltaY <= 0.0d) {
            angle = deltaX >= 0.0d ? 180 : 0;
        } else {
            // Below the center, the angle is measured from straight down; a touch down and right
            // with equal offsets gives 45, then 135, rounded down to 134, and down and left gives
            // -45, then 45, then 44.
            double deg = Math.atan2(deltaX, deltaY) * 180.0d / Math.PI;
            int rounded = (int) deg + 90;
            angle = rounded - (rounded % 2);
        }
        // The angle is stored here but not sent; sendTargetAngle is not called in this method.
        targetAngle = angle;
        updateAngleView(targetAngle, touchX, touchY, false, true);
        return true;
    }

    /**
     * Tap-and-hold logic for the turn buttons; a tap steps on release, and holding 500 ms posts
     * the long-press runnable.
     */
    private void handleAccessoryTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedId = viewId;
                if (longPressRunnable == null) {
                    longPressRunnable = new TurnSignalBlinkRunnable(this);
                }
                longPressFired = false;
                getLongPressHandler().postDelayed(longPressRunnable, 500);
                return;
            // A release counts as a tap only on the pressed view and only if the long press did
            // not fire.
            case MotionEvent.ACTION_UP:
                if (pressedId != -1) {
                    if (pressedId == viewId && !longPressFired) {
                        onAccessoryButtonPressed(pressedId);
                    }
                    pressedId = -1;
                    cancelLongPress();
                    return;
                }
                return;
            case MotionEvent.ACTION_CANCEL:
                return;
            // Sliding beyond the button's enlarged touch area, or onto another view, cancels the
            // press.
            case MotionEvent.ACTION_MOVE:
                if (pressedId != -1) {
                    if (pressedId == viewId) {
                        int btnArea = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                        boolean inside = UiUtils.isTouchInside(view, event, btnArea);
                        if (!inside) {
                            pressedId = -1;
                            cancelLongPress();
                            return;
                        }
                        return;
                    } else {
                        pressedId = -1;
                        cancelLongPress();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Long-press state: the pending runnable, the pressed view id (-1 when none) and whether the
     * long press already fired.
     */
    Runnable longPressRunnable;
    int pressedId = -1;
    long longDelay = 500L;
    boolean longPressFired = false;
    private static final long holdDelay = 200;

    private Handler longPressHandler;

    /**
     * Handlers are created on first use and set to null in onDestroy.
     */
    final Handler getLongPressHandler() {
        if (longPressHandler == null) {
            longPressHandler = new Handler();
        }
        return longPressHandler;
    }

    private Handler animHandler = null;
    Runnable touchRunnable = null;
    long shortDelay = 300L;

    final Handler getAnimHandler() {
        if (animHandler == null) {
            animHandler = new Handler();
        }
        return animHandler;
    }

    boolean leftDomainAnimDone = false;
    boolean rightDomainAnimDone = false;
    boolean arrowAnimDone = false;
    boolean manAnimDone = false;

    /**
     * Routes touches to the sweep area, back button or turn buttons; a second finger cancels an
     * active sweep touch by moving it to the moving state.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int actionIndex = event.getActionIndex();
        if (actionIndex != 0) {
            if (touchState == STATE_TOUCHING) {
                touchState = STATE_MOVING;
            }
            return true;
        }
        int viewId = view.getId();
        switch (viewId) {
            case R.id.layout_tg_anim: {
                int action = event.getActionMasked();
                new StringBuilder("onTouch() : volume + (key=").append(action).append(")");
                switch (action) {
                    // A touch inside the area sets the state to touching and posts the touch
                    // runnable with no delay.
                    case MotionEvent.ACTION_DOWN:
                        if (handleTargetTouch(event)) {
                            touchState = STATE_TOUCHING;
                            if (touchRunnable == null) {
                                touchRunnable = new TargetAngleRunnable(this);
                            }
                            getAnimHandler().postDelayed(touchRunnable, 0);
                        }
                        return true;
                    // Dragging out of the area ends tracking for the rest of the gesture, so later
                    // moves are ignored.
                    case MotionEvent.ACTION_MOVE:
                        if (touchState == STATE_TOUCHING && !handleTargetTouch(event)) {
                            touchState = STATE_MOVING;
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        // Release or cancel applies one last angle from the final position, then
                        // leaves the state as moving rather than idle.
                        if (touchState == STATE_TOUCHING) {
                            handleTargetTouch(event);
                            touchState = STATE_MOVING;
                        }
                        return true;
                }
            }
            case R.id.layNaviBack: {
                FrameLayout naviLayout = (FrameLayout) findViewById(R.id.navi_tg);
                int touchArea = (int) getResources().getDimension(R.dimen.dim_com_btn_area_plus);
                // The navigation helper decides whether the gesture was a completed back press; if
                // so, the screen closes without asking for home.
                if (naviBar.handleTouch(view, event, naviLayout, touchArea)) {
                    finishAndGoHome(false);
                }
                return true;
            }
            case R.id.layout_acc_turnleft:
                handleAccessoryTouch(view, event);
                return true;
            case R.id.layout_acc_turnright:
                handleAccessoryTouch(view, event);
                return true;
            default:
                return false;
        }
    }
}
