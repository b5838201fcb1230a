/*
 * Lets the user set a room's width and length and the listening position's sideways offset, then
 * sends them to the device through ApplicationCommon.setParam. Input comes from dragging a drawn
 * room, its side and bottom tabs and a listener marker, or, with TalkBack, from six step buttons.
 * Each change goes through updateRoomSize or updateOffset, which clamp to the ranges read by
 * loadParameters, snap to the unit's step and store the result in the static setup fields. They
 * also rebuild the 100 ms fill-after animations that place the drawing and refresh the value texts
 * and accessibility descriptions. Drawing sizes come from measurements taken in
 * onWindowFocusChanged, and a release or step sends only when a setup value differs from its last
 * sent copy, while device callbacks fill the live copies, reload on a setup id change and may
 * close the screen. A test mode posts tone steps on shared static handlers and shows one speaker
 * indicator at a time.
 */
package com.dalratix.av.htcontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dalratix.av.htcontroller.utils.VolumeUtils;

import java.lang.ref.WeakReference;

/**
 * Acts as its own listener for touches, clicks and the three option checkboxes, and receives
 * device callbacks through onKeyChanged, onValuesChanged and onComplete.
 */
public class PositionActivity extends Activity implements android.view.View.OnClickListener, View.OnTouchListener, android.widget.CompoundButton.OnCheckedChangeListener, CompletionListener, SettingListener
{

    /**
     * Sets the starting state: room scale 1, quantizing and tab dragging on, no test running, no
     * step button held (-1), and the centi label with scale 1 until applySetupUnit chooses the
     * unit.
     */
    public PositionActivity()
    {
        roomScale = 1.0F;
        moved = false;
        dragging = false;
        unitTouched = false;
        leftTabTouched = false;
        rightTabTouched = false;
        topTabTouched = false;
        bottomTabTouched = false;
        roomTouched = false;
        dragStartX = 0.0F;
        dragStartY = 0.0F;
        touchX = 0.0F;
        touchY = 0.0F;
        // restDir, fullDrag and quantize are overwritten from their checkboxes in setupViews;
        // these values only hold before that runs.
        restDir = false;
        fullDrag = true;
        quantize = true;
        // With quantizeOutput true the update methods snap the stored setup values to whole steps
        // even when quantize is off, so the drawing may sit between steps while the numbers and
        // the sent values do not.
        quantizeOutput = true;
        downX = 0.0F;
        downY = 0.0F;
        unusedX = 0.0F;
        unusedY = 0.0F;
        unusedScaleZ = 1.0F;
        unusedScaleA = 1.0F;
        unusedScaleB = 1.0F;
        unusedScaleC = 1.0F;
        flagUnused2 = false;
        countUnused = 0;
        toneSendCount = 0;
        toneChannel = 0;
        testActive = false;
        testPressed = false;
        // -1 means no step button is held; onTouch compares it with the view id on release.
        pressedButtonId = -1;
        testChannelNames = new SparseArray();
        presetNames = new SparseIntArray();
        enterPressed = false;
        volumeView = null;
        naviHelper = null;
        resumed = false;
        connectedFlag = false;
        roomScaleAnim = null;
        unitAnim = null;
        guideAnim = null;
        unitGuideAnim = null;
        unitBarAnim = null;
        unitLayoutAnim = null;
        guideVisibility = 0;
        unitGuideShown = true;
        // All four arrow flags start true, so the first arrow update touches only the arrow views
        // that must hide.
        roomLeftArrowInside = true;
        roomLeftArrowOutside = true;
        roomBottomArrowInside = true;
        roomBottomArrowOutside = true;
        unitLabelRes = R.string.str_pos_unit_centi;
        unitScale = 1.0F;
    }

    // Rounds value to the nearest multiple of step.
    private static int quantizeTo(int value, int step)
    {
        // Rounds half away from zero: 74 with step 50 gives 1.48 + 0.5 = 1.98, truncated to 1, so
        // 50; 75 gives exactly 2, so 100; -75 gives -1.5 - 0.5 = -2, so -100. Zero takes the
        // negative branch, -0.5 truncates to 0, and the result stays 0.
        return step * (int)((float)value / (float)step + (float)(value <= 0 ? -1 : 1) * 0.5F);
    }

    // Inside arrows hide at the minimum width, outside arrows at the maximum width.
    private void updateWidthArrows(float width)
    {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so hidden arrows keep their layout space. The
        // left and right inside arrows share one flag, as do the two outside arrows.
        byte byte0 = 4;
        boolean showInside;
        boolean showOutside;
        if(width <= roomWidthMin)
        {
            showInside = false;
            showOutside = true;
        } else
        if(width >= roomWidthMax)
        {
            showInside = true;
            showOutside = false;
        } else
        {
            showInside = true;
            showOutside = true;
        }
        // Views are touched only when the wanted state differs from the cached flag, so repeated
        // calls during a drag leave them alone.
        if(roomLeftArrowInside != showInside)
        {
            roomLeftArrowInside = showInside;
            boolean flag2 = roomLeftArrowInside;
            byte byte1 = 0;
            if(!flag2)
                byte1 = byte0;
            findViewById(R.id.mrk_pos_room_left_arrow_inside).setVisibility(byte1);
            findViewById(R.id.mrk_pos_room_right_arrow_inside).setVisibility(byte1);
        }
        if(roomLeftArrowOutside != showOutside)
        {
            roomLeftArrowOutside = showOutside;
            if(roomLeftArrowOutside)
                byte0 = 0;
            findViewById(R.id.mrk_pos_room_left_arrow_outside).setVisibility(byte0);
            findViewById(R.id.mrk_pos_room_right_arrow_outside).setVisibility(byte0);
        }
    }

    /**
     * Builds the room scale, the side and bottom tab, and the five speaker indicator animations
     * for a change from one size to another; each lasts 100 ms and keeps its end state through
     * fillAfter. It only builds them: startRoomAnimations and showTestIndicator start them.
     * Positions depend on aspectRatio, leftPadRatio and the ranges, so results only fit the screen
     * once onWindowFocusChanged has measured the layout.
     */
    private void buildRoomAnimations(float fromWidth, float toWidth, float fromLength, float toLength)
    {
        // Room scale runs linearly from minScale at the minimum size to roomScale at the maximum.
        // Example: size dimensions 100 and 300 with roomScale 1 give minScale 0.333; with a width
        // range of 200 to 1000, a width of 600 gives 0.333 + 0.667 / 800 × 400 = 0.667.
        float minScale = getResources().getDimension(R.dimen.dim_pos_room_size_min) / getResources().getDimension(R.dimen.dim_pos_room_size_max) * roomScale;
        float widthSlope = (roomScale - minScale) / (roomWidthMax - roomWidthMin);
        float lengthSlope = (roomScale - minScale) / (roomLengthMax - roomLengthMin);
        float fromScaleX = minScale + widthSlope * (fromWidth - roomWidthMin);
        float toScaleX = minScale + widthSlope * (toWidth - roomWidthMin);
        float fromScaleY = minScale + lengthSlope * (fromLength - roomLengthMin);
        float toScaleY = minScale + lengthSlope * (toLength - roomLengthMin);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the room image scales about its own centre
        // (0.5, 0.5).
        roomScaleAnim = new ScaleAnimation(fromScaleX, toScaleX, fromScaleY, toScaleY, 1, 0.5F, 1, 0.5F);
        roomScaleAnim.setDuration(100L);
        roomScaleAnim.setFillAfter(true);
        // Fraction of the parent left empty on each side of the scaled room: 0 at scale 1 and 0.2
        // at scale 0.6. Type 2 below is Animation.RELATIVE_TO_PARENT, so these fractions are
        // shares of the parent's size.
        float edgeGapX = 0.5F - toScaleX / 2.0F;
        float edgeGapY = 0.5F - toScaleY / 2.0F;
        float roomSizeMax = getResources().getDimension(R.dimen.dim_pos_room_size_max);
        float padFrontLen = getResources().getDimension(R.dimen.dim_pos_img_test_pad_front_len);
        float padFrontWid = getResources().getDimension(R.dimen.dim_pos_img_test_pad_front_wid);
        float padSurroundLen = getResources().getDimension(R.dimen.dim_pos_img_test_pad_surround_len);
        float padSurroundWid = getResources().getDimension(R.dimen.dim_pos_img_test_pad_surround_wid);
        float padCenterLen = getResources().getDimension(R.dimen.dim_pos_img_test_pad_center_len);
        // Indicator distances from the room edge grow with the stored setup size as a share of the
        // maximum, so a half-width room pulls the side indicators in to half their pad distance.
        float widthRatio = (float)setupWidth / roomWidthMax;
        float lengthRatio = (float)setupLength / roomLengthMax;
        // Start and end are equal, so each indicator jumps to its spot. Front left takes +X and
        // +Y, front right mirrors X, the surround pair negates Y, and the centre indicator moves
        // only in Y.
        indicatorFlAnim = new TranslateAnimation(2, edgeGapX + padFrontWid * widthRatio / roomSizeMax, 2, edgeGapX + padFrontWid * widthRatio / roomSizeMax, 2, edgeGapY + padFrontLen * lengthRatio / roomSizeMax, 2, edgeGapY + padFrontLen * lengthRatio / roomSizeMax);
        indicatorFrAnim = new TranslateAnimation(2, -(edgeGapX + padFrontWid * widthRatio / roomSizeMax), 2, -(edgeGapX + padFrontWid * widthRatio / roomSizeMax), 2, edgeGapY + padFrontLen * lengthRatio / roomSizeMax, 2, edgeGapY + padFrontLen * lengthRatio / roomSizeMax);
        indicatorSlAnim = new TranslateAnimation(2, edgeGapX + padSurroundWid * widthRatio / roomSizeMax, 2, edgeGapX + padSurroundWid * widthRatio / roomSizeMax, 2, -(edgeGapY + padSurroundLen * lengthRatio / roomSizeMax), 2, -(edgeGapY + padSurroundLen * lengthRatio / roomSizeMax));
        indicatorSrAnim = new TranslateAnimation(2, -(edgeGapX + padSurroundWid * widthRatio / roomSizeMax), 2, -(edgeGapX + padSurroundWid * widthRatio / roomSizeMax), 2, -(edgeGapY + padSurroundLen * lengthRatio / roomSizeMax), 2, -(edgeGapY + padSurroundLen * lengthRatio / roomSizeMax));
        indicatorCtAnim = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, edgeGapY + padCenterLen * lengthRatio / roomSizeMax, 2, edgeGapY + padCenterLen * lengthRatio / roomSizeMax);
        indicatorFlAnim.setDuration(100L);
        indicatorFrAnim.setDuration(100L);
        indicatorSlAnim.setDuration(100L);
        indicatorSrAnim.setDuration(100L);
        indicatorCtAnim.setDuration(100L);
        indicatorFlAnim.setFillAfter(true);
        indicatorFrAnim.setFillAfter(true);
        indicatorSlAnim.setFillAfter(true);
        indicatorSrAnim.setFillAfter(true);
        indicatorCtAnim.setFillAfter(true);
        // Tab offset is the room's empty share (1 − scale) / 2 divided by aspectRatio (layout
        // width over frame height), less leftPadRatio; the right tab uses the negated value so the
        // two tabs mirror each other about the centre.
        float fromTabX = (1.0F - fromScaleX) / aspectRatio / 2.0F;
        float toTabX = (1.0F - toScaleX) / aspectRatio / 2.0F;
        tabLeftAnim = new TranslateAnimation(2, fromTabX - leftPadRatio, 2, toTabX - leftPadRatio, 2, 0.0F, 2, 0.0F);
        tabLeftAnim.setDuration(100L);
        tabLeftAnim.setFillAfter(true);
        tabRightAnim = new TranslateAnimation(2, -fromTabX + leftPadRatio, 2, -toTabX + leftPadRatio, 2, 0.0F, 2, 0.0F);
        tabRightAnim.setDuration(100L);
        tabRightAnim.setFillAfter(true);
        // The bottom tab uses the same formula with the length scale, negated and applied along Y,
        // and also adjusted by leftPadRatio.
        float fromTabY = (1.0F - fromScaleY) / aspectRatio / 2.0F;
        float toTabY = (1.0F - toScaleY) / aspectRatio / 2.0F;
        tabBottomAnim = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -fromTabY + leftPadRatio, 2, -toTabY + leftPadRatio);
        tabBottomAnim.setDuration(100L);
        tabBottomAnim.setFillAfter(true);
    }

    /**
     * Builds the listener marker, its bar, the guide lines and the guide bar animations for an
     * offset and length change at the given width; startUnitAnimations starts them once all eight
     * exist. X values come from offsetToScreen, which is measured from the room centre, so adding
     * 0.5 turns them into a position across the parent.
     */
    private void buildUnitAnimations(float fromOffset, float toOffset, float fromLength, float toLength, float width)
    {
        // Only the length part of each pair is used; roomWidth just fills the width slot.
        float fromLengthScale = toScaledPair(roomWidth, fromLength)[1];
        float toLengthScale = toScaledPair(roomWidth, toLength)[1];
        float fromUnitX = offsetToScreen(fromOffset);
        float toUnitX = offsetToScreen(toOffset);
        // The whole unit layout slides sideways to the offset, and the right guide follows it,
        // pulled back by guideWidthRatio.
        unitLayoutAnim = new TranslateAnimation(2, fromUnitX, 2, toUnitX, 2, 0.0F, 2, 0.0F);
        unitLayoutAnim.setDuration(100L);
        unitLayoutAnim.setFillAfter(true);
        guideRightAnim = new TranslateAnimation(2, fromUnitX - guideWidthRatio, 2, toUnitX - guideWidthRatio, 2, 0.0F, 2, 0.0F);
        guideRightAnim.setDuration(100L);
        guideRightAnim.setFillAfter(true);
        float fromMarkerX = fromUnitX + 0.5F;
        float toMarkerX = toUnitX + 0.5F;
        // Moves the marker down by half the unused height, (1 − scale) / 2: at length scale 1 it
        // stays put, at 0.6 it moves 0.2 of the parent's height.
        unitAnim = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, (1.0F - fromLengthScale) / 2.0F, 2, (1.0F - toLengthScale) / 2.0F);
        unitAnim.setDuration(100L);
        unitAnim.setFillAfter(true);
        // The guide layers move half as far as the marker, a quarter of the unused height.
        float fromGuideY = (1.0F - fromLengthScale) / 4F;
        float toGuideY = (1.0F - toLengthScale) / 4F;
        guideAnim = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, fromGuideY, 2, toGuideY);
        guideAnim.setDuration(100L);
        guideAnim.setFillAfter(true);
        unitGuideAnim = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, fromGuideY, 2, toGuideY);
        unitGuideAnim.setDuration(100L);
        unitGuideAnim.setFillAfter(true);
        // The bar scales about its own bottom edge (pivot 1.0 of itself), so the bottom stays
        // fixed; its height ratio is the marker's half-span minus barMargin over the full
        // half-span minus barMargin. Example: barMargin 0.1 gives (0.5 − 0.1) / 0.4 = 1 at length
        // scale 1 and (0.3 − 0.1) / 0.4 = 0.5 at 0.6.
        float barMargin = unitHeightRatio + userHeightRatio / 2.0F;
        unitBarAnim = new ScaleAnimation(1.0F, 1.0F, (fromLengthScale / 2.0F - barMargin) / (0.5F - barMargin), (toLengthScale / 2.0F - barMargin) / (0.5F - barMargin), 1, 1.0F, 1, 1.0F);
        unitBarAnim.setDuration(100L);
        unitBarAnim.setFillAfter(true);
        // Width scale uses the same linear map as buildRoomAnimations, here for the width
        // argument; the left guide's from and to positions are equal, so it only tracks the room's
        // left edge.
        float minScale = getResources().getDimension(R.dimen.dim_pos_room_size_min) / getResources().getDimension(R.dimen.dim_pos_room_size_max) * roomScale;
        float widthSlope = (roomScale - minScale) / (roomWidthMax - roomWidthMin);
        float widthScale = minScale + widthSlope * (width - roomWidthMin);
        float fromGuideLeftX = (1.0F - widthScale) / 2.0F;
        float toGuideLeftX = (1.0F - widthScale) / 2.0F;
        guideLeftAnim = new TranslateAnimation(2, fromGuideLeftX - guideWidthRatio, 2, toGuideLeftX - guideWidthRatio, 2, 0.0F, 2, 0.0F);
        guideLeftAnim.setDuration(100L);
        guideLeftAnim.setFillAfter(true);
        // guideInset is four guide-width ratios, and the guide bar's span is the half width left
        // after it.
        float guideInset = guideWidthRatio * 2.0F * 2.0F;
        float guideBarSpan = 0.5F - guideInset;
        // The guide bar stretches horizontally from its left edge (pivot 0, 0) so it reaches from
        // the left guide towards the marker; both ends are measured from fromGuideLeftX, which
        // equals toGuideLeftX.
        ScaleAnimation scaleanimation = new ScaleAnimation((fromMarkerX - fromGuideLeftX - guideInset + 0.01F) / guideBarSpan, (toMarkerX - fromGuideLeftX - guideInset + 0.01F) / guideBarSpan, 1.0F, 1.0F, 1, 0.0F, 1, 0.0F);
        TranslateAnimation translateanimation = new TranslateAnimation(2, fromGuideLeftX - guideWidthRatio, 2, toGuideLeftX - guideWidthRatio, 2, 0.0F, 2, 0.0F);
        // false lets each child keep its own interpolator; the duration set on the set is pushed
        // down to both the scale and the translate.
        guideBarAnim = new AnimationSet(false);
        guideBarAnim.addAnimation(scaleanimation);
        guideBarAnim.addAnimation(translateanimation);
        guideBarAnim.setDuration(100L);
        guideBarAnim.setFillAfter(true);
    }

    private void setGuideVisibility(int visibility)
    {
        findViewById(R.id.mrk_pos_guide_lr).setVisibility(visibility);
    }

    /**
     * Rebuilds the TalkBack text of one step button: codes 0 and 1 are width plus and minus, 2 and
     * 3 length, 4 and 5 offset. Plus buttons say spread (right move for offset), width and length
     * minus keep the narrow default, and offset minus says left move. The text reads name and
     * action, value with unit label, then the hint; any other code updates nothing.
     */
    private void updateAccDescription(int i, String value)
    {
        FrameLayout framelayout = null;
        int nameRes = -1;
        int actionRes = R.string.str_narrow;
        switch(i)
        {
        default:
            actionRes = -1;
            break;

        case 0:
            actionRes = R.string.str_spread;
            framelayout = widthPlusButton;
            nameRes = R.string.str_pos_width;
            break;

        case 1:
            framelayout = widthMinusButton;
            nameRes = R.string.str_pos_width;
            break;

        case 2:
            actionRes = R.string.str_spread;
            framelayout = lengthPlusButton;
            nameRes = R.string.str_pos_length;
            break;

        case 3:
            framelayout = lengthMinusButton;
            nameRes = R.string.str_pos_length;
            break;

        case 4:
            actionRes = R.string.str_rightmove;
            framelayout = offsetPlusButton;
            nameRes = R.string.str_pos_offset;
            break;

        case 5:
            actionRes = R.string.str_leftmove;
            framelayout = offsetMinusButton;
            nameRes = R.string.str_pos_offset;
            break;
        }
        if(framelayout != null)
        {
            StringBuilder stringbuilder = new StringBuilder(getString(nameRes));
            stringbuilder.append(" ").append(getString(actionRes)).append(", ");
            stringbuilder.append(value).append(getString(unitLabelRes)).append(", ");
            stringbuilder.append(getString(R.string.str_hint_changesvalue));
            framelayout.setContentDescription(stringbuilder);
        }
    }

    /**
     * Joins the three values with their names and unit label into one description for the info
     * group, so TalkBack reads them together.
     */
    private void updateInfoDescription(String widthText, String lengthText, String offsetText)
    {
        StringBuilder stringbuilder = new StringBuilder(getString(R.string.str_pos_width));
        stringbuilder.append(", ").append(widthText).append(getString(unitLabelRes)).append(", ");
        stringbuilder.append(getString(R.string.str_pos_length)).append(", ").append(lengthText).append(getString(unitLabelRes)).append(", ");
        stringbuilder.append(getString(R.string.str_pos_offset)).append(", ").append(offsetText).append(getString(unitLabelRes));
        infoGroup.setContentDescription(stringbuilder);
    }

    /**
     * Sets the steps, offset limit, display scale and unit label for setupUnit, snaps the setup
     * values to the new steps and redraws. With reset true the device defaults replace the setup
     * values and are sent. Any unit other than 0 or 1 keeps the previous default statics and uses
     * scale 1 with the centi label.
     */
    private void applySetupUnit(boolean reset)
    {
        float scale = 1.0F;
        switch(setupUnit)
        {
        default:
            scale = 1.0F;
            unitLabelRes = R.string.str_pos_unit_centi;
            break;

        // Display divides stored values by the scale: a stored 360 shows as 12.0 with the feet
        // label here, and a stored 350 as 3.5 with the meter label in unit 0.
        case 1:
            defaultWidth = 60;
            defaultLength = 60;
            defaultOffsetStep = 15;
            defaultOffset = 120;
            unitLabelRes = R.string.str_pos_unit_feet;
            scale = 30F;
            break;

        case 0:
            defaultWidth = 50;
            defaultLength = 50;
            defaultOffsetStep = 10;
            defaultOffset = 100;
            unitLabelRes = R.string.str_pos_unit_meter;
            scale = 100F;
            break;
        }
        widthStep = defaultWidth;
        lengthStep = defaultLength;
        offsetStep = defaultOffsetStep;
        offsetLimit = defaultOffset;
        unitScale = scale;
        // Snaps by rounding half away from zero, unlike the truncating update methods: a stored
        // width of 375 with step 50 becomes 400, which the later truncation keeps.
        setupWidth = quantizeTo(setupWidth, defaultWidth);
        setupLength = quantizeTo(setupLength, defaultLength);
        setupOffset = quantizeTo(setupOffset, defaultOffsetStep);
        (new StringBuilder("setSetupByUnit : pos param : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        // Defaults replace the setup values after the rounding snap, so they are snapped only by
        // the update methods' truncation when quantize is on.
        if(reset)
        {
            setupWidth = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_WIDTH, ParameterRange.DEFAULT);
            setupLength = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_LENGTH, ParameterRange.DEFAULT);
            setupOffset = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_OFFSET, ParameterRange.DEFAULT);
            setupDistance = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_DISTANCE, ParameterRange.DEFAULT);
            (new StringBuilder("resetParams : pos param : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        }
        // Targets are the base a drag adds its movement to, so they must match the setup values
        // before the next drag.
        targetWidth = setupWidth;
        targetLength = setupLength;
        targetOffset = setupOffset;
        // updateRoomSize re-clamps the current offset against the new width first, then
        // updateOffset moves it to the target; the reverse order would clamp the target against
        // the old width.
        updateRoomSize(targetWidth, targetLength);
        updateOffset(targetOffset);
        // Only a reset sends here; a plain unit change does not call sendParameters.
        if(reset)
            sendParameters();
    }

    /**
     * Returns [width, length] as scales between minScale and roomScale, using the same linear map
     * as buildRoomAnimations.
     */
    private float[] toScaledPair(float width, float length)
    {
        float result[] = new float[2];
        float minScale = getResources().getDimension(R.dimen.dim_pos_room_size_min) / getResources().getDimension(R.dimen.dim_pos_room_size_max) * roomScale;
        result[1] = minScale + (roomScale - minScale) * (length - roomLengthMin) / (roomLengthMax - roomLengthMin);
        result[0] = minScale + (roomScale - minScale) * (width - roomWidthMin) / (roomWidthMax - roomWidthMin);
        return result;
    }

    // Inside arrow hides at the minimum length, outside arrow at the maximum length.
    private void updateDepthArrows(float length)
    {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE; each arrow view is touched only when its
        // cached flag changes.
        byte byte0 = 4;
        boolean showInside;
        boolean showOutside;
        if(length <= roomLengthMin)
        {
            showInside = false;
            showOutside = true;
        } else
        if(length >= roomLengthMax)
        {
            showInside = true;
            showOutside = false;
        } else
        {
            showInside = true;
            showOutside = true;
        }
        if(roomBottomArrowInside != showInside)
        {
            roomBottomArrowInside = showInside;
            int i;
            if(!roomBottomArrowInside)
                i = byte0;
            else
                i = 0;
            findViewById(R.id.mrk_pos_room_bottom_arrow_inside).setVisibility(i);
        }
        if(roomBottomArrowOutside != showOutside)
        {
            roomBottomArrowOutside = showOutside;
            int j;
            if(roomBottomArrowOutside)
                j = 0;
            else
                j = byte0;
            findViewById(R.id.mrk_pos_room_bottom_arrow_outside).setVisibility(j);
        }
    }

    /**
     * Restarts test mode from step 0 and clears pending steps on the test handler first, so a
     * toggle starts from one freshly posted step. Turning on posts the first TestToneStepper after
     * 100 ms and calls showTestIndicator with 0, which hides all five indicators. Turning off
     * resets the tone channel and count, posts a TestToneSender on the guide handler and hides the
     * test image (8 is View.GONE).
     */
    private void setTestActive(boolean active)
    {
        testStep = 0;
        testActive = active;
        getTestHandler().removeCallbacksAndMessages(null);
        if(testActive)
        {
            getTestHandler().postDelayed(new TestToneStepper(), 100L);
            showTestIndicator(0);
            findViewById(R.id.layPosTestImage).setVisibility(0);
        } else
        {
            toneChannel = 0;
            toneSendCount = 0;
            getGuideHandler().post(new TestToneSender());
            findViewById(R.id.layPosTestImage).setVisibility(8);
        }
        updateTestDescription();
        testText.setSelected(testActive);
        testIcon.setSelected(testActive);
    }

    // Hit test for the left (0) or right (1) room tab.
    private boolean hitTestRoom(int side)
    {
        // Each side tab's box spans tabWidth either side of the room edge across, and the room
        // height less tabWidth at each end. Example: width ratio 0.5, cached layout width 1000,
        // tabWidth 40 and zeroPad 0 give a left box from 210 to 290 px. A hit records downX as the
        // drag start; an unknown side returns false.
        boolean hit = false;
        boolean knownSide = true;
        float pair[] = toNormalizedPair(roomWidth, roomLength);
        float lengthRatio = pair[1];
        float widthRatio = pair[0];
        float right = 0.0F;
        float left = 0.0F;
        switch(side)
        {
        default:
            knownSide = false;
            break;

        case 0:
            right = (1.0F - widthRatio) / 2.0F * layoutWidthCache + tabWidth;
            left = (1.0F - widthRatio - zeroPad) / 2.0F * layoutWidthCache - tabWidth;
            break;

        case 1:
            left = (1.0F + widthRatio) / 2.0F * layoutWidthCache - tabWidth;
            right = (1.0F + widthRatio + zeroPad) / 2.0F * layoutWidthCache + tabWidth;
            break;
        }
        if(knownSide)
        {
            float top = (1.0F - lengthRatio) / 2.0F * layoutHeightCache + tabWidth;
            float bottom = (lengthRatio + 1.0F) / 2.0F * layoutHeightCache - tabWidth;
            if(downX >= left && downX <= right && downY >= top && downY <= bottom)
            {
                hit = knownSide;
                dragStartX = downX;
                touchX = dragStartX;
            }
        } else
        {
            hit = knownSide;
        }
        return hit;
    }

    /**
     * Returns [width, length] as fractions of the room background: the pixel size runs linearly
     * from the min to the max dimension and is divided by the back size. Example: min 100, max 300
     * and back 400 give 0.75 at maximum width and 0.25 at minimum. roomScale multiplies all three
     * sizes, so it cancels out.
     */
    private float[] toNormalizedPair(float width, float length)
    {
        float result[] = new float[2];
        float minSize = getResources().getDimension(R.dimen.dim_pos_room_size_min) * roomScale;
        float maxSize = getResources().getDimension(R.dimen.dim_pos_room_size_max) * roomScale;
        float backSize = getResources().getDimension(R.dimen.dim_pos_room_back_size) * roomScale;
        result[1] = ((maxSize - minSize) / (roomLengthMax - roomLengthMin) * (length - roomLengthMin) + minSize) / backSize;
        result[0] = ((maxSize - minSize) / (roomWidthMax - roomWidthMin) * (width - roomWidthMin) + minSize) / backSize;
        return result;
    }

    // Keeps the listening position at least offsetLimit away from both side walls.
    private void updateOffset(float offset)
    {
        // If the room is narrower than twice offsetLimit the upper clamp wins: width 150 with
        // limit 100 first raises the offset to 100, then lowers it to 50.
        float maxOffset = roomWidth - offsetLimit;
        if(offset < offsetLimit)
            offset = offsetLimit;
        if(offset > maxOffset)
            offset = maxOffset;
        float newOffset;
        // Truncates rather than rounds: 137 with step 10 gives 130.
        if(quantize)
            newOffset = offsetStep * (float)(int)(offset / offsetStep);
        else
            newOffset = offset;
        // Animations are built before roomOffset takes the new value, so they run from the old
        // offset to the new one.
        buildUnitAnimations(roomOffset, newOffset, roomLength, roomLength, roomWidth);
        startUnitAnimations();
        roomOffset = newOffset;
        // Snaps again even with quantize off, so setupOffset holds a whole step while roomOffset
        // may not.
        if(quantizeOutput)
            newOffset = offsetStep * (float)(int)(newOffset / offsetStep);
        setupOffset = (int)newOffset;
        (new StringBuilder("updateOffset : pos param : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        updateGuide();
        // Shown text is the stored value over unitScale, so 130 over 100 reads 1.3.
        String offsetText = Float.toString((float)setupOffset / unitScale);
        ((TextView)offsetInfo.findViewById(R.id.txt_pos_value)).setText(offsetText);
        ((TextView)offsetInfo.findViewById(R.id.txt_pos_unit)).setText(getString(unitLabelRes));
        updateInfoDescription(Float.toString((float)setupWidth / unitScale), Float.toString((float)setupLength / unitScale), offsetText);
        updateAccDescription(4, offsetText);
        updateAccDescription(5, offsetText);
    }

    /**
     * Clamps width and length to the device ranges, snaps them down to steps when quantize is on,
     * stores them as the drawn size, then redraws the room, marker and arrows and refreshes texts
     * and descriptions. Each call also runs updateOffset, so the offset limits follow the new
     * width.
     */
    private void updateRoomSize(float width, float length)
    {
        if(width < roomWidthMin)
            width = roomWidthMin;
        if(width > roomWidthMax)
            width = roomWidthMax;
        if(length < roomLengthMin)
            length = roomLengthMin;
        if(length > roomLengthMax)
            length = roomLengthMax;
        float newLength = length;
        float newWidth = width;
        if(quantize)
        {
            // Truncating snap: a dragged width of 580 with step 50 becomes 550.
            newLength = (float)(int)(newLength / lengthStep) * lengthStep;
            newWidth = widthStep * (float)(int)(newWidth / widthStep);
        }
        roomWidth = newWidth;
        roomLength = newLength;
        // Runs after the new width is stored, so the current offset is clamped against it without
        // moving to any new target.
        updateOffset(roomOffset);
        // roomWidth and roomLength already hold the new values here, so from and to match and the
        // animations hold the new size instead of moving through in-between sizes.
        buildRoomAnimations(roomWidth, newWidth, roomLength, newLength);
        buildUnitAnimations(roomOffset, roomOffset, roomLength, newLength, roomWidth);
        startRoomAnimations();
        startUnitAnimations();
        updateWidthArrows(newWidth);
        updateDepthArrows(newLength);
        // Same output snap as in updateOffset, so the stored and sent sizes are whole steps.
        if(quantizeOutput)
        {
            newWidth = widthStep * (float)(int)(newWidth / widthStep);
            newLength = lengthStep * (float)(int)(newLength / lengthStep);
        }
        setupWidth = (int)newWidth;
        setupLength = (int)newLength;
        (new StringBuilder("updateRoomSize : pos param : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        updateGuide();
        String widthText = Float.toString((float)setupWidth / unitScale);
        ((TextView)widthInfo.findViewById(R.id.txt_pos_value)).setText(widthText);
        ((TextView)widthInfo.findViewById(R.id.txt_pos_unit)).setText(getString(unitLabelRes));
        String lengthText = Float.toString((float)setupLength / unitScale);
        ((TextView)lengthInfo.findViewById(R.id.txt_pos_value)).setText(lengthText);
        ((TextView)lengthInfo.findViewById(R.id.txt_pos_unit)).setText(getString(unitLabelRes));
        updateInfoDescription(widthText, lengthText, Float.toString((float)setupOffset / unitScale));
        updateAccDescription(0, widthText);
        updateAccDescription(1, widthText);
        updateAccDescription(2, lengthText);
        updateAccDescription(3, lengthText);
    }

    /**
     * Hides all five indicators, restarts their positioning animations once buildRoomAnimations
     * has made all five, then shows the one for the channel: 1 front left, 2 centre, 3 front
     * right, 4 surround right, 5 surround left. Any other channel, such as 0, leaves them all
     * hidden.
     */
    private void showTestIndicator(int channel)
    {
        findViewById(R.id.img_pos_test_indicator_fl).setVisibility(4);
        findViewById(R.id.img_pos_test_indicator_fr).setVisibility(4);
        findViewById(R.id.img_pos_test_indicator_sl).setVisibility(4);
        findViewById(R.id.img_pos_test_indicator_sr).setVisibility(4);
        findViewById(R.id.img_pos_test_indicator_ct).setVisibility(4);
        boolean flag = false;
        if(indicatorFlAnim != null)
        {
            boolean flag1 = false;
            if(indicatorFrAnim != null)
            {
                boolean flag2 = false;
                if(indicatorSlAnim != null)
                {
                    boolean flag3 = false;
                    if(indicatorSrAnim != null)
                    {
                        boolean flag4 = false;
                        if(indicatorCtAnim != null)
                            flag4 = true;
                        flag3 = flag4;
                    }
                    flag2 = flag3;
                }
                flag1 = flag2;
            }
            flag = flag1;
        }
        if(flag)
        {
            findViewById(R.id.layPosTestIndicatorFl).startAnimation(indicatorFlAnim);
            findViewById(R.id.layPosTestIndicatorFr).startAnimation(indicatorFrAnim);
            findViewById(R.id.layPosTestIndicatorSl).startAnimation(indicatorSlAnim);
            findViewById(R.id.layPosTestIndicatorSr).startAnimation(indicatorSrAnim);
            findViewById(R.id.layPosTestIndicatorCt).startAnimation(indicatorCtAnim);
        }
        switch(channel)
        {
        default:
            return;

        case 1:
            findViewById(R.id.img_pos_test_indicator_fl).setVisibility(0);
            return;

        case 3:
            findViewById(R.id.img_pos_test_indicator_fr).setVisibility(0);
            return;

        case 5:
            findViewById(R.id.img_pos_test_indicator_sl).setVisibility(0);
            return;

        case 4:
            findViewById(R.id.img_pos_test_indicator_sr).setVisibility(0);
            return;

        case 2:
            findViewById(R.id.img_pos_test_indicator_ct).setVisibility(0);
            return;
        }
    }

    /**
     * Static access to the private indicator method for other classes in the package that hold an
     * activity.
     */
    static void showTestIndicator(PositionActivity activity, int channel)
    {
        activity.showTestIndicator(channel);
    }

    /**
     * Returns the marker's shift from the room centre as a fraction of the maximum room pixel
     * size: half the pixel range over half the width range gives pixels per unit. Example: min
     * 100, max 300, width range 200 to 1000, roomWidth 1000 and offset 700 give 100 / 400 / 300 ×
     * 200 = 0.167; the centre offset gives 0.
     */
    private float offsetToScreen(float offset)
    {
        float minSize = getResources().getDimension(R.dimen.dim_pos_room_size_min) * roomScale;
        float maxSize = getResources().getDimension(R.dimen.dim_pos_room_size_max) * roomScale;
        return (maxSize - minSize) / 2.0F / ((roomWidthMax - roomWidthMin) / 2.0F) / maxSize * (offset - roomWidth / 2.0F);
    }

    /**
     * With TalkBack on, the six step buttons take touches and the drag surface gets none. Without
     * it, the reverse. A non-zero fadeMillis cross-fades: the preset panel fades only if visible
     * and the custom panel only if INVISIBLE, which is the state applyPreset leaves it in.
     */
    private void setupViews(int fadeMillis)
    {
        if(AccessibilityHelper.isTalkBackEnabled(this))
        {
            findViewById(R.id.acc_layout).setVisibility(0);
            findViewById(R.id.acc_layout_wid_plus).setOnTouchListener(this);
            findViewById(R.id.acc_layout_wid_minus).setOnTouchListener(this);
            findViewById(R.id.acc_layout_len_plus).setOnTouchListener(this);
            findViewById(R.id.acc_layout_len_minus).setOnTouchListener(this);
            findViewById(R.id.acc_layout_pos_plus).setOnTouchListener(this);
            findViewById(R.id.acc_layout_pos_minus).setOnTouchListener(this);
        } else
        {
            findViewById(R.id.acc_layout).setVisibility(8);
            findViewById(R.id.layPosMain).setOnTouchListener(this);
        }
        // Flags are read from the checkboxes before their listeners are attached, so they match
        // what the boxes show.
        CheckBox checkbox = (CheckBox)findViewById(R.id.chkRestDir);
        restDir = checkbox.isChecked();
        checkbox.setOnCheckedChangeListener(this);
        CheckBox checkbox1 = (CheckBox)findViewById(R.id.chkFullDrag);
        fullDrag = checkbox1.isChecked();
        checkbox1.setOnCheckedChangeListener(this);
        CheckBox checkbox2 = (CheckBox)findViewById(R.id.chkQuantize);
        quantize = checkbox2.isChecked();
        checkbox2.setOnCheckedChangeListener(this);
        testButton.setOnTouchListener(this);
        // Redraws with the current unit without loading defaults or sending.
        applySetupUnit(false);
        updateGuide();
        updateSelection();
        // fadeMillis 0 swaps the panels at once, with no animation.
        if(fadeMillis == 0)
        {
            presetView.setVisibility(8);
            customView.setVisibility(0);
        } else
        {
            AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
            alphaanimation.setDuration(fadeMillis);
            alphaanimation.setAnimationListener(new PositionAnimationEndListener(this));
            if(presetView.getVisibility() == 0)
                presetView.startAnimation(alphaanimation);
            AlphaAnimation alphaanimation1 = new AlphaAnimation(0.0F, 1.0F);
            alphaanimation1.setDuration(fadeMillis);
            alphaanimation1.setAnimationListener(new PositionAnimationStartListener(this));
            if(customView.getVisibility() == 4)
                customView.startAnimation(alphaanimation1);
        }
    }

    /**
     * Static so other classes can rewind test stepping; it returns 0 on every call.
     */
    static int resetTestStep()
    {
        testStep = 0;
        return 0;
    }

    /**
     * Created lazily and kept in a static field, so every instance shares it; a Handler built with
     * no Looper argument binds to the calling thread's looper, which for these activity callers is
     * the main thread.
     */
    static Handler getTestHandler()
    {
        if(testHandler == null)
            testHandler = new Handler();
        return testHandler;
    }

    /**
     * Same lazy static pattern as the test handler; setTestActive posts the tone sender here.
     */
    static Handler getGuideHandler()
    {
        if(guideHandler == null)
            guideHandler = new Handler();
        return guideHandler;
    }

    /**
     * Copies the seven device parameters from the application, makes the live and sent copies
     * equal to them so nothing counts as unsent, and reads the width and length ranges from
     * ParameterManager. The update methods clamp against these ranges, so this must run before
     * them.
     */
    private void loadParameters()
    {
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        setupId = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_ID);
        setupUnit = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_UNIT);
        setupWidth = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_WIDTH);
        setupLength = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_LENGTH);
        setupOffset = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_OFFSET);
        setupDistance = applicationcommon.getParamByKey(KeyId.KEY_ID_SETUP_DISTANCE);
        dspMode = applicationcommon.getParamByKey(KeyId.KEY_ID_DSP);
        (new StringBuilder("initParameter : pos param : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        sysSetupId = setupId;
        liveWidth = setupWidth;
        liveLength = setupLength;
        liveOffset = setupOffset;
        liveDistance = setupDistance;
        sentWidth = setupWidth;
        sentLength = setupLength;
        sentOffset = setupOffset;
        sentDistance = setupDistance;
        roomWidthMax = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_WIDTH, ParameterRange.MAX);
        roomWidthMin = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_WIDTH, ParameterRange.MIN);
        roomLengthMax = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_LENGTH, ParameterRange.MAX);
        roomLengthMin = ParameterManager.getAttribute(KeyId.KEY_ID_SETUP_LENGTH, ParameterRange.MIN);
    }

    /**
     * Setup ids 1 to 3 with a named preset show that preset's image and name and put the custom
     * panel in INVISIBLE (4), so a later setupViews fade can bring it in. It also wires the Enter
     * button that matches the TalkBack state and stops any test. Id 0 and unknown ids show the
     * custom panel through setupViews(0). If presetNames lacks the id, as after onDestroy clears
     * it, the custom panel is shown without setupViews.
     */
    private void applyPreset()
    {
        switch(setupId)
        {
        default:
            setupViews(0);
            break;

        case 1:
        case 2:
        case 3:
            int i = presetNames.get(setupId, R.string.str_setup_custom);
            if(i != R.string.str_setup_custom)
            {
                int j = UiUtils.getSpeakerPositionMarkRes(setupId);
                ((ImageView)findViewById(R.id.img_pos_preset)).setImageResource(j);
                ((TextView)findViewById(R.id.txt_pos_preset)).setText(i);
                presetView.setVisibility(0);
                customView.setVisibility(4);
                ((FrameLayout)findViewById(R.id.lay_pos_preset)).setContentDescription(getString(i));
                if(AccessibilityHelper.isTalkBackEnabled(this))
                    findViewById(R.id.layPosEnterAcc).setOnTouchListener(this);
                else
                    findViewById(R.id.layPosEnterNormal).setOnTouchListener(this);
                stopTest();
            } else
            {
                presetView.setVisibility(8);
                customView.setVisibility(0);
            }
            break;

        case 0:
            setupViews(0);
            break;
        }
    }

    /**
     * The helper is created once, while the back touch listener is rebound on every call,
     * including those from onValuesChanged.
     */
    private void setupNavi()
    {
        FrameLayout framelayout = (FrameLayout)findViewById(R.id.navi_position);
        String s = ((ApplicationCommon)appRef.get()).getSetupTitle();
        if(naviHelper == null)
            naviHelper = new NaviBarHelper((ApplicationCommon)appRef.get(), framelayout, s);
        framelayout.findViewById(R.id.layNaviBack).setOnTouchListener(this);
    }

    /**
     * unitTouched is set while the listening marker is held. The L/R guide then goes
     * invisible and the unit guide is pinned to alpha 1. Otherwise the guide is visible and the
     * unit guide pinned to alpha 0. AlphaAnimation(x, x) with fillAfter holds that alpha.
     */
    private void updateGuide()
    {
        boolean flag = false;
        int i;
        AlphaAnimation alphaanimation1;
        if(unitTouched)
        {
            i = 4;
            AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 0.0F);
            alphaanimation.setDuration(100L);
            alphaanimation.setFillAfter(true);
            alphaanimation1 = new AlphaAnimation(1.0F, 1.0F);
            alphaanimation1.setDuration(100L);
            alphaanimation1.setFillAfter(true);
        } else
        {
            AlphaAnimation alphaanimation2 = new AlphaAnimation(1.0F, 1.0F);
            alphaanimation2.setDuration(100L);
            alphaanimation2.setFillAfter(true);
            alphaanimation1 = new AlphaAnimation(0.0F, 0.0F);
            alphaanimation1.setDuration(100L);
            alphaanimation1.setFillAfter(true);
            i = 0;
        }
        // 4 (INVISIBLE) while the marker is held, 0 (VISIBLE) otherwise.
        guideVisibility = i;
        // unitGuideShown records the last released state: a grab clears it and shows the unit
        // guide, and a release sets it and restarts guideAnim so the guide layer returns to place.
        // While still released, each call reapplies the alpha 0 hold.
        if(unitGuideShown)
        {
            if(unitTouched)
                unitGuideShown = false;
            else
                flag = true;
            setGuideVisibility(guideVisibility);
            findViewById(R.id.layPosUnitGuide).startAnimation(alphaanimation1);
        } else
        if(!unitTouched)
        {
            unitGuideShown = true;
            setGuideVisibility(guideVisibility);
            findViewById(R.id.layMrkPosGuide).startAnimation(guideAnim);
            findViewById(R.id.layPosUnitGuide).startAnimation(alphaanimation1);
        } else
        {
            flag = true;
        }
        if(flag)
            setGuideVisibility(guideVisibility);
    }

    /**
     * Offset info lights up while the marker is held, width info while a side tab is held, and
     * length info while topTabTouched or bottomTabTouched is set.
     */
    private void updateSelection()
    {
        boolean flag = true;
        boolean offsetSelected;
        boolean widthSelected;
        boolean lengthSelected;
        if(unitTouched)
            offsetSelected = true;
        else
            offsetSelected = false;
        // Each info block and its value, unit and icon views share one selected state.
        offsetInfo.setSelected(offsetSelected);
        ((TextView)offsetInfo.findViewById(R.id.txt_pos_value)).setSelected(offsetSelected);
        ((TextView)offsetInfo.findViewById(R.id.txt_pos_unit)).setSelected(offsetSelected);
        ((ImageView)offsetInfo.findViewById(R.id.img_pos_info_icon)).setSelected(offsetSelected);
        if(!leftTabTouched && !rightTabTouched)
            widthSelected = false;
        else
            widthSelected = flag;
        widthInfo.setSelected(widthSelected);
        ((TextView)widthInfo.findViewById(R.id.txt_pos_value)).setSelected(widthSelected);
        ((TextView)widthInfo.findViewById(R.id.txt_pos_unit)).setSelected(widthSelected);
        ((ImageView)widthInfo.findViewById(R.id.img_pos_info_icon)).setSelected(widthSelected);
        if(topTabTouched)
            lengthSelected = flag;
        else
        if(bottomTabTouched)
            lengthSelected = flag;
        else
            lengthSelected = false;
        lengthInfo.setSelected(lengthSelected);
        ((TextView)lengthInfo.findViewById(R.id.txt_pos_value)).setSelected(lengthSelected);
        ((TextView)lengthInfo.findViewById(R.id.txt_pos_unit)).setSelected(lengthSelected);
        ((ImageView)lengthInfo.findViewById(R.id.img_pos_info_icon)).setSelected(lengthSelected);
    }

    /**
     * Ends a grab: the drawn values become the base of the next drag (width and length only with
     * fullDrag), the drag start moves to the last touch, every touch flag is cleared, and guide
     * and highlight are refreshed. Without a grab it does nothing.
     */
    private void endDrag()
    {
        if(roomTouched)
        {
            targetOffset = roomOffset;
            if(fullDrag)
            {
                targetWidth = roomWidth;
                targetLength = roomLength;
            }
            dragStartX = touchX;
            dragStartY = touchY;
            roomTouched = false;
            unitTouched = roomTouched;
            leftTabTouched = roomTouched;
            rightTabTouched = roomTouched;
            topTabTouched = roomTouched;
            bottomTabTouched = roomTouched;
            updateGuide();
            updateSelection();
        }
    }

    /**
     * Sends only when the device is ready: width, length, offset and distance, then setup id 0,
     * the id presetNames maps to the custom name, and records the sent copies. If the device is
     * not ready the sent copies keep their old values, so the next release or step still sees a
     * difference and tries again.
     */
    private void sendParameters()
    {
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        if(applicationcommon.isDeviceReady())
        {
            applicationcommon.setParam(KeyId.KEY_ID_SETUP_WIDTH, ButtonDirection.SET_VALUE, setupWidth, true);
            applicationcommon.setParam(KeyId.KEY_ID_SETUP_LENGTH, ButtonDirection.SET_VALUE, setupLength, true);
            applicationcommon.setParam(KeyId.KEY_ID_SETUP_OFFSET, ButtonDirection.SET_VALUE, setupOffset, true);
            applicationcommon.setParam(KeyId.KEY_ID_SETUP_DISTANCE, ButtonDirection.SET_VALUE, setupDistance, true);
            applicationcommon.setParam(KeyId.KEY_ID_SETUP_ID, ButtonDirection.SET_ID, 0, true);
            sentWidth = setupWidth;
            sentLength = setupLength;
            sentOffset = setupOffset;
            sentDistance = setupDistance;
            (new StringBuilder("pos param send : w=")).append(setupWidth).append(" l=").append(setupLength).append(" o=").append(setupOffset).append(" d=").append(setupDistance);
        }
    }

    /**
     * Starts the room image and the three tab animations only when all four have been built.
     */
    private void startRoomAnimations()
    {
        boolean flag = false;
        if(roomScaleAnim != null && tabLeftAnim != null && tabRightAnim != null && tabBottomAnim != null)
            flag = true;
        if(flag)
        {
            findViewById(R.id.imgRoom).startAnimation(roomScaleAnim);
            findViewById(R.id.layPosTabLeft).startAnimation(tabLeftAnim);
            findViewById(R.id.layPosTabRight).startAnimation(tabRightAnim);
            findViewById(R.id.layPosTabBottom).startAnimation(tabBottomAnim);
        }
    }

    /**
     * Starts the eight marker and guide animations only when all of them have been built.
     */
    private void startUnitAnimations()
    {
        boolean flag = false;
        if(unitLayoutAnim != null && unitAnim != null && guideAnim != null && unitBarAnim != null && guideRightAnim != null && unitGuideAnim != null && guideLeftAnim != null && guideBarAnim != null)
            flag = true;
        if(flag)
        {
            findViewById(R.id.layPosUnit).startAnimation(unitLayoutAnim);
            findViewById(R.id.mrk_pos_unit).startAnimation(unitAnim);
            findViewById(R.id.layMrkPosGuide).startAnimation(guideAnim);
            findViewById(R.id.mrk_pos_bar).startAnimation(unitBarAnim);
            findViewById(R.id.img_pos_unit_guide_right).startAnimation(guideRightAnim);
            findViewById(R.id.layPosUnitGuide).startAnimation(unitGuideAnim);
            findViewById(R.id.img_pos_unit_guide_left).startAnimation(guideLeftAnim);
            findViewById(R.id.img_pos_unit_guide_bar).startAnimation(guideBarAnim);
        }
    }

    /**
     * Calls setTestActive(false) only while a test runs, so the many callers post no tone sender
     * when nothing was running.
     */
    private void stopTest()
    {
        if(testActive)
            setTestActive(false);
    }

    /**
     * Describes the test button as name, on or off state, then the hint.
     */
    private void updateTestDescription()
    {
        int i;
        if(testActive)
            i = R.string.str_sound_param_state_on;
        else
            i = R.string.str_sound_param_state_off;
        StringBuilder stringbuilder = new StringBuilder(getString(R.string.str_setup_test));
        stringbuilder.append(", ").append(getString(i)).append(", ");
        stringbuilder.append(getString(R.string.str_hint_changessetting));
        testButton.setContentDescription(stringbuilder);
    }

    @Override
    public final void onKeyChanged(KeyId keyid, int value)
    {
        // Volume and mute go to the volume view; a DSP change stops the test; a setup id change
        // reloads every parameter and reapplies the preset. Width, length, offset and distance
        // only update the live copies and do not redraw. A unit change is ignored, and an
        // intellibeam state other than 0 or 1 closes the screen.
        switch(keyid)
        {
        default:
            return;

        case KEY_ID_SYS_VOLUME:
            volumeView.setVolume(value);
            return;

        case KEY_ID_SYS_MUTE:
            volumeView.setMuteState(value);
            return;

        case KEY_ID_DSP:
            dspMode = value;
            stopTest();
            return;

        case KEY_ID_SETUP_ID:
            sysSetupId = value;
            (new StringBuilder("updateSystemParam:KEY_ID_SETUP_ID:[mSysSetupId=")).append(sysSetupId).append("]");
            setupId = sysSetupId;
            loadParameters();
            applyPreset();
            return;

        case KEY_ID_SETUP_WIDTH:
            liveWidth = value;
            (new StringBuilder("pos param receive (w=")).append(value).append(") : w=").append(liveWidth).append(" l=").append(liveLength).append(" o=").append(liveOffset).append(" d=").append(liveDistance);
            return;

        case KEY_ID_SETUP_LENGTH:
            liveLength = value;
            (new StringBuilder("pos param receive (l=")).append(value).append(") : w=").append(liveWidth).append(" l=").append(liveLength).append(" o=").append(liveOffset).append(" d=").append(liveDistance);
            return;

        case KEY_ID_SETUP_OFFSET:
            liveOffset = value;
            (new StringBuilder("pos param receive (o=")).append(value).append(") : w=").append(liveWidth).append(" l=").append(liveLength).append(" o=").append(liveOffset).append(" d=").append(liveDistance);
            return;

        case KEY_ID_SETUP_DISTANCE:
            liveDistance = value;
            (new StringBuilder("pos param receive (d=")).append(value).append(") : w=").append(liveWidth).append(" l=").append(liveLength).append(" o=").append(liveOffset).append(" d=").append(liveDistance);
            return;

        case KEY_ID_SETUP_UNIT:
            return;

        case KEY_ID_INTELLIBEAM_STATE:
            if(value != 0 && value != 1)
                finish();
            return;
        }
    }

    @Override
    public final void onValuesChanged(int values[])
    {
        // The values array is indexed by the key minus one.
        int model = values[DeviceStatusKeys.MODEL - 1];
        (new StringBuilder("PositionActivity.onConfigChanged(mdl=")).append(model).append(")");
        // Redoes the navi bar, volume limits, parameters and preset for the new configuration.
        setupNavi();
        volumeView.updateLimits(values);
        loadParameters();
        applyPreset();
        volumeView.adjustButtonWidths();
        naviHelper.scheduleHighlightReset();
    }

    @Override
    public final void onComplete()
    {
        // With device control present, a successful refresh sets connectedFlag, and a lost
        // connection closes the screen only while resumed and previously connected, so a screen
        // that never connected stays open.
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        if(applicationcommon.hasDeviceControl())
            if(applicationcommon.refreshConnectedFlag())
            {
                connectedFlag = true;
            } else
            if(resumed && connectedFlag)
            {
                connectedFlag = false;
                finish();
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Passes results on to the device control, with this activity as the listener, when the
        // application has one.
        super.onActivityResult(requestCode, resultCode, intent);
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        if(applicationcommon.hasDeviceControl())
            applicationcommon.getDeviceControl().handleActivityResult(requestCode, resultCode, intent, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // quantize switches snapping of the drawn values, fullDrag decides whether the tabs can be
        // grabbed, and restDir is only stored.
        switch(compoundbutton.getId())
        {
        default:
            return;

        case R.id.chkQuantize:
            quantize = flag;
            return;

        case R.id.chkFullDrag:
            fullDrag = flag;
            return;

        case R.id.chkRestDir:
            break;
        }
        restDir = flag;
    }

    @Override
    public void onClick(View view)
    {
        // While a test runs, any click except the mute button only stops the test, so the send
        // button does nothing until the test ends.
        if(testActive && R.id.img_vol_mute_button != view.getId())
        {
            stopTest();
            return;
        }
        switch(view.getId())
        {
        case R.id.btnSetupSend:
            sendParameters();
            return;

        default:
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        boolean flag = false;
        // Order matters: views are looked up and appRef set before loadParameters, and
        // loadParameters runs before applyPreset, because applyPreset can reach setupViews and the
        // update methods, which need the ranges and the info views.
        super.onCreate(bundle);
        setContentView(R.layout.activity_position);
        activityRef = new WeakReference(this);
        // Maps each test channel to its code and name string; codes 1 to 5 match the indicators in
        // showTestIndicator.
        testChannelNames.put(0, new Integer[] {
            Integer.valueOf(0), Integer.valueOf(R.string.str_sound_param_state_off)
        });
        testChannelNames.put(1, new Integer[] {
            Integer.valueOf(1), Integer.valueOf(R.string.str_test_fl)
        });
        testChannelNames.put(2, new Integer[] {
            Integer.valueOf(2), Integer.valueOf(R.string.str_test_ct)
        });
        testChannelNames.put(3, new Integer[] {
            Integer.valueOf(3), Integer.valueOf(R.string.str_test_fr)
        });
        testChannelNames.put(4, new Integer[] {
            Integer.valueOf(4), Integer.valueOf(R.string.str_test_sr)
        });
        testChannelNames.put(5, new Integer[] {
            Integer.valueOf(5), Integer.valueOf(R.string.str_test_sl)
        });
        // Setup ids 1 to 3 name presets and 0 names the custom setup; applyPreset uses the custom
        // name as its default for ids that are not presets.
        presetNames.put(2, R.string.str_setup_preset_cch);
        presetNames.put(1, R.string.str_setup_preset_lch);
        presetNames.put(3, R.string.str_setup_preset_rch);
        presetNames.put(0, R.string.str_setup_custom);
        roomFrame = (FrameLayout)findViewById(R.id.frmRoom);
        infoGroup = (LinearLayout)findViewById(R.id.pos_info_group);
        widthInfo = (FrameLayout)findViewById(R.id.pos_info_wid);
        lengthInfo = (FrameLayout)findViewById(R.id.pos_info_len);
        offsetInfo = (FrameLayout)findViewById(R.id.pos_info_pos);
        testButton = (FrameLayout)findViewById(R.id.layPosTest);
        testText = (TextView)findViewById(R.id.txtPosTest);
        testIcon = (ImageView)findViewById(R.id.img_pos_info_icon_test);
        findViewById(R.id.btnSetupSend).setOnClickListener(this);
        widthPlusButton = (FrameLayout)findViewById(R.id.acc_layout_wid_plus);
        widthMinusButton = (FrameLayout)findViewById(R.id.acc_layout_wid_minus);
        lengthPlusButton = (FrameLayout)findViewById(R.id.acc_layout_len_plus);
        lengthMinusButton = (FrameLayout)findViewById(R.id.acc_layout_len_minus);
        offsetPlusButton = (FrameLayout)findViewById(R.id.acc_layout_pos_plus);
        offsetMinusButton = (FrameLayout)findViewById(R.id.acc_layout_pos_minus);
        presetView = (FrameLayout)findViewById(R.id.layPosPotal);
        customView = (FrameLayout)findViewById(R.id.layPosNormal);
        appRef = new WeakReference((ApplicationCommon)getApplication());
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        // Remembers whether the application was connected on entry, which onComplete and onResume
        // read.
        if(applicationcommon.getConnectedFlag())
            flag = true;
        connectedFlag = flag;
        loadParameters();
        ((ImageView)widthInfo.findViewById(R.id.img_pos_info_icon)).setImageResource(R.drawable.pos_img_info_width);
        ((ImageView)lengthInfo.findViewById(R.id.img_pos_info_icon)).setImageResource(R.drawable.pos_img_info_length);
        ((ImageView)offsetInfo.findViewById(R.id.img_pos_info_icon)).setImageResource(R.drawable.pos_img_info_pos);
        applyPreset();
        setupNavi();
        volumeView = (VolumeUtils)findViewById(R.id.volumeutils_position);
        volumeView.initialize();
        findViewById(R.id.layPosPotalBase).setBackgroundColor(getResources().getColor(R.color.col_base_50));
        findViewById(R.id.layRoomBase).setBackgroundColor(getResources().getColor(R.color.col_base_50));
        int i = ApplicationCommon.getTitleBarOffset();
        if(i > 0)
            ((ImageView)findViewById(R.id.img_position_background)).setPadding(0, i, 0, 0);
        // The screen is tracked only on a fresh start, not when restored from saved state.
        if(bundle == null)
            applicationcommon.trackScreen(5);
        updateTestDescription();
        ((FrameLayout)findViewById(R.id.layPosEnterAcc)).setContentDescription(getString(R.string.str_setup_enter) + ", " + getString(R.string.str_button));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Animations are cancelled and dropped and the handlers cleared; the handlers are static
        // and shared with later instances, so callbacks queued for this one are removed here.
        UiUtils.releaseView(findViewById(R.id.root_pos));
        if(roomScaleAnim != null)
        {
            roomScaleAnim.cancel();
            roomScaleAnim = null;
        }
        if(unitAnim != null)
        {
            unitAnim.cancel();
            unitAnim = null;
        }
        if(guideAnim != null)
        {
            guideAnim.cancel();
            guideAnim = null;
        }
        if(unitGuideAnim != null)
        {
            unitGuideAnim.cancel();
            unitGuideAnim = null;
        }
        if(unitBarAnim != null)
        {
            unitBarAnim.cancel();
            unitBarAnim = null;
        }
        if(unitLayoutAnim != null)
        {
            unitLayoutAnim.cancel();
            unitLayoutAnim = null;
        }
        if(tabLeftAnim != null)
        {
            tabLeftAnim.cancel();
            tabLeftAnim = null;
        }
        if(tabRightAnim != null)
        {
            tabRightAnim.cancel();
            tabRightAnim = null;
        }
        if(tabBottomAnim != null)
        {
            tabBottomAnim.cancel();
            tabBottomAnim = null;
        }
        if(guideLeftAnim != null)
        {
            guideLeftAnim.cancel();
            guideLeftAnim = null;
        }
        if(guideRightAnim != null)
        {
            guideRightAnim.cancel();
            guideRightAnim = null;
        }
        if(guideBarAnim != null)
        {
            guideBarAnim.cancel();
            guideBarAnim = null;
        }
        if(indicatorFlAnim != null)
        {
            indicatorFlAnim.cancel();
            indicatorFlAnim = null;
        }
        if(indicatorFrAnim != null)
        {
            indicatorFrAnim.cancel();
            indicatorFrAnim = null;
        }
        if(indicatorSlAnim != null)
        {
            indicatorSlAnim.cancel();
            indicatorSlAnim = null;
        }
        if(indicatorSrAnim != null)
        {
            indicatorSrAnim.cancel();
            indicatorSrAnim = null;
        }
        if(indicatorCtAnim != null)
        {
            indicatorCtAnim.cancel();
            indicatorCtAnim = null;
        }
        if(pauseHandler != null)
            pauseHandler.removeCallbacksAndMessages(null);
        if(stopHandler != null)
            stopHandler.removeCallbacksAndMessages(null);
        if(testHandler != null)
            testHandler.removeCallbacksAndMessages(null);
        if(guideHandler != null)
            guideHandler.removeCallbacksAndMessages(null);
        if(naviHelper != null)
        {
            naviHelper.cancelPendingCallbacks();
            ((FrameLayout)findViewById(R.id.navi_position)).findViewById(R.id.layNaviBack).setOnTouchListener(null);
            naviHelper = null;
        }
        volumeView.removeListeners();
        testChannelNames.clear();
        presetNames.clear();
        volumeView = null;
        activityRef = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Back stops a running test instead of leaving; either way the key is consumed. Other keys
        // get the default handling.
        boolean flag = true;
        if(KeyEvent.KEYCODE_BACK == keyCode)
            if(testActive)
            {
                stopTest();
            } else
            {
                finish();
                flag = true;
            }
        else
            flag = super.onKeyDown(keyCode, keyevent);
        return flag;
    }

    @Override
    protected void onPause()
    {
        // Every handler is cleared before stopTest, so the TestToneSender that stopTest posts on
        // the guide handler survives the clear.
        super.onPause();
        resumed = false;
        if(pauseHandler == null)
            pauseHandler = new Handler();
        pauseHandler.removeCallbacksAndMessages(null);
        if(stopHandler == null)
            stopHandler = new Handler();
        stopHandler.removeCallbacksAndMessages(null);
        getTestHandler().removeCallbacksAndMessages(null);
        getGuideHandler().removeCallbacksAndMessages(null);
        ((ApplicationCommon)appRef.get()).pauseConnection(false);
        stopTest();
        volumeView.cancelPendingCallbacks();
        naviHelper.cancelPress();
    }

    @Override
    protected void onResume()
    {
        // The connection resumes with true only when connectedFlag is set and the session is still
        // valid. A missing session closes the screen.
        boolean flag = true;
        super.onResume();
        resumed = flag;
        ApplicationCommon applicationcommon = (ApplicationCommon)appRef.get();
        if(!connectedFlag)
            flag = false;
        if(!applicationcommon.getSessionFlag())
        {
            finish();
            flag = false;
        }
        applicationcommon.resumeConnection(flag, this);
        stopTest();
        // With the custom setup active (id 0) the unit is reapplied, which re-snaps and redraws
        // the values without sending.
        if(sysSetupId == 0)
            applySetupUnit(false);
        applyPreset();
        volumeView.adjustButtonWidths();
        naviHelper.scheduleHighlightReset();
        // The background bitmap is set on every resume and cleared in onStop.
        ImageView imageview = (ImageView)findViewById(R.id.img_position_background);
        imageview.setImageDrawable(null);
        imageview.setImageBitmap(applicationcommon.getBgBitmap());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ((ImageView)findViewById(R.id.img_position_background)).setImageDrawable(null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = true;
        // A secondary pointer cancels a pending test or Enter press.
        if(motionevent.getActionIndex() != 0)
        {
            testPressed = false;
            enterPressed = false;
        }
        switch(view.getId())
        {
        default:
            break;

        case R.id.layPosMain:
        {
            // During a test any touch on the room only stops the test.
            if(testActive)
            {
                stopTest();
                break;
            }
            int action = motionevent.getActionMasked();
            // Only the first pointer's events drive the grab; a secondary pointer's event clears
            // moved, which ends the grab in the pointer-count switch below.
            switch(motionevent.getActionIndex())
            {
            default:
                moved = false;
                dragging = false;
                break;

            case 1:
                moved = false;
                dragging = false;
                break;

            case 0:
                switch(action)
                {
                default:
                    moved = false;
                    dragging = false;
                    break;

                // Action 1 is UP and 4 is OUTSIDE: the release refreshes the highlights and, if
                // any setup value differs from its sent copy, plays a click and sends. Clearing
                // moved then lets endDrag run below.
                case 1:
                case 4:
                    updateGuide();
                    updateSelection();
                    if(sentWidth != setupWidth || sentLength != setupLength || sentOffset != setupOffset || sentDistance != setupDistance)
                    {
                        ((ApplicationCommon)appRef.get()).playClickTone();
                        sendParameters();
                    }
                    moved = false;
                    dragging = false;
                    break;

                // MOVE keeps moved set; the drag itself is applied in the pointer-count switch.
                case 2:
                    break;

                case 0:
                {
                    // DOWN records the press and tests the parts in order: the marker first, then,
                    // with fullDrag, the bottom tab and the side tabs.
                    downX = motionevent.getX(0);
                    downY = motionevent.getY(0);
                    moved = true;
                    float pair[] = toNormalizedPair(roomWidth, roomLength);
                    float lengthRatio = pair[1];
                    // The marker box is unitWidth wide about its centre and runs from the room's
                    // top edge down past the user marker by touchRange. Example: layoutWidth 1000
                    // and a centred offset put markerX at 500, so with unitWidth 60 a press counts
                    // between 470 and 530 px.
                    float markerX = (offsetToScreen(roomOffset) + 0.5F) * layoutWidth;
                    float frameMargin = (layoutWidth - roomFrameWidth) / 2.0F;
                    float hitTop = (1.0F - lengthRatio) / 2.0F * roomFrameHeight + frameMargin;
                    float hitBottom = touchRange + (userHeight / 2.0F + roomFrameHeight / 2.0F + frameMargin);
                    // Grabbing the listening position marker moves the offset.
                    boolean unitHit;
                    if(downX >= markerX - unitWidth / 2.0F && downX <= unitWidth / 2.0F + markerX && downY >= hitTop && downY <= hitBottom)
                    {
                        dragStartX = downX;
                        touchX = dragStartX;
                        unitHit = true;
                    } else
                    {
                        unitHit = false;
                    }
                    unitTouched = unitHit;
                    if(fullDrag && !unitTouched)
                    {
                        // The top tab is not hit-tested, so only the bottom tab can change the
                        // length.
                        topTabTouched = false;
                        if(!topTabTouched)
                        {
                            float pair1[] = toNormalizedPair(roomWidth, roomLength);
                            float tabLengthRatio = pair1[1];
                            float tabWidthRatio = pair1[0];
                            float halfTab = tabWidth / 2.0F;
                            // The bottom tab box spans halfTab either side of the room's bottom
                            // edge and the room width less halfTab at each end.
                            float tabTop = (1.0F + tabLengthRatio) / 2.0F * layoutHeightCache - halfTab;
                            float tabBottom = (tabLengthRatio + 1.0F + zeroPad) / 2.0F * layoutHeightCache + halfTab;
                            float tabLeft = (1.0F - tabWidthRatio) / 2.0F * layoutWidthCache + halfTab;
                            float tabRight = (tabWidthRatio + 1.0F) / 2.0F * layoutWidthCache - halfTab;
                            // Bottom tab of the room changes the length.
                            boolean bottomHit;
                            if(downY >= tabTop && downY <= tabBottom && downX >= tabLeft && downX <= tabRight)
                            {
                                dragStartY = downY;
                                touchY = dragStartY;
                                bottomHit = true;
                            } else
                            {
                                bottomHit = false;
                            }
                            bottomTabTouched = bottomHit;
                        }
                        // The right tab is tested only when the left one missed.
                        leftTabTouched = hitTestRoom(0);
                        if(!leftTabTouched)
                            rightTabTouched = hitTestRoom(1);
                    }
                    boolean grabbed;
                    if(unitTouched || leftTabTouched || rightTabTouched || topTabTouched || bottomTabTouched)
                        grabbed = flag;
                    else
                        grabbed = false;
                    // roomTouched marks that some part is held; moves and endDrag act only while
                    // it is set.
                    roomTouched = grabbed;
                    updateGuide();
                    updateSelection();
                    break;
                }
                }
                break;
            }
            // Two or more pointers end the grab; only a single pointer moves it.
            switch(motionevent.getPointerCount())
            {
            default:
                endDrag();
                break;

            case 2:
                endDrag();
                break;

            case 1:
            {
                float x = motionevent.getX(0);
                float y = motionevent.getY(0);
                // Acts only when the touch moved and something is held; touchX and touchY keep the
                // last processed point.
                if((touchX != x || touchY != y) && roomTouched)
                {
                    touchX = x;
                    touchY = y;
                    // The offset follows the X movement from the grab point, scaled so the frame
                    // width equals the maximum width: with a frame of 800 px and a maximum of
                    // 1000, moving 80 px right adds 100 to the base offset.
                    if(unitTouched)
                        updateOffset(targetOffset + (touchX - dragStartX) / roomFrameWidth * roomWidthMax);
                    if(fullDrag && !unitTouched)
                    {
                        float newLength;
                        // Movement is doubled for room size because the room grows on both sides
                        // of its centre. The left tab (leftTabTouched) subtracts the X movement and
                        // the right tab (rightTabTouched) adds it, so dragging either tab outward
                        // widens the room. Dragging the bottom tab (bottomTabTouched) down lengthens it.
                        if(topTabTouched)
                            newLength = targetLength - (touchY - dragStartY) * 2.0F / roomFrameHeight * roomLengthMax;
                        else
                        if(bottomTabTouched)
                            newLength = targetLength + (touchY - dragStartY) * 2.0F / roomFrameHeight * roomLengthMax;
                        else
                            newLength = roomLength;
                        float newWidth;
                        if(leftTabTouched)
                            newWidth = targetWidth - roomWidthMax * ((touchX - dragStartX) * 2.0F / roomFrameWidth);
                        else
                        if(rightTabTouched)
                            newWidth = targetWidth + roomWidthMax * ((touchX - dragStartX) * 2.0F / roomFrameWidth);
                        else
                            newWidth = roomWidth;
                        // Example: frame 800 px, maximum 1000, dragging the left tab 40 px left
                        // gives −40 × 2 / 800 × 1000 = −100, subtracted from the base, so the
                        // width grows by 100 before clamping and snapping.
                        updateRoomSize(newWidth, newLength);
                    }
                }
                // moved is false after UP, OUTSIDE, other actions or a secondary pointer, so the
                // grab ends and the current values become the next drag base.
                if(!moved)
                    endDrag();
                break;
            }
            }
            break;
        }

        case R.id.acc_layout_wid_plus:
        case R.id.acc_layout_wid_minus:
        case R.id.acc_layout_len_plus:
        case R.id.acc_layout_len_minus:
        case R.id.acc_layout_pos_plus:
        case R.id.acc_layout_pos_minus:
        {
            // A secondary pointer drops any held step button without acting.
            if(motionevent.getActionIndex() != 0)
            {
                pressedButtonId = -1;
                break;
            }
            int viewId = view.getId();
            switch(motionevent.getActionMasked())
            {
            default:
                break;

            // DOWN remembers the button and shows it pressed.
            case 0:
                pressedButtonId = viewId;
                ((FrameLayout)findViewById(pressedButtonId)).setPressed(true);
                break;

            case 1:
                // UP on the same button applies one step from the stored setup values: with
                // widthStep 50 and a width of 400, width plus asks for 450, which updateRoomSize
                // still clamps and snaps.
                if(pressedButtonId != -1)
                {
                    if(pressedButtonId == viewId)
                    {
                        if(pressedButtonId == R.id.acc_layout_wid_plus)
                            updateRoomSize(setupWidth + widthStep, setupLength);
                        else
                        if(pressedButtonId == R.id.acc_layout_wid_minus)
                            updateRoomSize(setupWidth - widthStep, setupLength);
                        else
                        if(pressedButtonId == R.id.acc_layout_len_plus)
                            updateRoomSize(setupWidth, setupLength + lengthStep);
                        else
                        if(pressedButtonId == R.id.acc_layout_len_minus)
                            updateRoomSize(setupWidth, setupLength - lengthStep);
                        else
                        if(pressedButtonId == R.id.acc_layout_pos_plus)
                            updateOffset(setupOffset + offsetStep);
                        else
                        if(pressedButtonId == R.id.acc_layout_pos_minus)
                            updateOffset(setupOffset - offsetStep);
                        // A step is sent as a drag release is, when it changed a value.
                        if(sentWidth != setupWidth || sentLength != setupLength || sentOffset != setupOffset || sentDistance != setupDistance)
                        {
                            ((ApplicationCommon)appRef.get()).playClickTone();
                            sendParameters();
                        }
                    }
                    ((FrameLayout)findViewById(pressedButtonId)).setPressed(false);
                    pressedButtonId = -1;
                }
                break;

            // MOVE outside the button plus the dim_com_btn_area_plus margin, or an event from
            // another view, cancels the press without a step.
            case 2:
                if(pressedButtonId != -1)
                    if(pressedButtonId == viewId)
                    {
                        if(!UiUtils.isTouchInside(view, motionevent, (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus)))
                        {
                            ((FrameLayout)findViewById(pressedButtonId)).setPressed(false);
                            pressedButtonId = -1;
                        }
                    } else
                    {
                        ((FrameLayout)findViewById(pressedButtonId)).setPressed(false);
                        pressedButtonId = -1;
                    }
                break;
            }
            break;
        }

        // Enter acts on a release inside its area: it plays a click, fades to the custom panel
        // over 1000 ms and resets to the device defaults, which applySetupUnit sends.
        case R.id.layPosEnterAcc:
        case R.id.layPosEnterNormal:
            if(motionevent.getActionIndex() != 0)
            {
                enterPressed = false;
            } else
            {
                switch(motionevent.getActionMasked())
                {
                default:
                    break;

                case 0:
                    enterPressed = flag;
                    break;

                case 1:
                    if(enterPressed)
                    {
                        ((ApplicationCommon)appRef.get()).playClickTone();
                        setupViews(1000);
                        applySetupUnit(true);
                        enterPressed = false;
                    }
                    break;

                case 2:
                    if(enterPressed && !UiUtils.isTouchInside(view, motionevent, (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus)))
                        enterPressed = false;
                    break;
                }
            }
            ((FrameLayout)findViewById(R.id.layPosEnterAcc)).setPressed(enterPressed);
            ((FrameLayout)findViewById(R.id.layPosEnterNormal)).setPressed(enterPressed);
            ((TextView)findViewById(R.id.txt_pos_enter)).setPressed(enterPressed);
            ((ImageView)findViewById(R.id.img_pos_enter)).setPressed(enterPressed);
            break;

        // The test button toggles test mode on a release inside its area; its frame, text and icon
        // mirror the press.
        case R.id.layPosTest:
            if(motionevent.getActionIndex() != 0)
            {
                testPressed = false;
            } else
            {
                switch(motionevent.getActionMasked())
                {
                default:
                    break;

                case 0:
                    testPressed = flag;
                    break;

                case 1:
                    if(testPressed)
                    {
                        ((ApplicationCommon)appRef.get()).playClickTone();
                        setTestActive(!testActive);
                        testPressed = false;
                    }
                    break;

                case 2:
                    if(testPressed && !UiUtils.isTouchInside(view, motionevent, (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus)))
                        testPressed = false;
                    break;
                }
            }
            testButton.setPressed(testPressed);
            testText.setPressed(testPressed);
            testIcon.setPressed(testPressed);
            break;

        // naviHelper decides whether the touch completes a back press; only then does the screen
        // close.
        case R.id.layNaviBack:
        {
            FrameLayout framelayout = (FrameLayout)findViewById(R.id.navi_position);
            int touchMargin = (int)getResources().getDimension(R.dimen.dim_com_btn_area_plus);
            if(naviHelper.handleTouch(view, motionevent, framelayout, touchMargin))
                finish();
            break;
        }
        }
        // Every touch is consumed, whatever the view or action.
        return flag;
    }

    @Override
    public void onWindowFocusChanged(boolean flag)
    {
        // Gaining focus measures the laid-out views, caches the sizes and ratios the drawing and
        // hit tests use, and rebuilds all animations at the current values with equal from and to,
        // so each part jumps into place.
        super.onWindowFocusChanged(flag);
        (new StringBuilder("PositionActivity.onWindowFocusChanged(")).append(flag).append(")");
        if(flag)
        {
            RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.layPosMain);
            int j = relativelayout.getTop();
            int k = relativelayout.getBottom();
            int l = ((FrameLayout)findViewById(R.id.position_volume)).getTop();
            // If the volume panel starts above the bottom of the room area, roomScale keeps its
            // value; otherwise it is reset to 1.
            if(l < k)
            {
                (new StringBuilder("resizePosMainLayout() : display height is too short... (")).append(Float.toString(100F * (1.0F / ((float)(l - j) / (float)(k - j))))).append("%)");
            } else
            {
                roomScale = 1.0F;
            }
            volumeView.setLayoutReady(flag);
            roomFrameWidth = roomFrame.getWidth();
            roomFrameHeight = roomFrame.getHeight();
            touchRange = getResources().getDimension(R.dimen.dim_pos_range_room_touch) / 2.0F;
            layoutWidth = findViewById(R.id.layPosMain).getWidth();
            layoutHeight = findViewById(R.id.layPosMain).getHeight();
            unitHeightRatio = (float)findViewById(R.id.mrk_pos_unit).getHeight() / roomFrameHeight;
            userHeightRatio = (float)findViewById(R.id.mrk_pos_user).getHeight() / roomFrameHeight;
            // aspectRatio is layout width over frame height, leftPadRatio half the frame width
            // over the layout width, and guideWidthRatio a quarter of the left guide width over
            // the frame width.
            aspectRatio = layoutWidth / roomFrameHeight;
            leftPadRatio = (roomFrameWidth / 2.0F + 0.0F) / layoutWidth;
            zeroPad = 0.0F / layoutWidth;
            tabWidth = findViewById(R.id.layPosTabLeft).getWidth();
            unitWidth = findViewById(R.id.layPosUnit).getWidth();
            userHeight = findViewById(R.id.mrk_pos_user).getHeight();
            guideWidthRatio = findViewById(R.id.img_pos_unit_guide_left).getWidth() / 4F / roomFrameWidth;
            // The three room tabs are raised above their sibling views.
            findViewById(R.id.mrk_pos_room_left_tab).bringToFront();
            findViewById(R.id.mrk_pos_room_right_tab).bringToFront();
            findViewById(R.id.mrk_pos_room_bottom_tab).bringToFront();
            // Hit tests read these cached copies.
            layoutWidthCache = layoutWidth;
            layoutHeightCache = layoutHeight;
            buildRoomAnimations(roomWidth, roomWidth, roomLength, roomLength);
            buildUnitAnimations(roomOffset, roomOffset, roomLength, roomLength, roomWidth);
            startRoomAnimations();
            startUnitAnimations();
            updateGuide();
            // Arrows follow the stored setup size, which is already clamped and snapped.
            updateWidthArrows(setupWidth);
            updateDepthArrows(setupLength);
        }
    }

    /**
     * Weak reference to the current instance, set in onCreate and cleared in onDestroy.
     */
    static WeakReference activityRef;
    /**
     * Ranges read in loadParameters from ParameterManager; static, so every instance shares them.
     */
    private static float roomWidthMax;
    private static float roomWidthMin;
    private static float roomLengthMax;
    private static float roomLengthMin;
    /**
     * Step sizes for the current unit, set by applySetupUnit.
     */
    private static float widthStep;
    private static float lengthStep;
    private static float offsetStep;
    /**
     * Minimum distance of the offset from each side wall.
     */
    private static float offsetLimit;
    /**
     * Static handlers created on first use; onPause and onDestroy clear their queues.
     */
    private static Handler pauseHandler;
    private static Handler stopHandler;
    private static Handler testHandler;
    private static Handler guideHandler;
    private static int setupId;
    private static int setupUnit;
    /**
     * Setup values in stored units, as shown after dividing by unitScale and as sent.
     */
    private static int setupWidth;
    private static int setupLength;
    private static int setupOffset;
    private static int setupDistance;
    private static int sysSetupId;
    /**
     * Latest values reported by the device through onKeyChanged.
     */
    private static int liveWidth;
    private static int liveLength;
    private static int liveOffset;
    private static int liveDistance;
    /**
     * Values last sent; a release or step sends only when a setup value differs from these.
     */
    private static int sentWidth;
    private static int sentLength;
    private static int sentOffset;
    private static int sentDistance;
    /**
     * Initial values match unit 0; unknown units keep whatever applySetupUnit set last.
     */
    private static int defaultWidth = 50;
    private static int defaultLength = 50;
    private static int defaultOffsetStep = 10;
    private static int defaultOffset = 100;
    /**
     * Test step counter, reset to 0 when test mode toggles or resetTestStep runs.
     */
    static int testStep = 0;
    private static boolean flagUnused = false;
    /**
     * Channel codes 1 to 5, the same codes showTestIndicator handles.
     */
    static final int testChannels[] = {
        1, 2, 3, 4, 5
    };
    /**
     * Holds only the front left and front right codes.
     */
    static final int altChannels[] = {
        1, 3
    };
    private float touchRange;
    /**
     * Base values a drag adds its movement to; endDrag and applySetupUnit update them.
     */
    private float targetWidth;
    private float targetLength;
    private float targetOffset;
    /**
     * Drawn values as floats; with quantize off they can fall between steps.
     */
    private float roomWidth;
    private float roomLength;
    private float roomOffset;
    FrameLayout presetView;
    FrameLayout customView;
    /**
     * Weak reference to the application, set in onCreate.
     */
    WeakReference appRef;
    private float unitHeightRatio;
    private float userHeightRatio;
    private float aspectRatio;
    private float leftPadRatio;
    private float zeroPad;
    private float tabWidth;
    private float guideWidthRatio;
    private float unitWidth;
    private float userHeight;
    private float layoutWidth;
    private float layoutHeight;
    private ImageView testIcon;
    private FrameLayout widthPlusButton;
    private FrameLayout widthMinusButton;
    private FrameLayout lengthPlusButton;
    private FrameLayout lengthMinusButton;
    private FrameLayout offsetPlusButton;
    private FrameLayout offsetMinusButton;
    int dspMode;
    /**
     * Copies of layoutWidth and layoutHeight taken together in onWindowFocusChanged.
     */
    private float layoutWidthCache;
    private float layoutHeightCache;
    private TranslateAnimation tabLeftAnim;
    private TranslateAnimation tabRightAnim;
    private TranslateAnimation tabBottomAnim;
    private TranslateAnimation guideLeftAnim;
    private TranslateAnimation guideRightAnim;
    private AnimationSet guideBarAnim;
    private TranslateAnimation indicatorFlAnim;
    private TranslateAnimation indicatorFrAnim;
    private TranslateAnimation indicatorSlAnim;
    private TranslateAnimation indicatorSrAnim;
    private TranslateAnimation indicatorCtAnim;
    private LinearLayout infoGroup;
    private FrameLayout widthInfo;
    private FrameLayout lengthInfo;
    private FrameLayout offsetInfo;
    private FrameLayout testButton;
    private TextView testText;
    private FrameLayout roomFrame;
    /**
     * Room frame size in pixels, measured in onWindowFocusChanged; drag deltas are divided by
     * these.
     */
    private float roomFrameWidth;
    private float roomFrameHeight;
    /**
     * Multiplier on every drawn room size, reset to 1 when the layout fits.
     */
    private float roomScale;
    /**
     * Set on DOWN and cleared on release; while false a single-pointer event ends the grab.
     */
    private boolean moved;
    private boolean dragging;
    /**
     * True while any room part is held.
     */
    private boolean roomTouched;
    private boolean unitTouched;
    private boolean leftTabTouched;
    private boolean rightTabTouched;
    private boolean topTabTouched;
    private boolean bottomTabTouched;
    /**
     * Last processed touch point; dragStartX and dragStartY are the points a drag measures from.
     */
    private float touchX;
    private float touchY;
    private float dragStartX;
    private float dragStartY;
    private boolean restDir;
    private boolean fullDrag;
    private boolean quantize;
    private boolean quantizeOutput;
    private float downX;
    private float downY;
    private float unusedX;
    private float unusedY;
    private float unusedScaleZ;
    private float unusedScaleA;
    private float unusedScaleB;
    private float unusedScaleC;
    private boolean flagUnused2;
    private int countUnused;
    /**
     * Reset to 0 when test mode ends.
     */
    int toneSendCount;
    int toneChannel;
    private boolean testActive;
    private boolean testPressed;
    /**
     * View id of the held step button, or -1 when none is held.
     */
    private int pressedButtonId;
    SparseArray testChannelNames;
    private SparseIntArray presetNames;
    private boolean enterPressed;
    private VolumeUtils volumeView;
    private NaviBarHelper naviHelper;
    /**
     * True between onResume and onPause; onComplete closes the screen only while it is set.
     */
    private boolean resumed;
    /**
     * Whether the device connection was up; decides the flag onResume passes on and whether a lost
     * connection closes the screen.
     */
    private boolean connectedFlag;
    /**
     * Current room and unit animations; each is rebuilt on every change and cancelled in
     * onDestroy.
     */
    private ScaleAnimation roomScaleAnim;
    private TranslateAnimation unitAnim;
    private TranslateAnimation guideAnim;
    private TranslateAnimation unitGuideAnim;
    private ScaleAnimation unitBarAnim;
    private TranslateAnimation unitLayoutAnim;
    /**
     * Visibility last applied to the L/R guide.
     */
    private int guideVisibility;
    /**
     * False while the marker is held; updateGuide uses it to tell a grab from a release.
     */
    private boolean unitGuideShown;
    /**
     * Cached arrow visibilities, so arrow views change only when these flip.
     */
    private boolean roomLeftArrowInside;
    private boolean roomLeftArrowOutside;
    private boolean roomBottomArrowInside;
    private boolean roomBottomArrowOutside;
    /**
     * String resource of the unit label; unitScale is the divisor from stored to shown values.
     */
    private int unitLabelRes;
    private float unitScale;
}
