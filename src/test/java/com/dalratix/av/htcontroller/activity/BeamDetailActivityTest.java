package com.dalratix.av.htcontroller.activity;

import static com.dalratix.av.htcontroller.activity.BeamScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.htcontroller.R;
import com.dalratix.av.htcontroller.device.KeyId;
import com.dalratix.av.htcontroller.device.ParameterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BeamDetailActivityTest {

    @Before
    public void setUp() {
        homeReady();
    }

    @Test
    public void theSoundModeDecidesWhichChannelsCanBeChosen() {
        BeamDetailActivity act = openDetail(3).get();
        report(KeyId.KEY_ID_BEAM_ANGLE_SL, 30);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        assertEquals(3, act.selectedChannel);
        assertEquals("Left 60°", shownAngle(act));

        // three beams: no surround channels; a mode change goes back to the centre
        report(KeyId.KEY_ID_SOUND_MODE, 5);
        assertEquals(2, act.selectedChannel);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        assertEquals(2, act.selectedChannel);

        // stereo + three beams: the surround selectors stand for the front channels
        report(KeyId.KEY_ID_SOUND_MODE, 4);
        tap(act.findViewById(R.id.layout_bd_sel_sl));
        assertEquals(0, act.selectedChannel);
        tap(act.findViewById(R.id.layout_bd_sel_fr));
        assertEquals(0, act.selectedChannel);
        assertFalse(act.isFinishing());
    }

    @Test
    public void leavesWithTheResultTheHomeScreenExpects() {
        BeamDetailActivity act = openDetail(3).get();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(6, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_INTELLIBEAM_STATE, 2);
        assertEquals(1, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_SOUND_OUTPUT, 1);
        assertEquals(6, goActivity(act));

        act = openDetail(3).get();
        report(KeyId.KEY_ID_SOUND_MODE, 0);
        assertEquals(6, goActivity(act));

        assertEquals(6, goActivity(openDetail(6).get()));
    }

    @Test
    public void aPauseWhileADragIsBeingSentLeavesThePlusMinusButtonsWorking() {
        ActivityController<BeamDetailActivity> controller = openDetail(3);
        BeamDetailActivity act = controller.get();
        View track = slider(act, R.id.beamdetail_silder_angle, R.id.layout_sliderbeam_slider);
        touch(track, MotionEvent.ACTION_DOWN, track.getWidth() / 2f);
        touch(track, MotionEvent.ACTION_UP, track.getWidth() / 2f);
        controller.pause().resume();
        idle(1000);

        tap(slider(act, R.id.beamdetail_silder_angle, R.id.layout_sliderbeam_inc));
        assertEquals(91, ParameterManager.getValue(KeyId.KEY_ID_BEAM_ANGLE_C));
    }
}
